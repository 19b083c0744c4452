/*
 * Connects a native game library to Android through one activity whose static methods wrap the
 * stored instance. The static initializer loads the library, and the native callbacks declared
 * here carry results back: Kakao friend lists and tokens, HTTP outcomes, coupon text and rendered
 * text bitmaps. Shared state lives in static fields that onCreate sets up, so m_this, the players,
 * the GL view and the wake lock must exist before any helper touches them. Most work that builds
 * views, dialogs or Kakao requests is posted with runOnUiThread, so callers get no immediate
 * answer and poll flags such as IsOpenInputDialog or isCompletedToPurchaseFromGooglePlay instead.
 * Purchases start at the bound billing service, continue in the Play purchase screen and end in
 * onActivityResult, which sets the purchase flags.
 */
package com.DalbeVel.DragonFlightKakao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.DalbeVel.DragonFlightKakao.push.GCMManager;
import com.android.vending.billing.IInAppBillingService;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
{
    /**
     * The only GL view, created in onCreate and set as the content view. onPause, onResume,
     * StartRendering and StopRendering switch its render mode between continuous and on-demand.
     */
    private static DemoGLSurfaceView mGLView;
	

    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    /**
     * Concatenating with an empty string turns the external storage File into its path text. It is
     * evaluated once, when the class loads.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory()+"";
    /**
     * Both players are created in onCreate and ended in onDestroy. The sound and music helpers
     * below dereference them directly, so calling those helpers before onCreate throws a
     * NullPointerException.
     */
    private static SoundPlayer m_soundPlayer;
    private static MusicPlayer m_musicPlayer;
    /**
     * The four coupon fields and their layouts exist only between EnableCouponTextFields and
     * DisableCouponTextFields. They are null at other times, which is why GetCouponID and the hide
     * helpers test each one for null.
     */
    public static EditText m_editText1, m_editText2, m_editText3, m_editText4;
    public static LinearLayout m_editTextLayout1, m_editTextLayout2, m_editTextLayout3, m_editTextLayout4;
    public static PowerManager m_powerManager;
    public static PowerManager.WakeLock m_wakeLock;
    /**
     * Holds 0 or 1 and records whether this class holds the wake lock. Repeated AcquireWakeLock
     * calls therefore do not stack acquisitions, and ReleaseWakeLock never releases a lock that is
     * not held.
     */
    public static int m_wakeLockCount;
    static KakaoResponseHandler m_kakaoListener;

    /**
     * Stays null until the runnable posted by kakaoSetKeys runs on the UI thread. kakaoIsReady
     * reports this, and every other Kakao helper dereferences it.
     */
    static Kakao m_kakao = null;
    /**
     * Written by RequestMyKakaoInfoAndFriends and read by the login listener, which reports them
     * to native code after a successful login.
     */
    public static String m_kakaoAccessToken, m_kakaoRefreshToken;
    static String m_kakaoClientID = null, m_kakaoClientSecret = null;
    /**
     * Assigned first thing in onCreate. Every static helper reaches the activity through it, so
     * none of them may run before onCreate.
     */
    static MainActivity m_this;
    
    /**
     * Null until the billing connection delivers its binder asynchronously after bindService in
     * onCreate, and null again after a disconnect. The purchase and IAP_ helpers call it without a
     * null check.
     */
    public static IInAppBillingService m_billingService;
	public static ServiceConnection m_serviceConnection = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
			m_billingService = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			m_billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};
	/**
	 * Passed to startIntentSenderForResult. onActivityResult matches against it to send billing
	 * results to the billing handler instead of the Kakao SDK.
	 */
	public static int m_inAppBillingRequestCode = 99099;
	static String m_apkPath;
	static ArrayList<Map<String, String> > m_metaInfo;
	/**
	 * The native methods are bound from the library loaded in the static initializer. The nativeOn
	 * methods report results from the Java side back into that library.
	 */
	public native static String nativeGetUserAgent();
	public native static void nativeDone();
	public native static void nativeOnSucceedToSendMessage();
	public native static void nativeOnAddKakaoFriend(String _uuid, String _sKakaoNickName, String _sNickName, String _profileImageUrl, boolean _messageBlocked, boolean _bAppFriend);
	public native static void nativeOnPressBackButton();
	public native static void nativeOnReceiveIAPNotifyID(String receipt);
	/**
	 * Each dialog field is non-null only while its dialog is open. IsOpenInputDialog and
	 * IsOpenModalMessageBox derive their 1 or 0 answers from these fields.
	 */
	public static Dialog m_inputDialog, m_modalDialog;
	/**
	 * Holds the text confirmed with the accept button. OpenInputDialog resets it to an empty
	 * string, and the cancel button sets it back to empty.
	 */
	public static String m_inputDialogText;
	public native static void nativeOnReceiveMyInfo(String _uuid, String _sKakaoNickName, String _profileImageUrl, boolean _messageBlocked);
	public native static void nativeOnChangedKakaoTokens(String accessToken, String refreshToken);
	public native static void nativeOnCreateTextImage(int width, int height, byte[] pixelData);
	public native static void nativeOnCheckedBanner(int nCheckBannerCount, int nClickBannerCount);
	public native static void nativeOnReceivePushToken(String token);
	public native static void nativeOnFailedToReceiveHttpRequest(int handle);
	public native static void nativeOnReceivedHttpRequest(int handle, String receivedString, int httpStatus);
	public native static void nativeOnChangeCouponID(String couponID);

    /**
     * Returns null until onCreate has run.
     */
    public static MainActivity GetContext() { return m_this; }
    /**
     * Acquires the lock only when the count says it is not held. A second call while it is held
     * does nothing.
     */
    public static void AcquireWakeLock()
    {
        if (m_wakeLockCount == 0)
        {
            m_wakeLock.acquire();
            m_wakeLockCount = 1;
        }
    }
    /**
     * Releases the lock only when the count is 1. This keeps release balanced with the single
     * acquire that onCreate or AcquireWakeLock made.
     */
    public static void ReleaseWakeLock()
    {
        if (m_wakeLockCount == 1)
        {
            m_wakeLock.release();
            m_wakeLockCount = 0;
        }
    }

    static { 
    	// Runs once when the class is first loaded, before onCreate, so the native methods are
    	// linked before any of them can be called. If the library cannot be found,
    	// System.loadLibrary throws UnsatisfiedLinkError and class initialization fails.
    	Log.i("Moderato", "load library DragonFlightKakao");
		System.loadLibrary( "DragonFlightKakao" ); 
		Log.i("Moderato", "load library DragonFlightKakao end");
	}

    /**
     * Each root-indicator path is prefixed with ROOT_PATH. For a storage path of
     * /storage/emulated/0, the first entry becomes /storage/emulated/0/system/bin/su.
     */
    public static String[] RootFilesPath = new String[]{
            ROOT_PATH + ROOTING_PATH_1,
            ROOT_PATH + ROOTING_PATH_2,
            ROOT_PATH + ROOTING_PATH_3,
            ROOT_PATH + ROOTING_PATH_4
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate and everything else, so any static helper reached during
        // setup already finds the instance.
        m_this = this;
        m_wakeLockCount = 0;
        m_intentParameter = "";
        super.onCreate(savedInstanceState);


        String packageName = this.getApplication().getPackageName();
        m_apkPath = "";
        PackageManager manager = this.getApplication().getPackageManager();
        ApplicationInfo appInfo;
        try {
            // Looks up this app's own package to get the installed APK's path. A lookup failure is
            // turned into a RuntimeException, which aborts creation.
            appInfo = manager.getApplicationInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        m_apkPath = appInfo.sourceDir;
        
		// The GL view is the base content. The coupon fields are later layered over it with
		// addContentView.
		mGLView = new DemoGLSurfaceView(this);
        setContentView(mGLView);
        
        // Resets the purchase flags so that no purchase counts as complete or successful until
        // requestPurchaseToGooglePlay and onActivityResult set them.
        m_isBillingSupported = false;
        m_isPurchasingComplete1 = false;
        m_isPurchasingComplete2 = false;
        m_isPurchasingSentToServer = false;
        m_isPurchasingResponseCode = -1;
        m_nextStartId = 10000;
        m_isPurchasingSucceed = false;

        m_soundPlayer = new SoundPlayer(this);
        m_musicPlayer = new MusicPlayer(this);
        
		

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Swaps the dimensions so that width never exceeds height, making the GL view always sized
        // for portrait. For example, a display reported as 800x480 is passed on as 480x800.
        if(screenWidth > screenHeight)
        {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }
        
        mGLView.SetSize(screenWidth, screenHeight);
        
        // The billing bind intent is limited to the Play Store package. The binder then arrives
        // later at m_serviceConnection, not during this call.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);
        
        

        m_powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock keeps the display on during play. The count is set to 1 right
        // after acquiring it, so a later ReleaseWakeLock call actually releases it.
        m_wakeLock = m_powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DragonFlightKakao");
        m_wakeLock.acquire();
        m_wakeLockCount = 1;
        m_inputDialog = null;
        m_modalDialog = null;

		GCMManager.getInstance().register(this, true);
    }

    
    @Override
    protected void onPause()
    {
    	Log.i("Moderato", "MainActivity onPause");
        super.onPause();
        // Switching to on-demand rendering before pausing the view stops continuous frame requests
        // while the activity is not visible.
        mGLView.setRenderMode(mGLView.RENDERMODE_WHEN_DIRTY);
        mGLView.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared on every resume so that a parameter from an earlier launch does not linger. The
        // intent's data URI, if there is one, then becomes the value GetUrlParameter returns.
        m_intentParameter = "";
        if (getIntent() != null)
        {
            final Uri data = getIntent().getData();
            if (data != null)
            {
                m_intentParameter = data.toString();
                Log.i("Moderato", "Opening Parameter is " + m_intentParameter);
            }
        }

        
        // Restores continuous rendering, which onPause switched off.
        mGLView.setRenderMode(mGLView.RENDERMODE_CONTINUOUSLY);
        mGLView.onResume();
		
    }
    
    @Override
    protected void onDestroy()
    {
    	// Ends both players before unbinding billing and calling super, so audio stops as the
    	// activity goes away.
    	m_soundPlayer.end();
    	m_musicPlayer.end();

        
        if(m_serviceConnection != null)
        	unbindService(m_serviceConnection);
        
        super.onDestroy();
    }
    
    /**
     * Returns the hashCode of the first signature the package manager reports for this package. It
     * returns 0 when there is no signature or the package lookup fails.
     */
    public static int GetAndroidPackageSignature()
    {
        try {
            String pckName = m_this.getApplication().getPackageName();
            Signature[] signature =
            		m_this.getApplication().getPackageManager().getPackageInfo(
                pckName, PackageManager.GET_SIGNATURES).signatures;
            for (Signature sig : signature) {
                return sig.hashCode();
            }
        } catch (NameNotFoundException e) {
        }
        return 0;
    }
	
	/**
	 * Returns the installed versionName, or an empty string when the package lookup fails.
	 */
	public static String GetCurrentVersion()
    {
        String version = "";
        try {
            String pckName = m_this.getApplication().getPackageName();
            version =
            		m_this.getApplication().getPackageManager().getPackageInfo(
                pckName, 0).versionName;
        } catch (NameNotFoundException e) {
        }
        return version;
    }
    
    /**
     * Gives the short display name of the default zone, ignoring daylight saving time, as Java
     * formats it.
     */
    public static String GetTimeZone()
    {
    	TimeZone tz = TimeZone.getDefault();
    	return tz.getDisplayName(false, TimeZone.SHORT);
    }
    
    /**
     * Posts to the UI thread, builds four coupon fields of at most four characters each over the
     * GL view, and wires them so that input moves from one field to the next. The combined code is
     * reported to native code on every edit.
     */
    public static void EnableCouponTextFields()
    {
    	m_this.runOnUiThread(new Runnable()
        {
    		public void run()
    		{
        		WindowManager wm = m_this.getWindowManager();
        		Display display = wm.getDefaultDisplay();
        		float width = display.getWidth();
        		float height = display.getHeight();	

        		// Uses the same portrait normalization as onCreate, so the layout math below
        		// always sees width less than or equal to height.
        		if(width > height)
        		{
        			float tmp = width;
        			width = height;
        			height = tmp;
        		}
        		
        		float startX = 0;
        		float startY = 0;
        		
        		float originalWidth = 320.f;
        		float originalHeight = 480.f;
        		
        		float widthRatio = width / originalWidth;
        		float heightRatio = height / originalHeight;
        		
        		// Letterboxing against a 320x480 design. On a 480x854 screen, widthRatio is 1.5
        		// and heightRatio is about 1.78, so startY = (854 - 480*1.5)/2 = 67. startX is
        		// replaced by leftOffset further down, so only startY survives from this step.
        		if(widthRatio > heightRatio)
        			startX = (width - originalWidth * heightRatio) / 2.f;
        		else if(heightRatio > widthRatio)
        			startY = (height - originalHeight * widthRatio) / 2.f;
        		
        		// Scale factors against a 480x800 design, used to position the fields. On 480x854
        		// they are 1.0 and 1.0675.
        		float widthRatio2 = width / 480.f;
        		float heightRatio2 = height / 800.f;
        		
                m_editText1 = new EditText(m_this);
                m_editText1.setBackgroundColor(Color.TRANSPARENT);
                // Every field is identical: transparent background, 22sp text and a LengthFilter
                // of 4. The filter caps each field at the four characters that the watcher's
                // length test expects.
                m_editText1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                m_editText1.setTextSize(22.f);
                m_editText1.setFilters(new InputFilter [] { new InputFilter.LengthFilter(4) });
                // The field fills the width of its own vertical layout. The field's position comes
                // from the layout's padding, set below, not from margins.
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                m_editText1.setLayoutParams(params);
                
                m_editTextLayout1 = new LinearLayout(m_this);
                m_editTextLayout1.setOrientation(LinearLayout.VERTICAL);
                m_editTextLayout1.addView(m_editText1);
                
                m_editText2 = new EditText(m_this);
                m_editText2.setBackgroundColor(Color.TRANSPARENT);
                m_editText2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                m_editText2.setTextSize(22.f);
                m_editText2.setFilters(new InputFilter [] { new InputFilter.LengthFilter(4) });
                android.widget.LinearLayout.LayoutParams params2 = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                m_editText2.setLayoutParams(params2);

                m_editTextLayout2 = new LinearLayout(m_this);
                m_editTextLayout2.setOrientation(LinearLayout.VERTICAL);
                m_editTextLayout2.addView(m_editText2);       
                
                m_editText3 = new EditText(m_this);
                m_editText3.setBackgroundColor(Color.TRANSPARENT);
                m_editText3.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                m_editText3.setTextSize(22.f);
                m_editText3.setFilters(new InputFilter [] { new InputFilter.LengthFilter(4) });
                android.widget.LinearLayout.LayoutParams params3 = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                m_editText3.setLayoutParams(params3);

                m_editTextLayout3 = new LinearLayout(m_this);
                m_editTextLayout3.setOrientation(LinearLayout.VERTICAL);
                m_editTextLayout3.addView(m_editText3);
                
                m_editText4 = new EditText(m_this);
                m_editText4.setBackgroundColor(Color.TRANSPARENT);
                m_editText4.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                m_editText4.setTextSize(22.f);
                m_editText4.setFilters(new InputFilter [] { new InputFilter.LengthFilter(4) });
                android.widget.LinearLayout.LayoutParams params4 = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                m_editText4.setLayoutParams(params4);

                m_editTextLayout4 = new LinearLayout(m_this);
                m_editTextLayout4.setOrientation(LinearLayout.VERTICAL);
                m_editTextLayout4.addView(m_editText4);
                
                // left offset of the first field, scaled from a 480x800 layout
                float leftOffset = 22.f * widthRatio2;
                
                // Wider screens get an extra 18 units for each unit of scale above 1. At 720 px
                // wide, widthRatio2 is 1.5, so leftOffset = 22*1.5 + 18*0.5 = 42.
                if(widthRatio2 > 1.f)
                	leftOffset += 18.f * (widthRatio2 - 1.f);
                
                startX = leftOffset;
                // Adds the design offset of 133 to the letterbox offset. On 480x854 this gives 67
                // + 133*1.0675, about 208.98, which the int cast below truncates to 208.
                startY += 133.f * heightRatio2;
                // Field k sits at startX + k*incrementX. At a scale of 1.0, the four left paddings
                // are 22, 133, 244 and 355.
                float incrementX = 111.f * widthRatio2;
                
                // Left and top padding place each field, and the right and bottom padding are
                // fixed at 10 px. The casts truncate fractions.
                m_editTextLayout1.setPadding((int)(startX + incrementX * 0), (int)startY, 10, 10);
                m_editTextLayout2.setPadding((int)(startX + incrementX * 1), (int)startY, 10, 10);
                m_editTextLayout3.setPadding((int)(startX + incrementX * 2), (int)startY, 10, 10);
                m_editTextLayout4.setPadding((int)(startX + incrementX * 3), (int)startY, 10, 10);

                // All four layouts span the full width and are stacked over the GL view, so they
                // overlap. Only their different left paddings keep the text fields apart visually.
                m_this.addContentView(m_editTextLayout1, params);
                m_this.addContentView(m_editTextLayout2, params2);
                m_this.addContentView(m_editTextLayout3, params3);
                m_this.addContentView(m_editTextLayout4, params4);
                
                
                // moves focus to the next field once four characters are entered
                class CouponEditTextTextWatcher implements TextWatcher
                {
                	public EditText m_me;
                	public EditText m_nextEditText;
                	String m_prevText;
                	public CouponEditTextTextWatcher(EditText _me, EditText _nextEditText)
                	{
                		m_me = _me;
                		m_nextEditText = _nextEditText;
                	}
        			public void onTextChanged(CharSequence s, int start, int before, int count){}
    				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
    				{
    					m_prevText = m_me.toString();
    				}
    				@Override
    				public void afterTextChanged(Editable s)
    				{
                        // Rebuilds the whole code from all four fields on every change, joining
                        // the parts with hyphens. With ABCD in the first field and EF in the
                        // second, native code receives ABCD-EF--.
                        String couponID = "";
                        couponID += m_editText1.getText();
                        couponID += "-";
                        couponID += m_editText2.getText();
                        couponID += "-";
                        couponID += m_editText3.getText();
                        couponID += "-";
                        couponID += m_editText4.getText();
                        nativeOnChangeCouponID(couponID);
                        
                        // s is this field's own text. Because the filter caps it at four
                        // characters, any edit that leaves it at four, including replacing a
                        // character, moves focus and the keyboard to the next field.
                        if(s.length() >= 4)
                        {
                        	m_nextEditText.requestFocus();
                        	InputMethodManager imgr = (InputMethodManager) m_this.getSystemService(Context.INPUT_METHOD_SERVICE);
                			imgr.showSoftInput(m_nextEditText, 0);
    					}
    				}
                }
    				
    			m_editText1.addTextChangedListener(new CouponEditTextTextWatcher(m_editText1, m_editText2));
    			m_editText2.addTextChangedListener(new CouponEditTextTextWatcher(m_editText2, m_editText3));
    			m_editText3.addTextChangedListener(new CouponEditTextTextWatcher(m_editText3, m_editText4));
    			// The last field has no next field, so its watcher only reports the combined code.
    			m_editText4.addTextChangedListener(new TextWatcher() {
        			public void onTextChanged(CharSequence s, int start, int before, int count){}
    				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
    				@Override
    				public void afterTextChanged(Editable s)
    				{
                        String couponID = "";
                        couponID += m_editText1.getText();
                        couponID += "-";
                        couponID += m_editText2.getText();
                        couponID += "-";
                        couponID += m_editText3.getText();
                        couponID += "-";
                        couponID += m_editText4.getText();
                        nativeOnChangeCouponID(couponID);
    				}
    			});
    			// Focus starts in the first field with the keyboard raised, so the user can type
    			// immediately.
    			m_editText1.requestFocus();
    			InputMethodManager imgr = (InputMethodManager) m_this.getSystemService(Context.INPUT_METHOD_SERVICE);
    			imgr.showSoftInput(m_editText1, 0);
    		}
        });
    }
    
    /**
     * Reads the fields on the caller's thread. A null field gives an empty segment, so after
     * DisableCouponTextFields this returns ---.
     */
    public static String GetCouponID()
    {
    	String couponID = "";
    	if(m_editText1 != null)
    		couponID += m_editText1.getText();
    	couponID += "-";
    	if(m_editText2 != null)
    		couponID += m_editText2.getText();
    	couponID += "-";
    	if(m_editText3 != null)
    		couponID += m_editText3.getText();
    	couponID += "-";
    	if(m_editText4 != null)
    		couponID += m_editText4.getText();
    	return couponID;
    }
    
    /**
     * Posted to the UI thread, so the fields may still be readable just after the call returns. It
     * hides the keyboard through each layout's window token, sets the layouts to GONE so they stop
     * drawing, then drops every reference so GetCouponID sees null.
     */
    public static void DisableCouponTextFields()
    {
    	m_this.runOnUiThread(new Runnable()
        {
    		public void run()
    		{
    			InputMethodManager imgr = (InputMethodManager) m_this.getSystemService(Context.INPUT_METHOD_SERVICE);
    			if(m_editTextLayout1 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout1.getWindowToken(), 0);
    			if(m_editTextLayout2 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout2.getWindowToken(), 0);
    			if(m_editTextLayout3 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout3.getWindowToken(), 0);
    			if(m_editTextLayout4 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout4.getWindowToken(), 0);
    			if(m_editTextLayout1 != null)
    				m_editTextLayout1.setVisibility(View.GONE);
    			if(m_editTextLayout2 != null)
    				m_editTextLayout2.setVisibility(View.GONE);
    			if(m_editTextLayout3 != null)
    				m_editTextLayout3.setVisibility(View.GONE);
    			if(m_editTextLayout4 != null)
    				m_editTextLayout4.setVisibility(View.GONE);
    			if(m_editText1 != null)
    				m_editText1 = null;
    			if(m_editText2 != null)
    				m_editText2 = null;
    			if(m_editText3 != null)
    				m_editText3 = null;
    			if(m_editText4 != null)
    				m_editText4 = null;
    			if(m_editTextLayout1 != null)
    				m_editTextLayout1 = null;
    			if(m_editTextLayout2 != null)
    				m_editTextLayout2 = null;
    			if(m_editTextLayout3 != null)
    				m_editTextLayout3 = null;
    			if(m_editTextLayout4 != null)
    				m_editTextLayout4 = null;
    		}
        });
    }
    
    /**
     * Does the same keyboard hiding as DisableCouponTextFields but keeps the fields visible and
     * referenced.
     */
    public static void HideKeyboard()
    {
    	m_this.runOnUiThread(new Runnable()
        {
    		public void run()
    		{
    			InputMethodManager imgr = (InputMethodManager) m_this.getSystemService(Context.INPUT_METHOD_SERVICE);
    			if(m_editTextLayout1 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout1.getWindowToken(), 0);
    			if(m_editTextLayout2 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout2.getWindowToken(), 0);
    			if(m_editTextLayout3 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout3.getWindowToken(), 0);
    			if(m_editTextLayout4 != null)
    			imgr.hideSoftInputFromWindow(m_editTextLayout4.getWindowToken(), 0);
    		}
        });
    }
    
    /**
     * Delegates to the SoundPlayer created in onCreate and returns its result unchanged.
     */
    public static int playSoundPool(final String fileName)
    {
        return m_soundPlayer.playSound(fileName, false);
    }

    /**
     * Each music helper forwards to the MusicPlayer created in onCreate. That player keeps its own
     * state between these calls.
     */
    public static void loadMediaPlayer(final String fileName)
    {
        m_musicPlayer.preloadMusic(fileName);
    }

    public static void playMediaPlayer(final String fileName)
    {
        m_musicPlayer.playMusic(fileName, true);
    }

    public static void pauseMediaPlayer()
    {
        m_musicPlayer.pauseMusic();
    }

    public static void stopMediaPlayer()
    {
        m_musicPlayer.stopMusic();
    }
    
    public static void setMediaPlayerVolume(final float volume)
    {
        m_musicPlayer.setVolume(volume);
    }

    /**
     * The file name reaches MovieActivity through its static field, not through intent extras, so
     * it must be set before startActivity, as done here.
     */
    public static void playMovie(final String fileName)
    {
        Log.i("Moderato", "Movie Path : " + fileName);

        Intent intentMovieActivity = new Intent(m_this, MovieActivity.class);
        MovieActivity.fileName = fileName;
        m_this.startActivity(intentMovieActivity);
    }

    /**
     * Back is consumed and passed to native code, so the key never finishes the activity by
     * itself. Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = false;
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        	nativeOnPressBackButton();
        	result = true;
        	break;
        }

    	return result;
    }

    /**
     * Unlike the other dialog helpers, this builds and shows the dialog on the caller's thread
     * without runOnUiThread. It does nothing once DemoRenderer.ms_isAlive is false.
     */
    public static void showCloseDialog(String _title, String _message, String _okButtonName, String _cancelButtonName)
    {
    	if(DemoRenderer.ms_isAlive == true)
    	{
    		new AlertDialog.Builder(m_this)
            .setTitle(_title)
    		.setMessage(_message)
    		.setPositiveButton(_okButtonName, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// Setting the renderer flag to false first also makes later showCloseDialog
    				// calls do nothing. The timer thread then releases the wake lock and kills the
    				// process.
    				DemoRenderer.ms_isAlive = false;
    				Timer mAutoTimer = new Timer(); 
    				// kills the process shortly after the dialog closes
    				class ActivityDestroier extends TimerTask
    				{
    					public void run()
    					{
    						ReleaseWakeLock();
    						android.os.Process.killProcess(android.os.Process.myPid());
    					}
    				}
    				// The 350 ms delay lets the dialog finish closing before the process is
    				// killed.
    				mAutoTimer.schedule( new ActivityDestroier(), 350); 
    			}
    		})
    		.setNegativeButton(_cancelButtonName, null)
    		.show();
    	}
	}  

	/**
	 * A fire-and-forget notice that records no state. Its button listener is empty, so pressing
	 * the button only dismisses the dialog.
	 */
	public static void OpenMessageBox(final String _title, final String _message, final String _buttonName)
	{
        m_this.runOnUiThread(new Runnable()
        {
			public void run()
			{
				AlertDialog dialog;
				dialog = new AlertDialog.Builder(m_this)
				.setTitle(_title)
				.setMessage(_message)
				.setPositiveButton(_buttonName, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				})
				.create();
				dialog.show();
			}
        });
        
	}

    /**
     * Because OpenInputDialog posts its work, this can still return 0 just after that call, until
     * the UI thread has created the dialog.
     */
    public static int IsOpenInputDialog()
    {
        return (m_inputDialog != null)?1:0;
    }

    public static String GetInputDialogText()
    {
        return m_inputDialogText;
    }

    /**
     * The text is cleared on the caller's thread before the dialog exists. A poller therefore
     * reads an empty string until the user accepts.
     */
    public static void OpenInputDialog(final String _title, final String _message, final String _acceptButtonName, final String _cancelButtonName)
    {
        m_inputDialogText = "";
        
        m_this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                LayoutInflater inflater = (LayoutInflater)m_this.getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Inflates the input_dialog layout. The dialog's text comes from its
                // editTextDialogUserInput field.
                View layout = inflater.inflate(R.layout.input_dialog, (ViewGroup)m_this.findViewById(R.id.layout_root));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(m_this);

                alertDialogBuilder.setView(layout);
                final EditText userInput = (EditText)layout.findViewById(R.id.editTextDialogUserInput);
                alertDialogBuilder
                    .setCancelable(true)
                    .setPositiveButton(_acceptButtonName,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // The text is copied before the dialog is cancelled. cancel() also
                            // fires the OnCancelListener below, which clears m_inputDialog again.
                            m_inputDialogText = userInput.getText().toString();
                            m_inputDialog.cancel();
                            m_inputDialog = null;
                        }
                    })
                    .setNegativeButton(_cancelButtonName,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Pressing cancel clears any text that an earlier accept left behind.
                            m_inputDialogText = "";
                            m_inputDialog.cancel();
                            m_inputDialog = null;
                        }
                    })
                    // The back key or a tap outside closes it too, with no text.
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            m_inputDialog = null;
                        }
                    });

                // The field is set before show(), so IsOpenInputDialog returns 1 from this point
                // until a button press or cancel clears it.
                m_inputDialog = alertDialogBuilder.create();
                m_inputDialog.setTitle(_title);

                m_inputDialog.show();
            }
        });
    }

    public static int IsOpenModalMessageBox()
    {
        return (m_modalDialog != null)?1:0;
    }

    /**
     * Posted to the UI thread. m_modalDialog stays non-null until the button is pressed or the
     * dialog is cancelled, which is how IsOpenModalMessageBox reports it as open.
     */
    public static void OpenModalMessageBox(final String _title, final String _message, final String _buttonName)
    {
        m_this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                m_modalDialog = new AlertDialog.Builder(m_this)
                    .setTitle(_title)
                    .setMessage(_message)
                    .setPositiveButton(_buttonName,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    m_modalDialog = null;
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                public void onCancel(DialogInterface dialog)
                                {
                                    m_modalDialog = null;
                                }
                            })
                    .create();

                m_modalDialog.show();
            }
        });

    }

    /**
     * Posted to the UI thread, with no check of DemoRenderer.ms_isAlive and no cancel button. The
     * dialog can still be dismissed without quitting, because AlertDialog is cancelable by
     * default.
     */
    public static void OpenQuitMessageBox(final String _title, final String _message, final String _buttonName)
    {
        m_this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Dialog dialog = new AlertDialog.Builder(m_this)
                        .setTitle(_title)
                        .setMessage(_message)
                        .setPositiveButton(_buttonName,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        // Uses the same shutdown sequence as showCloseDialog: mark
                                        // the renderer as not alive, then after 350 ms release the
                                        // wake lock and kill the process.
                                        DemoRenderer.ms_isAlive = false;
                                        Timer mAutoTimer = new Timer();
                                        // kills the process shortly after the dialog closes
                                        class ActivityDestroier extends TimerTask
                                        {
                                            public void run()
                                            {
                                                ReleaseWakeLock();
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }
                                        mAutoTimer.schedule( new ActivityDestroier(), 350);

                                    }
                                })
                        .create();
                dialog.show();
            }
        });

    }
    
    
	/**
	 * Reads RESPONSE_CODE from the result intent's extras. Integer and Long values are accepted,
	 * with a Long narrowed by cast. A missing code counts as 0, and any other type is logged and
	 * also gives 0.
	 */
	int getResponseCodeFromIntent(Intent i)
	{
	   Object o = i.getExtras().get("RESPONSE_CODE");
	   int response = 0;
	   if (o == null) {
	       Log.i("Moderato", "Intent with no response code, assuming OK (known issue)");
	   }
	   else if (o instanceof Integer) {
	       response = ((Integer)o).intValue();
	   } else if (o instanceof Long) {
	       response = (int)((Long)o).longValue();
	   } else {
	       Log.i("Moderato", "Unexpected type for intent response code.");
	       Log.i("Moderato", o.getClass().getName());
	   }
	   return response;
	}

	/**
	 * Applies the same mapping to a billing Bundle. A null value or an unexpected type both yield
	 * 0.
	 */
	public static int getResponseCodeFromBundle(Bundle b)
	{
	    Object o = b.get("RESPONSE_CODE");
	    int response = 0;
	    if (o == null) {
	        Log.i("Moderato", "Bundle with null response code, assuming OK (known issue)");
	    } else if (o instanceof Integer) {
	        response = ((Integer)o).intValue();
	    } else if (o instanceof Long) {
	        response = (int)((Long)o).longValue();
	    } else {
	        Log.i("Moderato", "Unexpected type for bundle response code.");
	        Log.i("Moderato", o.getClass().getName());
	    }
	    return response;
	}

	/**
	 * Success requires RESULT_OK, a response code of 0, and non-null purchase data and signature.
	 * It then sets both completion flags and the success flag, so
	 * isSucceedToPurchaseFromGooglePlay returns 1.
	 */
	public boolean handleInAppBillingActivityResult(int requestCode, int resultCode, Intent data)
	{
		int responseCode = getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		
		boolean result = true;
		
		if (resultCode == Activity.RESULT_OK && responseCode == 0)
		{
            // When either string is missing, this only logs. No purchase flag changes, and the
            // method still returns true.
            if (purchaseData == null || dataSignature == null)
            {
                Log.i("Moderato", "BUG: either purchaseData or dataSignature is null.");
                Log.i("Moderato", "Extras: " + data.getExtras().toString());
            }
            else
            {
                m_isPurchasingComplete1 = true;
                m_isPurchasingComplete2 = true;
                m_isPurchasingSucceed = true;
                
                Log.i("Moderato", "Purchase signature successfully verified.");
            }
		}
		else
		{
            if (resultCode == Activity.RESULT_OK)
            	Log.i("Moderato", "Result code was OK but in-app billing response was not OK: " + responseCode);
            else if (resultCode == Activity.RESULT_CANCELED)
            	Log.i("Moderato", "Purchase canceled - Response: " + responseCode);
            else
            	Log.i("Moderato", "Purchase failed. Result code: "
                    + Integer.toString(resultCode)
                    + ". Response: " + responseCode);
            
            // Every failure or cancel marks the purchase complete but not successful. A poller
            // then sees 1 from isCompletedToPurchaseFromGooglePlay and 0 from
            // isSucceedToPurchaseFromGooglePlay.
            m_isPurchasingComplete1 = true;
            m_isPurchasingComplete2 = true;
            m_isPurchasingSentToServer = false;
            m_isPurchasingResponseCode = -1;
            m_isPurchasingSucceed = false;
            result = false;
		}
		
		return result;
	}
    
    
    /**
     * Billing results are matched by request code. Every other result goes to the Kakao SDK once
     * it exists. super is not called.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if(requestCode == m_inAppBillingRequestCode)
    		this.handleInAppBillingActivityResult(requestCode, resultCode, data);
    	else if(m_kakao != null)
    		m_kakao.onActivityResult(requestCode, resultCode, data, this, m_kakaoListener);
    }

    /**
     * The two completion flags are always set and cleared together here.
     * isCompletedToPurchaseFromGooglePlay requires both to be true.
     */
    public static boolean m_isPurchasingComplete1, m_isPurchasingComplete2, m_isBillingSupported, m_isPurchasingSentToServer, m_isPurchasingSucceed;
    public static int m_isPurchasingResponseCode;
    public static int m_nextStartId;

    /**
     * Resets all purchase flags, then asks billing API version 3 for a buy intent for one in-app
     * product, with an empty developer payload. If either exception is thrown, it is dropped and
     * the flags stay reset, so completion keeps reading 0.
     */
    public static void requestPurchaseToGooglePlay(String productName)
    {
        Log.i("Moderato", "requestPurchaseToGooglePlay : " + productName);
        m_isPurchasingComplete1 = false;
        m_isPurchasingComplete2 = false;
        m_isPurchasingSentToServer = false;
        m_isPurchasingResponseCode = -1;
        m_isPurchasingSucceed = false;
        
	    try
	    {
	    	Bundle buyIntentBundle = m_billingService.getBuyIntent(3, m_this.getPackageName(), productName, "inapp", "");
	        
	    	int response = getResponseCodeFromBundle(buyIntentBundle);
	        // A non-zero code from the buy-intent request ends the attempt at once, as complete
	        // and failed, without showing any UI.
	        if (response != 0)
	        {
	            Log.i("Moderato", "!m_billingService.requestPurchase : " + response);
	            m_isPurchasingComplete1 = true;
	            m_isPurchasingComplete2 = true;
	            m_isPurchasingSentToServer = false;
	            m_isPurchasingResponseCode = -1;
	            m_isPurchasingSucceed = false;
	        }
	        else
	        {
	        	// Launches the Play purchase screen. The outcome arrives in onActivityResult under
	        	// m_inAppBillingRequestCode, and until then the flags stay false.
	        	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	        	m_this.startIntentSenderForResult(pendingIntent.getIntentSender(),
	        									m_inAppBillingRequestCode, new Intent(),
	        									0,
	        									0,
	        									0);
	        }
	    } catch(IntentSender.SendIntentException e)
	    {
	    } catch (RemoteException e) {
	    }
    }
    
    public static int isPurchasingSentToServer()
    {
    	return (m_isPurchasingSentToServer)?1:0;
    }
    
    public static int isCompletedToPurchaseFromGooglePlay()
    {
    	return (m_isPurchasingComplete1 && m_isPurchasingComplete2)?1:0;
    }
    
    public static int isSucceedToPurchaseFromGooglePlay()
    {
    	return (m_isPurchasingComplete1 && m_isPurchasingComplete2 && m_isPurchasingSucceed)?1:0;
    }

    public static int getPurchaseResponseCodeFromGooglePlay()
    {
    	return m_isPurchasingResponseCode;
    }
    
    public static int IsDisconnectedStore() {

        return 0;
    }
    
    /**
     * Queries the first page of owned in-app purchases, since the continuation token is null. It
     * returns the product id of the first entry, or an empty string on a non-zero response, an
     * empty list or a RemoteException. The loop returns on its first pass, so only index 0 is ever
     * read.
     */
    public static String IAP_GetProductName()
    {
	    try {
            Bundle ownedItems = m_billingService.getPurchases(3, m_this.getPackageName(), "inapp", null);
            
			int response = getResponseCodeFromBundle(ownedItems);
		    if (response != 0)
		    	return "";
		    
            ArrayList<String> mySkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String>  myPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String>  mySignatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < myPurchaseDataList.size(); ++i)
            {
            	return mySkus.get(i);
            }

        } catch (RemoteException e) {
		}

        return "";
    }
    
    /**
     * Uses the same query as IAP_GetProductName but returns the first purchase's data string,
     * which is the JSON that IAP_RemoveReceipt parses.
     */
    public static String IAP_GetPurchaseData()
    {
    	try {
            Bundle ownedItems = m_billingService.getPurchases(3, m_this.getPackageName(), "inapp", null);
            
			int response = getResponseCodeFromBundle(ownedItems);
			if (response == 0)
			{
				
				ArrayList<String> mySkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String>  myPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String>  mySignatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		        for (int i = 0; i < myPurchaseDataList.size(); ++i)
		        	return myPurchaseDataList.get(i);
			 }
		} catch (RemoteException e) {
		}
        
        return "";
    }
    
    /**
     * Returns the signature paired with the first owned purchase, or an empty string when there is
     * none or the query fails.
     */
    public static String IAP_GetSignature()
    {
    	try {
            Bundle ownedItems = m_billingService.getPurchases(3, m_this.getPackageName(), "inapp", null);
    	    
			int response = getResponseCodeFromBundle(ownedItems);
		    if (response == 0)
		    {
		        
		        ArrayList<String> mySkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        ArrayList<String>  myPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		        ArrayList<String>  mySignatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		        for (int i = 0; i < myPurchaseDataList.size(); ++i)
		        	return mySignatures.get(i);
		    }
    	} catch (RemoteException e) {
		}
    	
    	return "";
    }
    
    /**
     * Returns 1 when the query succeeds and at least one in-app purchase is owned. Any failure
     * gives 0.
     */
    public static int IAP_IsExistReceipt()
    {
    	try {
            Bundle ownedItems = m_billingService.getPurchases(3, m_this.getPackageName(), "inapp", null);
    	    
			int response = getResponseCodeFromBundle(ownedItems);
		    if (response == 0)
		    {
		        
		        ArrayList<String> mySkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        ArrayList<String>  myPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		        ArrayList<String>  mySignatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		        if(myPurchaseDataList.size() > 0)
		        	return 1;
		    }
    	} catch (RemoteException e) {
		}
    	
    	return 0;
    }
    
    public static void IAP_RemoveReceipt()
    {
    	try {
            Bundle ownedItems = m_billingService.getPurchases(3, m_this.getPackageName(), "inapp", null);
    	    
			int response = getResponseCodeFromBundle(ownedItems);
		    if (response == 0)
		    {
		        
		        ArrayList<String> mySkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        ArrayList<String> myPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		        ArrayList<String>  mySignatures = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		        // only the first owned purchase is consumed
		        if (myPurchaseDataList.size() > 0)
		        {
		            String sku = mySkus.get(0);
		            String purchaseData = myPurchaseDataList.get(0);
		            String signature = mySignatures.get(0);
		
		            // Takes the token from "token" and falls back to "purchaseToken". For data
		            // such as {"purchaseToken":"abc"}, token is "abc". When neither key exists,
		            // optString yields an empty string.
		            JSONObject jo = new JSONObject(purchaseData);
		            String token = jo.optString("token", jo.optString("purchaseToken"));
		
		            // Consuming removes the item from later getPurchases results. If it was the
		            // only one, IAP_IsExistReceipt then returns 0.
		            int consumeResponse = m_billingService.consumePurchase(3, m_this.getPackageName(), token);
		            if (consumeResponse == 0)
		                Log.i("Moderato", "Successfully consumed sku: " + sku);
		            else
		                Log.i("Moderato", "Failed to consumed sku: " + sku);
		        }
		    }
    	} catch (JSONException e) {
		} catch (RemoteException e) {
		}
    }
    
    
    public static Context GetAppContext()
    {
    	return m_this.getApplicationContext();
    }
    
    public static Context GetAppBaseContext()
    {
    	return m_this.getBaseContext();
    }
    
    public static Activity GetAppActivity()
    {
    	return m_this;
    }
    
    /**
     * Returns 1 once the runnable posted by kakaoSetKeys has created the Kakao object.
     */
    public static int kakaoIsReady()
    {
        return (m_kakao == null)?0:1; 
    }
    
    public static void kakaoSetKeys(final String clientID, final String clientSecret)
    {  
	   class Runnable_kakaoSetKeys implements Runnable
	   {
		   public void run()
		   {
				// Runs on the UI thread. It creates the Kakao object and one shared listener that
				// kakaoLogin and onActivityResult both pass to the SDK.
				m_kakao = KakaoManager.getKakao(m_this, clientID, clientSecret);
				m_kakaoListener = new KakaoResponseHandler(m_this.getApplicationContext())
				{
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject results)
					{
						// On success, the follow-up is posted to the UI thread. It reports the
						// stored token fields to native code, then passes the same values to
						// RequestMyKakaoInfoAndFriends, which stores them again and starts the
						// friend query.
						m_this.runOnUiThread(new Runnable()
					    {  
							public void run()
							{
								Log.d("Moderato", "login onResult : SUCCEED");
								nativeOnChangedKakaoTokens(m_kakaoAccessToken, m_kakaoRefreshToken);
						        
						        RequestMyKakaoInfoAndFriends(m_kakaoAccessToken, m_kakaoRefreshToken);
								kakaoCheckBanner();
							}
					    });
					}
	
					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject results) 
					{
						System.out.println("login onResult : FAILED");
						// A failure reports empty tokens, which is the same signal that logout and
						// unregister send.
						nativeOnChangedKakaoTokens("", "");
					}
				};     
		   }
	   }
	   Runnable_kakaoSetKeys runnable = new Runnable_kakaoSetKeys();
	   m_this.runOnUiThread(runnable);  
	}

    /**
     * Requires kakaoSetKeys to have run first. Both post to the UI thread's queue in order, so
     * calling them one after the other from the same thread keeps that order.
     */
    public static void kakaoLogin()
    {
        class Runnable_kakaoLogin implements Runnable {
            public void run()
            {
        		m_kakao.login(m_this, m_kakaoListener);
            }
        }
        Runnable_kakaoLogin runnable = new Runnable_kakaoLogin();
        m_this.runOnUiThread(runnable);
    }
    
    public static void kakaoLogout()
    {
	   class Runnable_kakaoLogout implements Runnable
	   {
		   public void run()
		   {
			   // Success and error both report empty tokens, so native code treats the user as
			   // signed out either way.
			   m_kakao.logout(
				   new KakaoResponseHandler(m_this.getApplicationContext()) {
					   @Override
					   public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
						   nativeOnChangedKakaoTokens("", "");
						   Log.d("Moderato", "nativeOnChangedKakaoTokens : logout onResult : SUCCEED");
					   }

					   @Override
					   public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
						   nativeOnChangedKakaoTokens("", "");
						   Log.i("Moderato", "nativeOnChangedKakaoTokens : logout onResult : FAILED");
					   }
				   }
			   );
		   }
       }
	   Runnable_kakaoLogout runnable = new Runnable_kakaoLogout();
	   m_this.runOnUiThread(runnable);
    }
    
    public static void kakaoUnregister()
    {
	   class Runnable_kakaoUnregister implements Runnable
	   {
		   public void run()
		   {
			   // Like logout, both outcomes clear the tokens on the native side.
			   m_kakao.unregister(
				new KakaoResponseHandler(m_this.getApplicationContext())
				{
					@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
					{
						Log.d("Moderato", "nativeOnChangedKakaoTokens : unregister onResult : SUCCEED");
						nativeOnChangedKakaoTokens("", "");
					}
	
					@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject result)
					{
						Log.i("Moderato", "nativeOnChangedKakaoTokens : unregister onResult : FAILED");
						nativeOnChangedKakaoTokens("", "");
					}
				}
			);
		 }
	   }
	   Runnable_kakaoUnregister runnable = new Runnable_kakaoUnregister();
	   m_this.runOnUiThread(runnable);
    }

    public static void kakaoSendPaymentInfo(String platform, String currency, float price)
    {

    }

    public static void kakaoCheckBanner()
    {
    }

    public static int kakaoClickBanner()
    {


        return 0;
    }

    public static void kakaoSendMessage(String userID, String message)
    {
	    Log.i("Moderato", "do not use this!!!! use KakaoSendTemplateMessage");
	    return;
    } 

    /**
     * The arguments are copied into the runnable before it is posted. The tag goes into the link
     * metadata under tag1. Native code is told only about success, and errors are ignored.
     */
    public static void kakaoSendTemplateMessage(final String userID, final String templateId, final String tag)
    {
	   class Runnable_RequestSendKakaoTemplateMessage implements Runnable
	   {
		   private String m_templateID;
		   private String m_userID;
		   private String m_tag;
		   public void setData(String _templateID, String _userID, String _tag)
		   {
			   m_templateID = _templateID;
			   m_userID = _userID;
			   m_tag = _tag;
		   }
		   public void run()
		   {
				Map<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
	            linkMessageMetaInfo.put("tag1", m_tag);

	            m_kakao.sendLinkMessage(m_this, new KakaoResponseHandler(m_this.getApplicationContext()) {
	                @Override
	                public void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
	                {
	                	nativeOnSucceedToSendMessage();
	                }

	                @Override
	                public void onError(int httpStatus, int kakaoStatus, JSONObject result) { }
	            }, m_userID, m_templateID, linkMessageMetaInfo);
		   }
	   }
	   Runnable_RequestSendKakaoTemplateMessage runnable = new Runnable_RequestSendKakaoTemplateMessage();
	   runnable.setData(templateId, userID, tag);
	   m_this.runOnUiThread(runnable);

    } 

    /**
     * Stores the tokens and hands them to the Kakao object on the caller's thread, so m_kakao must
     * already exist. Only the friend query is posted to the UI thread.
     */
    public static void RequestMyKakaoInfoAndFriends(String accessToken, String refreshToken)
    {
		m_kakaoAccessToken = accessToken;
		m_kakaoRefreshToken = refreshToken;
		m_kakao.setTokens(accessToken, refreshToken);
		
		class Runnable_RequestMyKakaoInfoAndFriends implements Runnable
        {
			public void run()
			{
		        m_kakao.friends(new KakaoResponseHandler(m_this.getApplicationContext()) {
		        	@Override
					public void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
					{
		        		kakaoCheckBanner();
		        		// App friends are reported with a final argument of true and other friends
		        		// with false. message_blocked counts as blocked only when its text is
		        		// exactly "true".
		        		JSONArray appFriends = result.optJSONArray("app_friends_info");
		        		JSONArray friends = result.optJSONArray("friends_info");

		        		final List<String> uuidList = new ArrayList<String>();

		        		for(int index = 0, total = appFriends.length(); index < total; ++index) 
			        	{
		        			JSONObject value = appFriends.optJSONObject(index);
		        			if(value != null) 
		        				nativeOnAddKakaoFriend(value.optString("user_id"), value.optString("nickname"), value.optString("friend_nickname"), value.optString("profile_image_url"), "true".equals(value.optString("message_blocked")), true);
		        		}
		        		
		        		for(int index = 0, total = friends.length(); index < total; ++index) 
			        	{
		        			JSONObject value = friends.optJSONObject(index);
		        			if(value != null)
		        				nativeOnAddKakaoFriend(value.optString("user_id"), value.optString("nickname"), value.optString("friend_nickname"), value.optString("profile_image_url"), "true".equals(value.optString("message_blocked")), false);
		        		}
		        		
		        		// The local user is requested only after the friend lists succeed, so
		        		// native code receives every friend before this user's own info.
		        		m_kakao.localUser(new KakaoResponseHandler(m_this.getApplicationContext()) {
		        			@Override
		        			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result)
		        			{
		        				nativeOnReceiveMyInfo(result.optString("user_id"), result.optString("nickname"), result.optString("profile_image_url"), "true".equals(result.optString("message_blocked")));
		        			}
		        			@Override
		        			public void onError(int httpStatus, int kakaoStatus, JSONObject result)
		        			{
		        				// Only Kakao status -400 clears the tokens on the native side.
		        				// Other errors are left without a native callback.
		        				if(kakaoStatus == -400)
		        					nativeOnChangedKakaoTokens("", "");
		        			}
		        		});
					}

        			@Override
					public void onError(int httpStatus, int kakaoStatus, JSONObject results)
					{
	    				if(kakaoStatus == -400)
	    					nativeOnChangedKakaoTokens("", "");
						Log.i("Moderato", "friends onResult : FAILED");
					}
				});
			}
        }
		Runnable runnable = new Runnable_RequestMyKakaoInfoAndFriends();
		m_this.runOnUiThread(runnable);
    }
    
    public static void kakaoPostStory(final String _message)
    {
    	class Runnable_kakaoPostStory implements Runnable
    	{
    		private String m_message;
    		public void setData(String _message)
    		{
    			m_message = _message;
    		}
    		public void run()
    		{
    			// Decodes the app icon as the bitmap for the story post. Errors are shown through
    			// MessageUtil, and completion does nothing.
    			Bitmap bitmap = BitmapFactory.decodeResource(m_this.getResources(), R.drawable.icon);
    			m_kakao.startPostStoryActivity(new KakaoResponseHandler(m_this.getApplicationContext()) {
    				@Override
    				public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
    					MessageUtil.toastForError(m_this.getApplicationContext(), httpStatus, kakaoStatus, result);
    				}
    				@Override
    				public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {}
    			}, m_this, ThirdPartyPostStoryActivity.class, bitmap, m_message);
    		}
    	}
    	Runnable_kakaoPostStory runnable = new Runnable_kakaoPostStory();
    	runnable.setData(_message);
    	m_this.runOnUiThread(runnable);
    }

    
    public static void LoginCashslide(String appID)
    {
    }
    
    public static void OpenTwitter(int id, String screenName)
    {
    	// Opens the screen name's profile page with whatever app handles ACTION_VIEW. The id
    	// argument is not read.
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/"+screenName));
    	m_this.startActivity(i);
    }
    
    public static void OpenFacebook(String fid)
    {
        try
        {
            // Probes for the Facebook app's package. getPackageInfo throws when it is absent, and
            // any exception, including a failure from startActivity, falls back to the web profile
            // URL.
            m_this.getApplication().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + fid));
            m_this.startActivity(i);
        } catch (Exception e) 
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/"+fid));
            m_this.startActivity(i);
        }
    }
    
    public static void OpenURL(String url)
    {
    	// This one market URL also counts as a banner click before it is opened.
    	if(url.equals("market://details?id=com.kakao.home"))
    		kakaoClickBanner();
    	
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        m_this.startActivity(i);
    }

    public static void OpenURLByPage(String title, String backButtonName, String url)
    {
        // The page address and button label reach URLActivity through its static fields, which
        // must be set before the activity starts.
        URLActivity.m_url = url;
        URLActivity.m_backButtonName = backButtonName;
        Intent intent = new Intent(m_this, URLActivity.class);
        m_this.startActivity(intent);
    }
    
    /**
     * The HTTP helpers all copy their arguments into a runnable, then construct and start an
     * HttpRequester on the UI thread. The handle is passed through unchanged.
     */
    public static void RequestGET(String _address, int _handle)
    {
		class Runnable_RequestGET implements Runnable
		{
			private String m_address;
			private int m_handle;
			public void setData(String _address, int _handle)
			{
				m_address = _address;
				m_handle = _handle;
			}
			public void run()
			{
				HttpRequester httpRequester = new HttpRequester();
				httpRequester.SetGET(m_handle, m_address);
				httpRequester.execute();
			}
		}
		Runnable_RequestGET runnable = new Runnable_RequestGET();
		runnable.setData(_address, _handle);
		m_this.runOnUiThread(runnable);
    }

    public static void RequestPOST(int _handle, String _address, String _data)
    {
		class Runnable_RequestPOST implements Runnable
		{
			private String m_address;
			private String m_data;
			private int m_handle;
			public void setData(int _handle, String _address, String _data)
			{
				m_address = _address;
				m_data = _data;
				m_handle = _handle;
			}
			public void run()
			{
				HttpRequester httpRequester = new HttpRequester();
				httpRequester.SetPOST(m_handle, m_address, m_data);
				httpRequester.execute();
			}
		}
		Runnable_RequestPOST runnable = new Runnable_RequestPOST();
		runnable.setData(_handle, _address, _data);
		m_this.runOnUiThread(runnable);
    }

    public static void RequestDownload(int _handle, String _address, String _littleFileName)
    {
        class Runnable_RequestDownload implements Runnable
        {
            private String m_address;
            private String m_filename;
            private int m_handle;
            public void setData(int _handle, String _address, String _filename)
            {
                m_address = _address;
                m_filename = _filename;
                m_handle = _handle;
            }
            public void run()
            {
                HttpRequester httpRequester = new HttpRequester();
                httpRequester.SetDownload(m_handle, m_address, m_filename);
                httpRequester.execute();
            }
        }
        Runnable_RequestDownload runnable = new Runnable_RequestDownload();
        runnable.setData(_handle, _address, _littleFileName);
        m_this.runOnUiThread(runnable);
    }

    /**
     * Like RequestDownload, but it also passes the checksum flag, the expected checksum text and
     * an extra parameter to HttpRequester.
     */
    public static void RequestDownloadBinary(int _handle, String _address, String _littleFileName, int needToCheckChecksum, String checksumString, String _additionalParam)
    {
        class Runnable_RequestDownloadBinary implements Runnable
        {
            private String m_address, m_checksumString;
            private String m_filename, m_additionalParam;
            private int m_handle, m_needToCheckChecksum;
            public void setData(int _handle, String _address, String _filename, int _needToCheckChecksum, String _checksumString, String _additionalParam)
            {
                m_address = _address;
                m_filename = _filename;
                m_handle = _handle;
                m_needToCheckChecksum = _needToCheckChecksum;
                m_checksumString = _checksumString;
                m_additionalParam = _additionalParam;
            }
            public void run()
            {
                HttpRequester httpRequester = new HttpRequester();
                httpRequester.SetDownloadBinary(m_handle, m_address, m_filename, m_needToCheckChecksum, m_checksumString, m_additionalParam);
                httpRequester.execute();
            }
        }
        Runnable_RequestDownloadBinary runnable = new Runnable_RequestDownloadBinary();
        runnable.setData(_handle, _address, _littleFileName, needToCheckChecksum, checksumString, _additionalParam);
        m_this.runOnUiThread(runnable);
    }
    
    /**
     * Returns the external cache directory, despite the method's name. Concatenating with an empty
     * string turns a null directory into the text "null".
     */
    public static String GetExternalStorageDirectory()
    {
    	return "" + m_this.getExternalCacheDir();
    }
    
    /**
     * Concatenating with an empty string turns a null app-specific external files directory into
     * "null".
     */
    public static String GetExternalFileDirectory()
    {
    	return "" + m_this.getExternalFilesDir(null);
    }
    
    public static void SetPublicKey(String key)
    {
    }

    public static void StartRendering()
    {
    	mGLView.setRenderMode(mGLView.RENDERMODE_CONTINUOUSLY);
    }
    
    public static void StopRendering()
    {
    	mGLView.setRenderMode(mGLView.RENDERMODE_WHEN_DIRTY);
    }
    
    /**
     * Deletes files recursively but keeps the directories themselves. A null listing or any
     * exception ends the current level silently, leaving its remaining files in place.
     */
    public static void _ClearCache(File dir)
    {
        File[] children = dir.listFiles();
        try
        {
            for(int i=0; i<children.length; i++)
            {
                if (children[i].isDirectory())
                {
                    _ClearCache(children[i]);
                }
                else
                {
                    children[i].delete();
                }
            }
        }
        catch(Exception e){}

    }
    
    public static void ClearCache()
    {
    	File cacheDir = m_this.getExternalCacheDir();
    	_ClearCache(cacheDir);
    }

    
    /**
     * Returns 1 only for the mounted state. A read-only or missing card gives 0.
     */
    public static int IsExistSDCard()
    {
    	String storageState = Environment.getExternalStorageState();
    	return storageState.equals(Environment.MEDIA_MOUNTED)?1:0;
    }
	
	/**
	 * Holds the data URI of the starting intent as read in onResume, or an empty string.
	 */
	public static String m_intentParameter;
	public static String GetReferrer()
	{
		// Reads the referrer key from the private preferences file named pref, giving an empty
		// string when it has never been written.
		final SharedPreferences referrerPrefs = GetAppContext().getSharedPreferences("pref", Context.MODE_PRIVATE);
		return referrerPrefs.getString("referrer", "");
	}
	
	public static String GetUrlParameter()
	{
		return m_intentParameter;
	}
	
	/**
	 * The legacy text ClipboardManager is used. The text is copied into the runnable and set on
	 * the UI thread.
	 */
	public static void SetTextToClipboard(String text)
	{		
		class Runnable_SetTextToClipboard implements Runnable
		{
			private String m_text;
			public void setData(String _text)
			{
				m_text = _text;
			}
			public void run()
			{			
		        ClipboardManager clipboard = (ClipboardManager)m_this.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
		        clipboard.setText(m_text);
			}
		}
		Runnable_SetTextToClipboard runnable = new Runnable_SetTextToClipboard();
		runnable.setData(text);
		m_this.runOnUiThread(runnable);
	}
	
	/**
	 * Runs on the caller's thread and returns an empty string when the clipboard holds no text.
	 */
	public static String GetTextFromClipboard()
	{
		ClipboardManager clipboard = (ClipboardManager)m_this.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
		if(clipboard.hasText())
		{
			return clipboard.getText().toString();
		}
		else
			return "";
	}
	
	/**
	 * Renders the string in white, anti-aliased, in the normal style, then hands the raw ARGB_8888
	 * pixels to native code. It returns 1 on success. An empty string gives a width of 0, which
	 * returns 0 without calling native code.
	 */
	public static int CreateTextImage(String str, String font, int size)
	{
		Paint p = new Paint();
		boolean retValue = true;
		p.setColor(Color.WHITE);
		p.setTextSize(size);
		p.setAntiAlias(true);
		Typeface defaultFont = Typeface.create(font, Typeface.NORMAL);

		p.setTypeface(defaultFont);
		p.setTextAlign(Paint.Align.LEFT);
		FontMetricsInt fmi = p.getFontMetricsInt();
		int width = (int)FloatMath.ceil(p.measureText(str, 0, str.length()));
		// Height spans the font's top to bottom bounds. With top -20 and bottom 5 the height is
		// 25, and drawing at y = -top = 20 puts the baseline low enough for the tallest glyphs.
		int height = (int)Math.ceil(fmi.bottom-fmi.top);
		if(width <=0 || height <= 0) retValue = false;

		if(retValue==true)
		{			
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);
			canvas.drawText(str, 0, -fmi.top, p);
			
			// Four bytes per pixel. A 51x25 bitmap fills 5100 bytes, copied row by row from the
			// bitmap.
			byte array[] = new byte[result.getWidth()*result.getHeight()*4];
			ByteBuffer buf = ByteBuffer.wrap(array);
			buf.order(ByteOrder.nativeOrder());
			result.copyPixelsToBuffer(buf);
			nativeOnCreateTextImage(result.getWidth(), result.getHeight(), array);
		}
		
		return (retValue)?1:0;
	}
	
	/**
	 * Returns descent minus ascent for the bold style, a tighter height than the top-to-bottom
	 * span that CreateTextImage uses. For ascent -18 and descent 5 it returns 23.
	 */
	public static int GetFontMaxBBox(String font, int size)
	{		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(size);
		p.setAntiAlias(true);
		Typeface defaultFont = Typeface.create(font, Typeface.BOLD);
		p.setTypeface(defaultFont);
		p.setTextAlign(Paint.Align.LEFT);

		FontMetricsInt fmi = p.getFontMetricsInt();
		return (int)Math.ceil(fmi.descent-fmi.ascent);
	}
	
	/**
	 * The distance from the baseline to the highest glyph bound of the bold face, returned as a
	 * positive number.
	 */
	public static int GetFontMaxTop(String font, int size)
	{		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(size);
		p.setAntiAlias(true);
		Typeface defaultFont = Typeface.create(font, Typeface.BOLD);
		p.setTypeface(defaultFont);
		p.setTextAlign(Paint.Align.LEFT);
		

		FontMetricsInt fmi = p.getFontMetricsInt();
		
		return (int) Math.ceil(-fmi.top);
	}
	
	/**
	 * The recommended ascent of the bold face above the baseline, returned as a positive number.
	 */
	public static int GetFontMaxAscent(String font, int size)
	{		
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(size);
		p.setAntiAlias(true);
		Typeface defaultFont = Typeface.create(font, Typeface.BOLD);
		p.setTypeface(defaultFont);
		p.setTextAlign(Paint.Align.LEFT);

		FontMetricsInt fmi = p.getFontMetricsInt();
		
		return (int) Math.ceil(-fmi.ascent);
	}
	
	/**
	 * Kills the process at once, without the wake-lock release or delay that the quit dialogs use.
	 */
	public static void ExitApp()
	{
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static boolean isDeviceRooted()
	{
		// The checks short-circuit in order: build tags, then su paths, then the SuperSU package.
		// The first one that matches decides the result.
		return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
	}

    private static boolean checkRootMethod1(){
        String buildTags = android.os.Build.TAGS;
        // True when the build's tags include test-keys. A null tag string counts as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean checkRootMethod2(){
        // Any listed path that exists, whether a file or a directory, counts as a match.
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su","/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean checkRootMethod3(){        
        // Uses GetContext, so this returns a result only after onCreate has set m_this.
        return isPackageInstalled("eu.chainfire.supersu",GetContext());
        }

    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
    try {
        // getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        return true;
    } catch (NameNotFoundException e) {
        return false;
    	}
    }
    
    /**
     * Only wraps each path in a File object, without touching the filesystem.
     */
    private static File[] createFiles(String[] sfiles)
    {
        File[] rootingFiles = new File[sfiles.length];
        for (int i = 0; i < sfiles.length; i++) {
            rootingFiles[i] = new File(sfiles[i]);

        }
        return rootingFiles;
    }
 
    /**
     * Returns true at the first argument that exists as a regular file. Null entries are skipped,
     * and an empty argument list gives false.
     */
    private static boolean checkRootingFiles(File... file)
    {
        boolean result = false;
        for (File f : file)
        {
            if (f != null && f.exists() && f.isFile())
            {
                result = true;
                break;
            }
        }
        return result;
    }
	
	/**
	 * Scans every installed application and matches by substring against the package name, then
	 * the process name. For example, appName kakao matches com.kakao.talk. An empty appName
	 * matches the first entry, because indexOf("") is 0.
	 */
	public static int IsExistApp(String appName)
	{
		
	    PackageManager pm= m_this.getApplication().getPackageManager();
	    List<ApplicationInfo> packs= pm.getInstalledApplications(0);
	    int nSize = packs.size();
	    
	    for(int i=0;i<nSize;i++)
	    {
	  	  
	  	  Log.i("Moderato", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> packageName");
	    	  if(packs.get(i).processName != null)
	    		      Log.i("Moderato", packs.get(i).processName);
	    	  if(packs.get(i).packageName != null)
	    		      Log.i("Moderato", packs.get(i).packageName);
	      
	  
	  	  if(packs.get(i).packageName.indexOf(appName)!=-1)
	  	  {
	  		  return 1;
	  	  }
	  	  if(packs.get(i).processName.indexOf(appName)!=-1)
	  	  {
	  	      return 1;
	  	  }
	    }
	    
	    return 0; 
	}
	
	public static int GetFreeDiskspace()
    {
        Log.i("Moderato", "GetFreeDiskspace");
        long freespace = Environment.getExternalStorageDirectory().getUsableSpace();
        Log.i("Moderato", "FreeDiskspace " + freespace);
        // Usable bytes on external storage divided by 1048576, the number of bytes in a MiB,
        // truncated to whole MiB. For example, 3221225472 bytes gives 3072.
        return (int)(freespace / 1048576L);
     }
	
	public static String GetOSVersion()
    {
    	return Build.VERSION.RELEASE;
    }
	
	public static String GetABIS()
	{
		String abiString;
		// From API 21 the full ABI list is formatted with brackets, for example [arm64-v8a,
		// armeabi-v7a]. Older devices return the single primary ABI without brackets.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			abiString = Arrays.toString(Build.SUPPORTED_ABIS);
		else
			abiString = Build.CPU_ABI;
		
		return abiString;
	}
	
	public static String GetDeviceManufacture()
    {
    	return Build.MANUFACTURER;
    }
    
    public static String GetDeviceModel()
    {
    	return Build.MODEL;
    }
    
    public static String GetDeviceBuild()
    {
    	return Build.ID;
    }
    /**
     * Returns only the language code, such as ko. GetDeviceLocale below adds the country, as in
     * ko_KR.
     */
    public static String GetCurrentLanguage()
    {
    	return Locale.getDefault().getLanguage();
    }
    public static String GetDeviceLocale()
    {
    	return Locale.getDefault().toString();
    }

    public static String GetDeviceInfo()
    {
    	return Build.FINGERPRINT;
    }
    
    /**
     * Starts from the metrics width, which excludes system decorations, and then tries the raw or
     * real size by reflection according to API level. A failed reflection call keeps the earlier
     * value. Unlike onCreate, the result is not swapped for portrait, so it follows the current
     * orientation.
     */
    public static int GetDeviceWidth()
    {
        WindowManager w = m_this.getWindowManager();
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        int width = metrics.widthPixels;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
            }catch(Exception e){}
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
                width = realSize.x;
                
            }catch(Exception e){}
        }

        return width;
    }
    
    /**
     * Mirrors GetDeviceWidth for height: API 14 to 16 use getRawHeight, API 17 and up use
     * getRealSize, and any reflection failure keeps the metrics value.
     */
    public static int GetDeviceHeight()
	{
	    WindowManager w = m_this.getWindowManager();
	    Display d = w.getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    d.getMetrics(metrics);

	    int height = metrics.heightPixels;
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {
	        try
	        {
	        	height = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
	        }catch(Exception e){}
	    }
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
	    {
	        try
	        {
	            Point realSize = new Point();
	            Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
	            height = realSize.y;
	            
	        }catch(Exception e){}
	    }

	    return height;
	}
}
