/*
 * Stand-in for the device's EGL driver: one display with a small fixed set of configs, chosen by
 * the EGL rules (sizes at least the asked value, type bits all present); contexts and window
 * surfaces are plain handles, and nothing is drawn. Calls that nothing here makes answer false or
 * EGL_NO_*.
 */
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;
import com.google.android.gles_jni.EGLDisplayImpl;
import com.google.android.gles_jni.EGLSurfaceImpl;

class StandInEGL implements EGL10
{
	static final int EGL_RENDERABLE_TYPE = 0x3040;

	static final class Config extends EGLConfig
	{
		final int[] attribs;

		Config(int p_red, int p_green, int p_blue, int p_alpha, int p_depth, int p_renderable, int p_surface)
		{
			attribs = new int[] { EGL_RED_SIZE, p_red, EGL_GREEN_SIZE, p_green, EGL_BLUE_SIZE, p_blue,
					EGL_ALPHA_SIZE, p_alpha, EGL_DEPTH_SIZE, p_depth,
					EGL_RENDERABLE_TYPE, p_renderable, EGL_SURFACE_TYPE, p_surface };
		}

		boolean Matches(int[] p_attrib_list)
		{
			for(int t = 0; p_attrib_list[t] != EGL_NONE; t += 2)
			{
				int l_want = p_attrib_list[t + 1];
				Integer l_value = Get(p_attrib_list[t]);
				boolean l_is_mask = p_attrib_list[t] == EGL_RENDERABLE_TYPE || p_attrib_list[t] == EGL_SURFACE_TYPE;
				if(l_value == null || (l_is_mask ? (l_value & l_want) != l_want : l_value < l_want))
					return false;
			}
			return true;
		}

		Integer Get(int p_attribute)
		{
			for(int t = 0; t < attribs.length; t += 2)
				if(attribs[t] == p_attribute)
					return attribs[t + 1];
			return null;
		}
	}

	// Renderable bits: 1 OpenGL ES 1.x, 4 OpenGL ES 2.0.
	final Config[] configs = {
		new Config(5, 6, 5, 0, 16, 1 | 4, EGL_WINDOW_BIT),
		new Config(8, 8, 8, 8, 24, 4, EGL_WINDOW_BIT),
		new Config(8, 8, 8, 8, 0, 1, EGL_WINDOW_BIT),
		new Config(8, 8, 8, 8, 24, 1 | 4, EGL_PBUFFER_BIT),
		new Config(8, 8, 8, 8, 16, 1 | 4, EGL_WINDOW_BIT),
	};
	final EGLDisplay display = new EGLDisplayImpl(1);
	long next_handle = 1;

	/**
	 * Matches come back in table order, and unlisted attributes get no defaults; EGL itself sorts
	 * the matches by its own rules and fills unlisted attributes with defaults.
	 */
	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config)
	{
		int l_count = 0;
		for(Config l_config : this.configs)
		{
			if(l_config.Matches(attrib_list))
			{
				if(configs != null && l_count < config_size)
					configs[l_count] = l_config;
				l_count++;
			}
		}
		num_config[0] = configs == null ? l_count : Math.min(l_count, config_size);
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value)
	{
		Integer l_value = ((Config)config).Get(attribute);
		if(l_value != null)
			value[0] = l_value;
		return l_value != null;
	}

	public EGLDisplay eglGetDisplay(Object native_display)
	{
		return display;
	}

	public boolean eglInitialize(EGLDisplay display, int[] major_minor)
	{
		major_minor[0] = 1;
		major_minor[1] = 4;
		return true;
	}

	public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list)
	{
		return new EGLContextImpl(next_handle++);
	}

	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list)
	{
		return new EGLSurfaceImpl(next_handle++);
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
	/**
	 * Reports EGL_SUCCESS whatever came before, where EGL reports the last call's error.
	 */
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
	public boolean eglTerminate(EGLDisplay display) { return true; }
	/**
	 * Answers false and lists nothing, where EGL gives every config of the display.
	 */
	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) { return false; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return EGL_NO_SURFACE; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return EGL_NO_SURFACE; }
	public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
	public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return false; }
	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
	/**
	 * Gives null for every name, where EGL gives the display's vendor, version or extension
	 * string.
	 */
	public String eglQueryString(EGLDisplay display, int name) { return null; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
