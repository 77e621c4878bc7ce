/*
 * Owns the single game activity and exposes static calls that act on it through app_context: music
 * and sound, movies, alerts, downloads, frame rate and network checks. onCreate first hands over
 * to SplashActivity. Only after SplashActivity.is_initialized is set does onResume run DoInit,
 * once, to create the helpers, the music player, the sound manager and the GL view. The calls that
 * touch music, sounds or mView assume DoInit has run. Results that cross threads, such as
 * dialog_result, travel through static fields.
 */
package com.melnemex.crazycroco;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.ArrayList;

public class MelneMexActivity extends Activity {
    public static MelneMexActivity app_context = null;
    static GL2JNIView mView = null;
    public static AmbientLoopingSound music = null;
    static SoundManager sounds = null;
    static int sleep_reason_movie = 0;
    public static int dialog_result = -1;
    public static final ArrayList<DownloadFile> downloads = new ArrayList<DownloadFile>();
    public ConnectivityManager connectivity_manager = null;    
    boolean is_initialized = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// Back sends the whole task to the background instead of finishing, so the GL view and
    		// its state stay alive.
    		moveTaskToBack(true);
    		return true;
    	}

    	return super.onKeyDown(keyCode, event);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
               
        app_context = this;
                
        // Init is done in the SplashActivity
        Intent l_intent = new Intent(this, SplashActivity.class);
        // CLEAR_TOP removes any activities above an existing SplashActivity in the task instead of
        // stacking another copy on top.
        l_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);        
        connectivity_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        startActivity(l_intent);
    }


    private void DoInit()
    {
        JNIHelpers.Init(this);
        music = new AmbientLoopingSound(true);

        // SplashActivity may already have created the sound manager
        sounds = SplashActivity.sounds;
        // The sound manager is reused from SplashActivity when one exists there, so already loaded
        // sounds carry over.
        if(sounds == null)
        	sounds = new SoundManager();

        // The view is built on the application context rather than on the activity.
        mView = new GL2JNIView(getApplication());
        setContentView(mView);

        // Screen should never dim
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }

    @Override protected void onPause()
    {
        super.onPause();
        // mView is null until DoInit, so a pause before initialization skips the native sleep.
        // Sleep receives 1 when PlayMovie caused the pause, otherwise 0.
        if(mView != null)
        {
        	mView.onPause();
		    GL2JNILib.Sleep(sleep_reason_movie);
        }
    }

    @Override protected void onResume()
    {

        super.onResume();
        if(SplashActivity.is_initialized)
        {
	        // is_initialized ensures DoInit runs once, so later resumes reuse the existing view.
	        if(!is_initialized)
	        {
	        	is_initialized = true;
	        	DoInit();
	        }
	
	        // Keypad state is cleared on every resume.
	        GL2JNIView.keypad_buttons = 0;
	        mView.onResume();
	        sleep_reason_movie = 0;
        }
    }

    public static void OpenExternalURL(final String p_url)
    {
        app_context.runOnUiThread(new Runnable()
        {
        	public void run()
        	{
        		Intent l_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(p_url));
        		app_context.startActivity(l_intent);
        	}
        });
    }
         
    public static int PlayMovie(String p_file_name, int p_with_sound)
    {
 	   // Freeing the music means InitMusic must run again before PlayMusic has any effect.
 	   if(music.IsPlaying())
	   {
		   music.Free();
	   }
       
       // Marks the coming pause as caused by the movie; onPause passes this value to Sleep, and
       // onResume resets it to 0.
       sleep_reason_movie = 1;
       final String l_file_name = p_file_name;
       final boolean l_with_sound = (p_with_sound != 0);
       
       app_context.runOnUiThread(new Runnable() {
           public void run() {
        	   // Movie settings reach MoviePlayer2 through static fields that are set just before
        	   // it starts.
        	   MoviePlayer2.movie_file = l_file_name;
               MoviePlayer2.with_sound = l_with_sound;
               Intent l_intent = new Intent(app_context, MoviePlayer2.class);
               l_intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               app_context.startActivity(l_intent);           
           }           
           
       });
       
       // Always returns 1, even though the movie starts later on the UI thread.
       return 1;
    }
    
    public static void InitMusic(int p_loop, String p_file_name)
    {		
 	   music.Init(app_context, p_file_name, p_loop);
    }
    
    public static void PlayMusic()
    {		
       music.Play(); 
    }
    
    public static void PauseMusic()
    {
       music.Pause();
    }
    
    public static void SetMusicVolume(int p_volume)
    {
        // Converts a percentage to a 0-1 gain: 50 gives 0.5.
        music.SetVolume(0.01f * p_volume);
    }
    
    public static void PlaySound(int p_id, int p_loop, String p_file_name)
    {
 	   // Only p_loop equal to 1 loops; any other value, such as 2, plays once.
 	   sounds.Play(app_context, p_id, p_file_name, p_loop == 1);
    }
    
    public static void StopSound(int p_id)
    {
 	   sounds.Stop(p_id);
    }
    
    public static void StopSounds()
    {
 	   sounds.StopAll();
    }
    
    public static void SetSoundVolume(int p_volume)
    {
        sounds.SetVolume(0.01f * p_volume);
    }
    
    public static void SetDesiredFramerate(int p_frame_rate)
    {
    	mView.SetDesiredFrameRate(p_frame_rate);
    }

	public static void ShowAlert(int p_type, String p_title, String p_text)
	{
        final int type = p_type;
        final String title = p_title;
        final String text = p_text;
        // Reset before posting, so the caller sees -1 until a button is pressed; GL2JNIView also
        // resets it after each rendered frame.
        dialog_result = -1;
        app_context.runOnUiThread(new Runnable()
        {
                public void run()
                {
                    AlertDialog alert;

                    // Type 20 shows Yes and No buttons, where Yes gives 0 and No gives 1; any
                    // other type shows a single OK button that gives 0.
                    if (type == 20)
                    {
                        alert = new AlertDialog.Builder(app_context).create();
                        alert.setTitle(title);
                        alert.setMessage(text);
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener(){
                        	public void onClick(DialogInterface dialog, int which) 
	                         {
                     		   dialog_result = 0;
                        	}});
			            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener(){
				                public void onClick(DialogInterface dialog, int which) 
				                {
					                dialog_result = 1;
				                }});
                    }
                    else
                    {
                             alert = new AlertDialog.Builder(app_context).create();
                             alert.setTitle(title);
                             alert.setMessage(text);
                             alert.setButton("OK", new DialogInterface.OnClickListener(){
                             public void onClick(DialogInterface dialog, int which) 
                             {
                                 dialog_result = 0;
                             }});
                            
                    }
                    alert.show();
                }
        });
	}
	
	public static DownloadFile StartDownload(String p_url)
	{
		DownloadFile l_handle = new DownloadFile(p_url);
		// downloads keeps each handle referenced until CancelDownload removes it.
		downloads.add(l_handle);
		l_handle.Execute(app_context);
		return l_handle;
	}
	
	public static void CancelDownload(DownloadFile p_handle)
	{
		if(p_handle != null)
		{
			p_handle.Cancel(app_context);
			downloads.remove(p_handle);
		}
	}
	
	public static int GetDownloadState(DownloadFile p_handle)
	{
		int l_retval = 0;
		if(p_handle != null)
		{
			l_retval = p_handle.DownloadState();
		}
		return l_retval;
	}
	
	public static int GetDownloadExpectedSize(DownloadFile p_handle)
	{
		int l_retval = 0;
		if(p_handle != null)
		{
			l_retval = p_handle.ExpectedSize();
		}
		return l_retval;
	}	
	
	public static byte[] GetDownloadData(DownloadFile p_handle)
	{
		byte[] l_array = null;
		// Data is returned only after the task reports state 1; otherwise the result is null.
		if(GetDownloadState(p_handle) == 1)
		{
			l_array = p_handle.Array();
		}
		return l_array;		
	}
	
	public static int IsReachable(String p_url)
	{		
 		// The URL is not consulted: the answer depends only on the active network, 1 if it is
 		// available and connected, otherwise 0.
 		NetworkInfo l_network_info =  app_context.connectivity_manager.getActiveNetworkInfo();
		boolean l_connected = false;
		if(l_network_info != null  
				&& l_network_info.isAvailable()  
		                && l_network_info.isConnected())
		{
			l_connected = true;			
		}
		
		return l_connected ? 1 : 0;
	}
}
