/*
 * Plays one video from the app's raw resources, named by the static fileName, on a SurfaceView
 * scaled to fit the screen, and keeps the screen on while it plays. The player is created when the
 * surface is created and released when it is destroyed, so playback follows the surface's life.
 * onPrepared sizes the view to the video's aspect ratio and starts playback once per surface. The
 * end of the video closes the activity, and a tap opens MainActivity and closes it early.
 */
package com.DalbeVel.DragonFlightKakao;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

public class MovieActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener
{
	MediaPlayer mPlayer;
	SurfaceHolder mSh;
	/**
	 * Must be set before the activity starts; it is the resource name under raw.
	 */
	public static String fileName;
	SurfaceView mSurfaceView;
	/**
	 * True until the current player's first onPrepared; surfaceDestroyed resets it for the next
	 * surface.
	 */
	boolean mFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_view);
		
		// deletePlayer is the only place this flag is cleared.
		getWindow().addFlags(
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mSurfaceView = (SurfaceView)findViewById(R.id.surfView);
		if(mSurfaceView != null){
			Log.i("Moderato", "MovieActivity find sourfaceView");
			mSh = mSurfaceView.getHolder();
			// Playback begins from surfaceCreated, since the player needs a surface to draw on.
			mSh.addCallback(this);
		}
		else{
        	Log.i("Moderato", "MovieActivity Cannot find sourfaceView");
        }
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		// getAction is not masked here, so only a first-finger down matches; every other action is
		// still consumed.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		{				
		    	// A tap starts MainActivity and then frees the player, if there is one yet.
		    	Intent intentMain = new Intent(this, MainActivity.class);
		    	this.startActivity(intentMain);
		    	deletePlayer();
				finish();
				return true;
			}
		}
		return true;
	}
	
	public void loadVideoSource()
	{
		try{
			String filePath = "android.resource://" + getPackageName() + "/raw/" +  fileName;
			Log.i("Moderato", "FilePath : " + Uri.parse(filePath));
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(this, Uri.parse(filePath));
			mPlayer.setDisplay(mSh);
			// Preparing finishes asynchronously, and onPrepared then sizes the view and starts
			// playback.
			mPlayer.prepareAsync();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				    mp.release();
				    // Nulling the field keeps deletePlayer and surfaceDestroyed from touching the
				    // released player.
				    mPlayer = null;
				    finish();
				}
			});
		} catch(IOException e){
			Log.i("Moderato", "loadVideoSource " + e.toString());
		}
		catch(Exception e)
		{
			Log.i("Moderato", "loadVideoSource " + e.toString());
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if(mFirst){
			mFirst = false;
			int videoWidth = mPlayer.getVideoWidth();
			int videoHeight = mPlayer.getVideoHeight();
			
			Log.i("Moderato", "video witdh : " + videoWidth + " height : " + videoHeight);
			
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			
			ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			
			lp.width = screenWidth;
			// Example: a 1280x720 video on a 1080x1920 screen gets height 720/1280*1080 = 607; a
			// 720x1600 video would need 2400, so it gets height 1920 and width 720/1600*1920 =
			// 864.
			lp.height = (int) (((float)videoHeight / videoWidth) * screenWidth);
			if(lp.height > screenHeight)
			{
				lp.height = screenHeight;
				lp.width = (int) (((float)videoWidth / videoHeight) * screenHeight);
			}
			
			Log.i("Moderato", "movie witdh : " + lp.width + " height : " + lp.height);
			
			mSurfaceView.setLayoutParams(lp);
			mPlayer.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
	}
	
	public void surfaceCreated(SurfaceHolder holder){
		loadVideoSource();
	}
	
	public void surfaceDestroyed(SurfaceHolder holder){
		// The player goes with its surface; a new surface loads and starts a new one.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mFirst = true;
	}
	
	public void deletePlayer()
	{
		// The keep-on flag is cleared only when a player still exists.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			
			getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
