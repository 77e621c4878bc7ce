/*
 * Plays one asset file through a MediaPlayer. Init loads the file after releasing any earlier
 * player, Play and Pause drive playback, and Free releases the player. The is_playing flag records
 * what was last requested, while IsPlaying asks the player itself.
 */
package com.melnemex.crazycroco;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

class AmbientLoopingSound
{
	public AmbientLoopingSound(boolean p_looping)
	{
		looping = p_looping;
		media_player = null;
		volume = 1.0f;
		is_playing = false;
	}
	
	public void Init(Context p_context, String p_file_name, int p_loop)
	{
		// Releasing first lets Init be called again to switch files without leaving the earlier
		// player allocated.
		Free();
		try {
			AssetFileDescriptor l_afd = p_context.getAssets().openFd(p_file_name);
			media_player = new MediaPlayer();
			try {
				
				media_player.setDataSource(l_afd.getFileDescriptor(), l_afd.getStartOffset(), l_afd.getLength());
				media_player.prepare();
			}
			catch (IllegalArgumentException e) {
			}
			catch (IllegalStateException e) {
			}  
			catch (IOException e) {
			}
			l_afd.close();
		} catch (IOException e)
		{
		}	

		if(media_player != null)
		{
			// Any nonzero p_loop turns looping on; 0 makes a one-shot sound.
			looping = (p_loop != 0);
			media_player.setLooping(looping);
		}
		is_playing = false;
	}
	
	public boolean IsValid()
	{
		return media_player != null;
	}
		
	public void Free()
	{
		if(IsValid())
		{
			media_player.stop();
			media_player.release();
			media_player = null;
		}
	}
	
	public void Play()
	{		
		if(IsValid())
		{
			// A looping sound that is already started keeps running, while a one-shot sound
			// restarts on every call.
			if(!is_playing || !looping)
			{
				is_playing = true;
				// The stored volume survives Init, so it is applied again before each start.
				SetVolume(volume);
				media_player.start();
			}
		}
	}
	
	public void Pause()
	{
		if(IsValid())
		{
			if(is_playing)
			{
				is_playing = false;
				media_player.pause();
			}
		}
	}
	
	public boolean IsPlaying()
	{
		return media_player != null && media_player.isPlaying();
	}
	
	public void SetVolume(float p_volume)
	{
		volume = p_volume;
		if(IsValid())
		{
			media_player.setVolume(p_volume, p_volume);
		}
	}
			
	boolean looping;
	boolean is_playing;
	float volume;
	MediaPlayer media_player;
}
