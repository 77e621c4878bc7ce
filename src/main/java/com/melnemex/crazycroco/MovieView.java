/*
 * SurfaceView that plays an asset movie with MediaPlayer once its drawing surface exists.
 * surfaceCreated builds the player and prepares it asynchronously, and onPrepared starts it. End
 * of playback, a tap, or a data source that cannot be opened all call Stop. Stop releases the
 * player and finishes the owning MoviePlayer2 with no transition animation. The view alone owns
 * media_player, creating it in surfaceCreated and releasing it in Stop.
 */
package com.melnemex.crazycroco;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class MovieView extends SurfaceView 
implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener
{
	String file_name;
	SurfaceHolder holder;
	int orientation, movie_width, movie_height;
	boolean with_sound;
	MediaPlayer media_player;
	Context context;
	MoviePlayer2 app;
	
	/**
	 * The size comes from the caller through layout params. Playback begins only after the surface
	 * callback registered here fires.
	 */
	MovieView(MoviePlayer2 p_app, Context p_context, String p_file_name, int p_movie_width, int p_movie_height, boolean p_with_sound)
	{
		super(p_context);
		file_name = p_file_name;
		orientation = Configuration.ORIENTATION_LANDSCAPE;
		movie_width = p_movie_width;
		movie_height = p_movie_height;
		with_sound = p_with_sound;
		app = p_app;
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(movie_width, movie_height);
        setLayoutParams(lp);
        setOnClickListener(this);
        context = p_context;
        setVisibility(View.VISIBLE);
        bringToFront();
        getHolder().addCallback(this);
        // Older Android versions need the push-buffers type for a MediaPlayer to draw into the
        // surface; newer ones set it automatically.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 		
	}	
	
	public void onClick(View p_view) {
		Stop();
	}
	
	/**
	 * stop() is called only while playing, because it is not valid in every player state. The
	 * display is detached before release, and the field is cleared so IsPlaying and later calls
	 * see no player. A second call skips the release but still finishes the activity.
	 */
	public void Stop() {
		if(media_player != null) {
            if(media_player.isPlaying()) {
            	media_player.stop();	
            }
			media_player.reset();
			media_player.setDisplay(null);
			media_player.release();
			media_player = null;		
		}
		app.finish();
		app.overridePendingTransition(0, 0);		
	}	
	
	@Override
	public void surfaceChanged(SurfaceHolder p_holder, int p_format, int width, int height)
	{
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder p_holder) 
	{
		// A recreated surface drops any earlier player, so only one player exists at a time.
		if(media_player != null) {
			media_player.reset();
			media_player.release();
			media_player = null;
		}
		media_player = new MediaPlayer();
		// Without sound, both channels are set to zero volume rather than leaving the audio track
		// out.
		if(!with_sound)
			media_player.setVolume(0,0);
		media_player.setOnPreparedListener(this);
		media_player.setOnCompletionListener(this);
		try {
			// Files are read from the app's assets; a bad file cannot play, so the movie ends at once.
			media_player.setDataSource(context, Uri.parse("file:///android_asset/" + file_name));
		} catch (Exception e) {
			Stop();
			return;
		} 			
		holder = p_holder;
		try {
			media_player.setDisplay(holder);
		} catch(Exception e) {	
		} 
	    media_player.setScreenOnWhilePlaying(true);
		// prepareAsync returns at once; onPrepared then starts playback on the prepared player.
		media_player.prepareAsync();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder p_holder) 
	{
		holder = null;
	}
	@Override
	public void onPrepared(MediaPlayer p_player) 
	{
		p_player.start();
	}
	@Override
	public void onCompletion(MediaPlayer p_player)
	{
		Stop();
	}
	
	/**
	 * Returns false both when no player exists and when it is prepared but not playing.
	 */
	public boolean IsPlaying() 
	{
		return (media_player != null && media_player.isPlaying());
	}
	
}
