package com.melnemex.crazycroco;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Finds the EGL config for GL2JNIView once, on the UI thread; the render thread then gets that
 * same config from chooseConfig.
 */
class OGLConfigChooser implements GLSurfaceView.EGLConfigChooser
{
	/**
	 * BEST keeps the config with the most colour bits, then the most depth bits.
	 */
	enum ConfigType { BEST }

	public OGLConfigChooser(ConfigType p_type)
	{
		// BEST is the only type, so findConfig needs nothing from it.
	}

	/**
	 * Keeps the best of the configs that render OpenGL ES of p_gl_version to a window; null when
	 * there is none.
	 */
	public EGLConfig findConfig(EGL10 p_egl, EGLDisplay p_display, int p_gl_version)
	{
		// EGL_RENDERABLE_TYPE takes bit 1 for OpenGL ES 1.x and bit 4 for OpenGL ES 2.0.
		int EGL_RENDERABLE_TYPE = 0x3040;
		// Bit 4 is asked for any version of 2 or more, so a version of 3 still gets OpenGL ES 2.0
		// configs.
		int[] l_attribs = { EGL_RENDERABLE_TYPE, p_gl_version >= 2 ? 4 : 1,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT, EGL10.EGL_NONE };
		int[] l_num_configs = new int[1];
		// The first call, with no array, only counts the matches, so that the second call can fill
		// an array of exactly that size.
		p_egl.eglChooseConfig(p_display, l_attribs, null, 0, l_num_configs);
		EGLConfig[] l_configs = new EGLConfig[l_num_configs[0]];
		p_egl.eglChooseConfig(p_display, l_attribs, l_configs, l_configs.length, l_num_configs);

		// Cleared first, so a later call that finds no match leaves chooseConfig giving null
		// rather than an older config.
		config = null;
		// Starting below zero lets the first config win even when it reports no colour or depth
		// bits.
		int l_best_colour = -1;
		int l_best_depth = -1;
		for(EGLConfig l_config : l_configs)
		{
			int l_colour = Attrib(p_egl, p_display, l_config, EGL10.EGL_RED_SIZE)
					+ Attrib(p_egl, p_display, l_config, EGL10.EGL_GREEN_SIZE)
					+ Attrib(p_egl, p_display, l_config, EGL10.EGL_BLUE_SIZE)
					+ Attrib(p_egl, p_display, l_config, EGL10.EGL_ALPHA_SIZE);
			int l_depth = Attrib(p_egl, p_display, l_config, EGL10.EGL_DEPTH_SIZE);
			if(l_colour > l_best_colour || (l_colour == l_best_colour && l_depth > l_best_depth))
			{
				config = l_config;
				l_best_colour = l_colour;
				l_best_depth = l_depth;
			}
		}

		if(config != null)
		{
			// Only 8 red bits gives RGBA_8888; any other size, such as 5 in a 5-6-5 config, gives
			// RGB_565, which also stays when nothing matched.
			pixel_format = (Attrib(p_egl, p_display, config, EGL10.EGL_RED_SIZE) == 8) ? PixelFormat.RGBA_8888 : PixelFormat.RGB_565;
		}
		return config;
	}

	public EGLConfig chooseConfig(EGL10 p_egl, EGLDisplay p_display)
	{
		// Null until findConfig has kept a config.
		return config;
	}

	public int getPixelFormat()
	{
		return pixel_format;
	}

	private static int Attrib(EGL10 p_egl, EGLDisplay p_display, EGLConfig p_config, int p_attribute)
	{
		int[] l_value = new int[1];
		// An attribute that cannot be read counts as 0 bits.
		return p_egl.eglGetConfigAttrib(p_display, p_config, p_attribute, l_value) ? l_value[0] : 0;
	}

	EGLConfig config;
	int pixel_format = PixelFormat.RGB_565;
}
