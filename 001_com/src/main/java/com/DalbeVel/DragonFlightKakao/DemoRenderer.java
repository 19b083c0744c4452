/*
 * Drives native rendering from the GL thread. The surface callbacks pass the stored size, the apk
 * path and later sizes to native code. Each frame either renders or, once ms_isAlive is cleared,
 * shuts native code down exactly once. After rendering, the thread sleeps out the rest of a 16 ms
 * slot, which caps drawing near 60 frames per second.
 */
package com.DalbeVel.DragonFlightKakao;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
    public static boolean ms_isAlive = true;
    public static boolean ms_isDestroied = false;
    int m_w;
    int m_h;
    public void SetSize(int w, int h)
    {
    	m_w = w;
    	m_h = h;
    }
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeInit(m_w, m_h, MainActivity.m_apkPath);
        
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        nativeResize(w, h);
    }

    public void onDrawFrame(GL10 gl) {
    	if(!ms_isAlive)
    	{
    		if(!ms_isDestroied)
    		{
    			// Set before nativeDone so the later frames, which still arrive, skip it.
    			ms_isDestroied = true;
				nativeDone();
    		}
    		
    	}
    	else
    	{
    		long start = System.currentTimeMillis();
    		nativeRender();
    		 
			long elapse = System.currentTimeMillis() - start;
			 
			// Example: a 10 ms render sleeps 6 ms, while a render of 16 ms or more does not sleep.
			if (elapse < 16)
			{
				try
			    {
					Thread.sleep(16 - elapse);
			    } 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
					return;
			    }
			}
    	}
    }

    private native static void nativeInit(int w, int h, String apkPath);
    private native static void nativeDone();
    private native static void nativeResize(int w, int h);
    private native static void nativeRender();
}
