/*
 * Hosts the native OpenGL ES 1.x renderer in a GLSurfaceView. The constructor's init sets up EGL,
 * the context factory and the config chooser before the renderer. A java.util.Timer then requests
 * frames at a fixed rate while the view renders only when dirty. Touches are translated into
 * action codes and queued to the native side, and an optional accelerometer listener copies
 * readings into a static array. The static flags are shared with the activity and the render
 * thread.
 */
package com.melnemex.crazycroco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.OrientationEventListener;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class GL2JNIView extends GLSurfaceView
{	
    private static class Renderer implements GLSurfaceView.Renderer
    {
        public void onDrawFrame(GL10 gl)
        {
            GL2JNILib.Render();
            // A dialog's answer stays visible until the next frame has rendered and then falls
            // back to -1; the per-frame touch flag is cleared at the same point.
            MelneMexActivity.dialog_result = -1;
            got_events_for_frame = false;
        }

        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            GL2JNILib.SurfaceChange(width, height);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
        }
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
         public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
         {
        	 int EGL_CONTEXT_CLIENT_VERSION = 0x3098;	 
        	 // Requests a version 1 client context to match the ES 1.x setup in init.
        	 int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
        	 EGLContext l_context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
        	 if(l_context != EGL10.EGL_NO_CONTEXT)
        	 {
        		 // context_created follows the life of the EGL context: it is set here on success
        		 // and cleared when the context is destroyed.
        		 context_created = true;
        	 }
             return l_context;
         }

         public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
         {
             egl.eglDestroyContext(display, context);
             context_created = false;
         }
    }
	
    /* constructor */    
    public GL2JNIView(Context context)
    {    
    	super(context);
        context_created = false;
        keypad_buttons = 0;
        
        init(16, 0);
        // Request focus and key events
        setFocusable(true);
        
        // The field initializers run before this body, and use_accelerometer starts false, so this
        // branch is skipped as the fields stand.
        if(use_accelerometer)
        {
			sensor_manager = (SensorManager)(context.getSystemService (Context.SENSOR_SERVICE));
			listener =new SensorEventListener()
			{
				public volatile float direction = 0;
				public volatile float inclination;
				public volatile float kFilteringFactor = 0.05f;
				public float aboveOrBelow = 0;

				public void onSensorChanged(SensorEvent evt)
				{
					final float[] vals = evt.values;
	
					if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
					{
						accelerometer[0] = vals[0];
						accelerometer[1] = vals[1];
						accelerometer[2] = vals[2];
					}
	
					if (evt.sensor.getType()==Sensor.TYPE_ORIENTATION)
					{	
						float l_raw_direction = vals[0];
	
						direction = (l_raw_direction * kFilteringFactor) + (direction * (1.0f - kFilteringFactor));
	
						inclination = (vals[2] * kFilteringFactor) + (inclination * (1.0f - kFilteringFactor));
	
						if(aboveOrBelow>0)
						{
							inclination *= -1.0f;
						}
	
	
						if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
						{
	
							aboveOrBelow = (vals[2] * kFilteringFactor) + (aboveOrBelow * (1.0f - kFilteringFactor));				
						}
	
					}
	
				}
	
				@Override
				public void onAccuracyChanged (Sensor arg0, int arg1) 	{	}	

			};	
			sensor_manager.registerListener( listener, sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }

        if(use_timer)
        {
        	// init has already started a timer; SetDesiredFrameRate cancels that one before
        	// scheduling the new one.
        	SetDesiredFrameRate(60);
        }
    }
    
    public void SetDesiredFrameRate(int p_frame_rate)
    {
    	if(use_timer)
    	{
    		// Cancelling the old timer keeps repeated calls from stacking several timers.
    		if(render_timer != null)    			
    		{
    			render_timer.cancel();
    			render_timer = null;
    		}
    		render_timer = new Timer();
    		// The period is 1000/p_frame_rate ms by integer division, so 60 gives 16 ms.
    		// p_frame_rate must be between 1 and 1000: zero divides by zero, and values above 1000
    		// give a period of 0, which Timer rejects.
    		render_timer.scheduleAtFixedRate(new TimerTask()
    		{
    			@Override
    			public void run()
    			{
    				if(renderer_has_been_set)
    				{
    					requestRender();
    				}
    			}
    		}, 2, 1000/p_frame_rate);
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
   		got_events_for_frame = true;
    	
       	int l_action_info = event.getAction();
    	int l_action = l_action_info & MotionEvent.ACTION_MASK;
    	int l_pointer_id = -1;
    	// Native action codes are 2 for down, 1 for up and 3 for move. Cancel, outside and any
    	// other action become 0 and are not queued. ACTION_POINTER_UP falls through to ACTION_UP,
    	// so it also sends 1.
    	switch(l_action)
    	{
    	case MotionEvent.ACTION_DOWN: 			l_action = 2; break;
    	// For a further finger, getAction() carries the pointer index above
    	// ACTION_POINTER_ID_SHIFT; for example, index 1 gives l_pointer_id 1.
    	case MotionEvent.ACTION_POINTER_DOWN:	l_action = 2; l_pointer_id = l_action_info >> MotionEvent.ACTION_POINTER_ID_SHIFT; break;
    	case MotionEvent.ACTION_CANCEL	: 	
    	case MotionEvent.ACTION_OUTSIDE	:	
    		l_action = 0; break;    	
    	case MotionEvent.ACTION_MOVE	:	l_action = 3; break;
    	case MotionEvent.ACTION_POINTER_UP	:	l_pointer_id = l_action_info >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    	case MotionEvent.ACTION_UP	:			l_action = 1; break;
    	default:
    		l_action = 0;
    		break;
    	}
    	
    	float l_event_time = event.getEventTime();
    	
    	for(int t = 0; t < event.getPointerCount(); t++)
    	{
    		final int l_event_ptr_id = event.getPointerId(t);
    		if(l_action != 0)
    		{	    		
	    		// For pointer down and up, only the pointer at the shifted index is queued; for
	    		// other actions l_pointer_id stays -1 and every pointer is queued.
	    		if(l_pointer_id < 0 || l_pointer_id == t)
	    		{
	    			// Pointer ids are sent plus one, so the first finger, id 0, arrives as 1.
	    			GL2JNILib.QueueInput(l_action, (int)event.getX(t), (int)event.getY(t), l_event_ptr_id + 1, l_event_time);
	    		}
    		}
    	}    	
    	
    	return true;
    }

    @SuppressLint("NewApi")	
    private void init(int depth, int stencil)
    {
    	EGL10 egl = (EGL10)EGLContext.getEGL();
    	EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    	int[] version = { 1, 0 };
    	egl.eglInitialize(display, version);
    	setEGLContextClientVersion(1);
    	OGLConfigChooser configChooser = new OGLConfigChooser(OGLConfigChooser.ConfigType.BEST);
    	configChooser.findConfig(egl, display, 1);

    	/** Create an OpenGL ES 1.x context. */
    	setEGLContextFactory(new ContextFactory());

    	// GLSurfaceView requires the context factory and config chooser to be set before
    	// setRenderer, and it throws if they come afterward.
    	setEGLConfigChooser (configChooser);

    	getHolder().setFormat(configChooser.getPixelFormat());
    	setRenderer(new Renderer());
    	renderer_has_been_set = true;
    	
        if(use_timer)
        {
        	// setRenderMode must follow setRenderer. With RENDERMODE_WHEN_DIRTY, frames are drawn
        	// only when the timer calls requestRender.
        	setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        	SetDesiredFrameRate(60);
        }
    }
    
    public static boolean context_created = false;
    public static int keypad_buttons = 0;
    public static boolean renderer_has_been_set = false;
    public static volatile float[] accelerometer = new float[3];
    public static boolean got_events_for_frame = false;
    Timer render_timer;
    boolean use_timer = true;
    boolean use_accelerometer = false;
    SensorManager sensor_manager;
    SensorEventListener listener;
    OrientationEventListener orientationListener;
}
