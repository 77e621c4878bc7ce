/*
 * Application subclass that adds nothing beyond the default onCreate.
 */
package com.melnemex.crazycroco;

import android.app.Application;

public class MelneMexApp extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
