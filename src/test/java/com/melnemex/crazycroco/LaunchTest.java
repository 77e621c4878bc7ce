/*
 * Each test launches the game through Launched, then drives the main activity and its GL view.
 * Engine calls are checked through EngineLog, which reads the lines the engine appends to its log.
 * The log is cleared just before the actions under test, so the expected lists hold only those
 * calls. Timed checks poll or sleep, because frames come from the render thread.
 */
package com.melnemex.crazycroco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The launch, frames, touch, and pause, resume and Back, on the launched game.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void launcherShowsSplashCopiesAssetsAndResumesTheSameMainWithItsView() throws Exception
	{
		Launched l_game = Launched.Game();
		MelneMexActivity l_main = l_game.main.get();

		assertEquals(SplashActivity.class.getName(), l_game.splash_intent.getComponent().getClassName());
		FrameLayout l_splash_view = (FrameLayout)((ViewGroup)l_game.splash.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xFF2E7D32, ((ColorDrawable)l_splash_view.getBackground()).getColor());
		assertTrue(l_game.splash.get().isFinishing());
		// Every file under src/test/assets must appear byte for byte in the main activity's cache
		// directory; the asset name labels a failing comparison.
		for(String l_asset : new File("src/test/assets").list())
		{
			assertArrayEquals(l_asset, Files.readAllBytes(new File("src/test/assets", l_asset).toPath()),
					Files.readAllBytes(new File(l_main.getCacheDir(), l_asset).toPath()));
		}

		assertEquals(MelneMexActivity.class.getName(), l_game.back_intent.getComponent().getClassName());
		// The return intent uses CLEAR_TOP, so the running main instance is resumed, and
		// app_context and mView must belong to that instance.
		assertTrue((l_game.back_intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertSame(l_main, MelneMexActivity.app_context);
		assertSame(MelneMexActivity.mView, ((ViewGroup)l_main.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue((l_main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void surfaceGetsTheBestConfigAContextSurfaceChangeAndFramesAtTheDesiredRate() throws Exception
	{
		Launched.Game();
		GL2JNIView l_view = MelneMexActivity.mView;
		SurfaceHolder l_holder = l_view.getHolder();
		// RGBA_8888 matches the config the chooser keeps, whose red size is 8.
		assertEquals(PixelFormat.RGBA_8888, ((ShadowSurfaceView.FakeSurfaceHolder)l_holder).getRequestedFormat());

		EngineLog.Clear();
		// The surface callbacks are called by hand; the engine must get the size change before its
		// first frame.
		l_view.surfaceCreated(l_holder);
		l_view.surfaceChanged(l_holder, PixelFormat.RGBA_8888, 320, 480);
		List<String> l_lines = EngineLog.Await("Render");
		assertTrue(GL2JNIView.context_created);
		assertEquals(Arrays.asList("SurfaceChange 320 480", "Render"), l_lines.subList(0, 2));

		// The 100 ms sleep lets the new rate apply before the log is cleared. Over 800 ms, 1 fps
		// allows at most one frame, while 50 fps would give about 40 and the check asks for only
		// 10.
		MelneMexActivity.SetDesiredFramerate(1);
		Thread.sleep(100);
		EngineLog.Clear();
		Thread.sleep(800);
		int l_slow = Collections.frequency(EngineLog.Lines(), "Render");
		MelneMexActivity.SetDesiredFramerate(50);
		EngineLog.Clear();
		Thread.sleep(800);
		int l_fast = Collections.frequency(EngineLog.Lines(), "Render");
		assertTrue("1 fps gave " + l_slow, l_slow <= 1);
		assertTrue("50 fps gave " + l_fast, l_fast >= 10);
	}

	@Test
	public void touchesReachTheEngineAsDownMoveUpWithOneBasedPointerIds() throws Exception
	{
		Launched.Game();
		long l_time = SystemClock.uptimeMillis();
		EngineLog.Clear();
		for(int l_action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
		{
			// The event time is l_time plus the action code (DOWN 0, UP 1, MOVE 2), so each logged
			// time identifies its event.
			MelneMexActivity.mView.dispatchTouchEvent(MotionEvent.obtain(l_time, l_time + l_action, l_action, 10, 20, 0));
		}
		// The engine codes are 2 for down, 3 for move and 1 for up, and pointer id 0 arrives as 1;
		// the times l_time, +2 and +1 follow the dispatch order down, move, up.
		assertEquals(Arrays.asList("QueueInput 2 10 20 1 " + l_time, "QueueInput 3 10 20 1 " + (l_time + 2),
				"QueueInput 1 10 20 1 " + (l_time + 1)), EngineLog.Lines());
	}

	@Test
	public void pauseSleepsForTheMovieOrNotAndBackMovesTheTaskBack() throws Exception
	{
		Launched l_game = Launched.Game();
		EngineLog.Clear();
		// A plain pause logs Sleep 0; after PlayMovie, the pause logs Sleep 1.
		l_game.main.pause().resume();
		MelneMexActivity.PlayMovie("intro.mp4", 1);
		l_game.main.pause();
		assertEquals(Arrays.asList("Sleep 0", "Sleep 1"), EngineLog.Lines());

		// Back is consumed, returning true, and moves the task to the back.
		assertTrue(l_game.main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(l_game.main.get()).isTaskMovedToBack());
	}
}
