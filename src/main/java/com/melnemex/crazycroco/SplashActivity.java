/*
 * Launch screen that shows R.layout.main and sets up JNIHelpers and a process-wide SoundManager.
 * On a background thread it copies assets to the cache once per process. Whether or not the copy
 * throws, it then finishes itself and starts MelneMexActivity with CLEAR_TOP.
 */
package com.melnemex.crazycroco;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

public class SplashActivity extends Activity {
	   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);  
        JNIHelpers.Init(this);       
        sounds = new SoundManager();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        //Start the splash thread        
		Thread splash = new Thread() 
		{
		  	public void run()
		  	{
		  		try 
		  		{
		  			// The static flag outlives this activity, so a relaunch in the same process
		  			// skips the copy.
		  			if(!is_initialized)
		  			{
		  				JNIHelpers.CopyAssetsToCache();
			  			is_initialized = true;
			  		}
		  		} catch (Exception e) 
		  		{		  		
		  		} finally 
		  		{
		  			// Running in finally means the hand-off happens even when the copy fails.
		  			SplashActivity.this.finish();
		  			Intent l_intent = new Intent(SplashActivity.this, MelneMexActivity.class);
		  	    	l_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  			startActivity(l_intent);
		  		}
		  	}
		  };
		  splash.start();
    }    
        
    static boolean is_initialized = false;
    static SoundManager sounds = null;
}
