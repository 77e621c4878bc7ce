/*
 * Declares the native entry points for setup, surface size, rendering, touch input and sleep. The
 * gl2jni library loads when the class first initializes.
 */
package com.melnemex.crazycroco;

// Wrapper for native library

public class GL2JNILib
{
	public static native void Init();
    public static native void KillGL();	
	public static native void SurfaceChange(int width, int height);
	public static native void Render();
    public static native void QueueInput(int p_action, int p_x, int p_y, int p_ptr_id, float  p_event_time);
    public static native void Sleep(int p_reason);
    	
    static 
    {
        System.loadLibrary("gl2jni");
    }
}
