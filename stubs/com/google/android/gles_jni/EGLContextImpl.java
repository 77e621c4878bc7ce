/*
 * Stand-in for android-all's EGLContextImpl, part of the EGL driver stand-in: a plain context
 * handle. The original builds the native GLImpl, which has no library here; this one has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext
{
	long mEGLContext;

	public EGLContextImpl(long p_context)
	{
		mEGLContext = p_context;
	}

	@Override
	public GL getGL()
	{
		// Null here; the real class gives the GLImpl it builds.
		return null;
	}
}
