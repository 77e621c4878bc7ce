package com.melnemex.crazycroco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the game as the system would: the launcher intent, the splash that MelneMexActivity
 * starts, and the CLEAR_TOP intent that brings back the running main instance. Robolectric keeps
 * no task stack, so this plays its part.
 */
class Launched
{
	ActivityController<MelneMexActivity> main;
	ActivityController<SplashActivity> splash;
	Intent splash_intent;
	Intent back_intent;

	static Launched Game() throws InterruptedException
	{
		Launched l_game = new Launched();
		Application l_app = RuntimeEnvironment.getApplication();
		// The copy runs once per process; each launch here starts from a new one.
		SplashActivity.is_initialized = false;
		Intent l_launch = l_app.getPackageManager().getLaunchIntentForPackage(l_app.getPackageName());
		// Creating the main activity starts the splash, and the shadow application records that
		// intent.
		l_game.main = Robolectric.buildActivity(MelneMexActivity.class, l_launch).setup();
		l_game.splash_intent = shadowOf(l_app).getNextStartedActivity();
		// The main activity is paused and stopped, as it would be with the splash in front of it.
		l_game.main.pause().stop();
		l_game.splash = Robolectric.buildActivity(SplashActivity.class, l_game.splash_intent).setup();
		// The splash copies the assets off the main thread, so its intent back is polled for, for
		// at most 5 s.
		for(int t = 0; t < 500 && l_game.back_intent == null; t++)
		{
			Thread.sleep(10);
			l_game.back_intent = shadowOf(l_app).getNextStartedActivity();
		}
		// newIntent and then restart, as CLEAR_TOP does for the instance that is already running.
		l_game.main.newIntent(l_game.back_intent).restart().resume();
		return l_game;
	}
}
