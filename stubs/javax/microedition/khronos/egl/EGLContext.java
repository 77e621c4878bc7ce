/*
 * Stand-in for the device's EGL driver: this class comes before android-all's class of the same
 * name on the test classpath, and its getEGL() hands out StandInEGL instead of the native EGLImpl.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext
{
	private static final EGL EGL_INSTANCE = new StandInEGL();

	public static EGL getEGL()
	{
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
