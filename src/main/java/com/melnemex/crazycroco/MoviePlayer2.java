/*
 * Full-screen activity that plays one movie through a MovieView sized to the screen height. On
 * displays wider than the ratio threshold, the view is narrowed to 4:3 and centred with left
 * padding. The static movie_file and with_sound must be set before the activity is created,
 * because onCreate reads them once. A key press or a pause stops the view, and stopping the view
 * finishes this activity.
 */
package com.melnemex.crazycroco;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class MoviePlayer2 extends Activity {

	MovieView movie_view;
	static String movie_file;
	static boolean with_sound;
	Handler message_handler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /// Get the width and height of the screen 
        int display_width, display_height, movie_width;
        display_width = getWindowManager().getDefaultDisplay().getWidth();
        display_height = getWindowManager().getDefaultDisplay().getHeight();
        movie_width = display_width;
        
        /// On wide displays, narrow the movie view to a 4:3 aspect ratio
        float width_height_ratio = (float)display_width / display_height;
        if(width_height_ratio > 1.68f) {
        	// For example, a 1920x1080 screen has a ratio of about 1.78, which is above 1.68, so
        	// the width becomes 1080*4/3 = 1440.
        	movie_width = (int)(display_height * (4.0f/3.0f));
        }
        
        movie_view = new MovieView(this, getApplication(), movie_file, movie_width, display_height, with_sound);
        RelativeLayout parent_view = new RelativeLayout(getApplication());
        // Left padding of half the unused width centres the view: (1920-1440)/2 = 240 in the
        // example.
        parent_view.setPadding((display_width - movie_width) / 2, 0, 0, 0);
        
        parent_view.addView(movie_view);
        
        setContentView(parent_view);     
        message_handler = new Handler();
    }
	
	/**
	 * Any key stops playback and closes the activity before the key is passed on to the default
	 * handling.
	 */
	public boolean onKeyDown(int key_code, KeyEvent event) {
		if(movie_view != null)
			movie_view.Stop();
		return super.onKeyDown(key_code, event);
	}
	
	public void Start(String p_movie_file) {
		movie_file = p_movie_file;
		message_handler.post(new Runnable() {
			public void run() {
			}
		});		
	}
	
	/**
	 * movie_view is set in onCreate, so it exists here; stopping it also finishes the activity.
	 */
	protected void onPause() {
		super.onPause();
		movie_view.Stop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
