/*
 * Shows a full-screen web page in a WebView with a close button that finishes the activity. The
 * address and button label come from static fields that other code must set before this activity
 * is launched, because onCreate reads them only once.
 */
package com.DalbeVel.DragonFlightKakao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class URLActivity extends Activity {
	WebView m_webView = null;
	static String m_url = "";
	static String m_backButtonName = "";
	
    @Override
    @SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.webview);
    	
    	Button closeButton = (Button)findViewById(R.id.btn_close);
    	if(closeButton != null)
    	{
	    	// A null label leaves the button text from the layout.
	    	if(m_backButtonName!=null)
	    	{
	    		closeButton.setText(m_backButtonName);
	    	}
	    	closeButton.setOnClickListener(new Button.OnClickListener(){
	    		@Override
	    		public void onClick(View v)
	    		{
	    			finish();
	    		}
	    	});
    	}
    	
    	m_webView = (WebView)findViewById(R.id.webview);
    	// Initial scale 1 together with overview mode and a wide viewport opens the page zoomed
    	// out to fit the screen width.
    	m_webView.setInitialScale(1);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.getSettings().setLoadWithOverviewMode(true);
        m_webView.getSettings().setUseWideViewPort(true);
        m_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        m_webView.setScrollbarFadingEnabled(false);
    	
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        m_webView.setWebViewClient(new WebViewClient());
        m_webView.loadUrl(m_url);
    }
}
