/*
 * Forwards touch input and pause/resume events from a GL surface to native code, running each
 * native call on the GL render thread. Each touch event is copied into arrays of pointer ids and
 * coordinates on the UI thread. A Runnable handed to queueEvent then calls the matching native
 * touch function later. Pause and resume queue wake-lock changes and native calls the same way.
 * The size given through SetSize is held by the renderer until its surface is created.
 */
package com.DalbeVel.DragonFlightKakao;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView {

    public DemoGLSurfaceView(Context context) {
        super(context);
        // The renderer field is initialised before this constructor body runs, so it exists here;
        // setRenderer also starts the GL thread that runs every queued Runnable.
        setRenderer(mRenderer);
    }
    
    /**
     * The renderer uses this size only when its surface is created, so it must be set before then
     * to reach nativeInit.
     */
    public void SetSize(int w, int h)
    {
    	mRenderer.SetSize(w, h);
    }
    
    public boolean onTouchEvent(final MotionEvent event) {
        final int pointerNumber = event.getPointerCount();

        // Every pointer is copied now, because the Runnables run later on the GL thread and the
        // MotionEvent may be recycled by then.
        final int ids[] = new int[pointerNumber];
        final float x[] = new float[pointerNumber];
        final float y[] = new float[pointerNumber];

        for (int i=0; i<pointerNumber; ++i) {
            ids[i] = event.getPointerId(i);
            x[i] = event.getX(i);
            y[i] = event.getY(i);
        }

        // Masking drops the pointer index bits, so a second finger's down or up matches
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            {
                // ACTION_DOWN is the first finger, so index 0 is the only pointer.
                final int pid = event.getPointerId(0);        
                final float fx = x[0];
                final float fy = y[0];
                
                queueEvent(new Runnable() {
                	public void run() {
                		nativeTouchDown(pid, fx, fy);
                	}
                });
                break;
            }
            
            case MotionEvent.ACTION_MOVE:
            {
                // A move event carries every active pointer, so each one is reported.
                queueEvent(new Runnable() {
                	public void run() {
                		for (int i=0; i<pointerNumber; ++i)
                			nativeTouchMove(ids[i], x[i], y[i]);    
                	}
                });
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                final int pid = event.getPointerId(0);
                final float fx = x[0];
                final float fy = y[0];

                queueEvent(new Runnable() {
                	public void run() {
                		nativeTouchUp(pid, fx, fy);
                	}
                });
                break;
            }
            
    		case MotionEvent.ACTION_CANCEL:
    		{
                // Cancel ends all pointers at once, so each gets an up call at its last position.
                queueEvent(new Runnable() { 
                	public void run() {
                		for (int i=0; i<pointerNumber; ++i) {
                			nativeTouchUp(ids[i], x[i], y[i]);
                		}
                	}
                });
    			break;
    		}

            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // Example: a second finger going down gives getAction() 0x0105, and shifting right
                // by 8 leaves pointer index 1.
                final int index = (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                final int pid = event.getPointerId(index);
                final float fx = event.getX(index);
                final float fy = event.getY(index);

                queueEvent(new Runnable() {
                	public void run() {
                		nativeTouchDown(pid, fx, fy);
                	}
                });
                break;
            }
    			
            case MotionEvent.ACTION_POINTER_UP:
            {
                final int index = (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                final int pid = event.getPointerId(index);
                final float fx = event.getX(index);
                final float fy = event.getY(index);

                queueEvent(new Runnable() {
                	public void run() {
                		nativeTouchUp(pid, fx, fy);
                	}
                });
                break;
            }
        }

        // Returning true for every action, including unlisted ones, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
    public void onPause() {
    	Log.i("Moderato", "DemoSurfaceView onPause");
    	// This is queued before super.onPause() pauses the render thread, so the request is
    	// already in its queue.
    	queueEvent(new Runnable() {
    		public void run() {
    	    	MainActivity.ReleaseWakeLock();
    	    	Log.i("Moderato", "call native onPause");
    	    	nativePause();
    		}
    	});
	    super.onPause();
    }
    public void onResume() {
    	// The render thread is resumed first, and only then is the wake lock and native resume
    	// queued.
    	super.onResume();
    	queueEvent(new Runnable() {
    		public void run() {
    			MainActivity.AcquireWakeLock();
    			nativeResume();
    		}
    	});
    }
    
    private native static void nativeTouchMove(int pid, float x, float y);
    private native static void nativeTouchDown(int pid, float x, float y);
    private native static void nativeTouchUp(int pid, float x, float y);
    private native static void nativePause();
    private native static void nativeResume();
    DemoRenderer mRenderer = new DemoRenderer();
}
