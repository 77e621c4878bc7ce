/*
 * Runs findConfig on the EGL that EGLContext.getEGL returns, then checks that chooseConfig hands
 * back the same object.
 */
package com.melnemex.crazycroco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.junit.Test;

public class OGLConfigChooserTest
{
	@Test
	public void bestTakesOnlyWindowConfigsOfTheVersionWithMostColourThenDepth()
	{
		EGL10 l_egl = (EGL10)EGLContext.getEGL();
		EGLDisplay l_display = l_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		OGLConfigChooser l_chooser = new OGLConfigChooser(OGLConfigChooser.ConfigType.BEST);
		// Version 1 keeps the window configs with the OpenGL ES 1.x bit: 5-6-5 with depth 16 (16
		// colour bits), plus two 8-8-8-8 configs (32 bits) with depth 0 and 16; the tie at 32 goes
		// to depth 16.
		EGLConfig l_config = l_chooser.findConfig(l_egl, l_display, 1);

		int[] l_red = new int[1];
		int[] l_depth = new int[1];
		l_egl.eglGetConfigAttrib(l_display, l_config, EGL10.EGL_RED_SIZE, l_red);
		l_egl.eglGetConfigAttrib(l_display, l_config, EGL10.EGL_DEPTH_SIZE, l_depth);
		// The stand-in driver's 8-bit configs with 24 depth bits are for OpenGL ES 2.0 or pbuffers only.
		assertArrayEquals(new int[] { 8, 16 }, new int[] { l_red[0], l_depth[0] });
		assertSame(l_config, l_chooser.chooseConfig(l_egl, l_display));
	}
}
