/*
 * Plays short asset sounds on a ring of eight MediaPlayer slots. Each Play moves to the next slot
 * in turn and stops and releases whatever was still playing there, so at most eight sounds overlap
 * and the oldest is cut. Each slot records the caller's id, so Stop(id) can silence every slot
 * started with that id. A volume set by SetVolume applies to sounds started later.
 */
package com.melnemex.crazycroco;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

class SoundManager {
	
	static final int max_audio_lines = 8;
	MediaPlayer[] audio_line = new MediaPlayer[max_audio_lines];
	int[] audio_line_id = new int[max_audio_lines];
	/**
	 * Index of the last slot used. It starts at 0, so the first Play uses slot 1.
	 */
	int current_audio_line;
	
	float volume;
	
	public SoundManager() {
		for(int i = 0; i < max_audio_lines; i++) {
			audio_line[i] = null;
			audio_line_id[i] = 0;
		}
		current_audio_line = 0;
		volume = 1;
	}	
	
	public void Clear() {
		StopAll();
	}	
	
	public void StopAll() {
		for(int i = 0; i < max_audio_lines; i++) {
			if(audio_line[i] != null) {
				try { 
					audio_line[i].stop();
					audio_line[i].release();
				} catch (IllegalStateException e) {
				}
				audio_line[i] = null;
			}
		}
	}
	
	public void SetVolume(float p_vol) {
		volume = p_vol;
	}	
	
	/**
	 * Stops every slot with the matching id, not only the first one found.
	 */
	public void Stop(int p_id) {
		for(int i = 0; i < max_audio_lines; i++) {
			if(audio_line[i] != null && audio_line_id[i] == p_id) {
				try { 
					audio_line[i].stop();
					audio_line[i].release();
				} catch (IllegalStateException e) {
				}
				audio_line[i] = null;
			}
		}
	}
	
	public void Play(Context p_context, int p_id, String p_file_name, boolean p_loop) {
		// The index advances before use and wraps from 7 back to 0.
		current_audio_line++;
		if(current_audio_line >= max_audio_lines) 
			current_audio_line = 0;
		
		int l_desired_line = current_audio_line;	
		// At volume 0.01 or below nothing plays, but the slot index has still advanced.
		if(volume > 0.01f) { //only play if audible
			if(audio_line[l_desired_line] != null) {
				try { audio_line[l_desired_line].stop(); } catch (IllegalStateException e) {}
				audio_line[l_desired_line].release();
			}
	
			AssetFileDescriptor afd;
			try {
				afd = p_context.getAssets().openFd(p_file_name);
				audio_line_id[l_desired_line] = p_id;
				audio_line[l_desired_line] = new MediaPlayer();
			} catch (IOException e1) {
				// If the asset cannot be opened, no new player is created and nothing plays.
				return;
			}
						
			try {
				audio_line[l_desired_line].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// prepare() is synchronous, so the calling thread waits until the sound is ready
				// to start.
				audio_line[l_desired_line].prepare();
				audio_line[l_desired_line].setLooping(p_loop);
				audio_line[l_desired_line].setVolume(volume,volume);
				audio_line[l_desired_line].start();
			} catch (IllegalArgumentException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {	
			}
			// The descriptor is closed after setup, including when setup threw.
			try { afd.close(); } catch (IOException e) {}
		}
	}
}
