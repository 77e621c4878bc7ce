/*
 * Static helpers that read app assets and raw resources through the Context stored by Init, so
 * Init must run before any other method. CopyFileToCache and MakeFileFromResource stream content
 * into files of the given name under the cache directory. They return the absolute path, or null
 * on failure. The other methods report a resource's size or load it into memory.
 */
package com.melnemex.crazycroco;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JNIHelpers {
	static Context context;
	
	public static void Init(Context p_context)
	{
		context = p_context;
	}	

	public static void CopyAssetsToCache()
	{
		try {
			// list("") names the entries at the asset root. An entry that can't be opened makes
			// CopyFileToCache return null, and the loop moves on.
			String[] l_files = context.getAssets().list("");
			for(int t = 0; t < l_files.length; t++)
			{
				CopyFileToCache(l_files[t]);
			}
			
		} catch (IOException e) {
			return;
		}
	}
	
	public static String CopyFileToCache(String p_asset_name)
	{
		String l_result_path = null;
		InputStream l_in;
		try {
			l_in = context.getAssets().open(p_asset_name);
			if(l_in == null)
			{
				return l_result_path;
			}
		}
		catch (IOException e)
		{
			return l_result_path;
		}
		
		// For example, asset "a.bin" is written to the cache directory's path plus "/a.bin", and
		// an existing file is overwritten rather than appended to.
		l_result_path = context.getCacheDir().getAbsolutePath() + "/" + p_asset_name;
		
        File l_cache_file = new File(l_result_path);
	    try
	    {
	    	BufferedOutputStream l_out = new BufferedOutputStream(new FileOutputStream(l_cache_file, false));	    	

		    byte[] l_buf = new byte[32768];
		    try
		    {
				while(true)
				{
					int l_num_read;
					l_num_read = l_in.read(l_buf);				
					
					// Copying stops at the first read that returns 0 or -1 bytes; only then is the
					// output closed, which flushes the buffer.
					if(l_num_read > 0)
					{
						l_out.write(l_buf, 0, l_num_read);
					}
					else
					{
						l_out.close();
						break;
					}
				}			
			} catch (IOException e) 
			{
				try { l_out.close(); } catch (IOException e2) {}
				// A failed copy returns null, although a partial file may remain in the cache.
				l_result_path = null;
			}
	    }
	    catch (FileNotFoundException e)
	    {
	    	l_result_path = null;
	    }

		try
		{
			l_in.close();
		}
		catch (IOException e)
		{}		
		return l_result_path;
	}
	
	public static int GetResourceFileSize(int p_id)
	{
		int l_size = 0;		
		if(p_id != 0)
		{
			InputStream l_in_stream = context.getResources().openRawResource(p_id);
			if(l_in_stream != null)
			{
				try {
					// The size is whatever available() reports. It is 0 for resource id 0 or after
					// a read error.
					l_size = l_in_stream.available();
					l_in_stream.close();
				} catch (IOException e) {
					l_size = 0;
				}
			}
		}
		return l_size;
	}
			
	/**
	 * Performs the same copy as CopyFileToCache, but from a raw resource id; id 0 returns null
	 * without touching the cache.
	 */
	public static String MakeFileFromResource(int p_res_id, String p_res_name)
	{
		String l_result_path = null;		
		if(p_res_id != 0)
		{
			InputStream l_in = context.getResources().openRawResource(p_res_id);
			if(l_in == null)
			{
				return l_result_path;
			}
			
			l_result_path = context.getCacheDir().getAbsolutePath() + "/" + p_res_name;
			
	        File l_cache_file = new File(l_result_path);
		    try
		    {
		    	BufferedOutputStream l_out = new BufferedOutputStream(new FileOutputStream(l_cache_file, false));	    	

			    byte[] l_buf = new byte[32768];
			    try
			    {
					while(true)
					{
						int l_num_read;
						l_num_read = l_in.read(l_buf);				
						
						if(l_num_read > 0)
						{
							l_out.write(l_buf, 0, l_num_read);
						}
						else
						{
							l_out.close();
							break;
						}
					}			
				} catch (IOException e) 
				{
					try { l_out.close(); } catch (IOException e2) {}
					l_result_path = null;
				}
		    }
		    catch (FileNotFoundException e)
		    {
		    	l_result_path = null;
		    }

			try
			{
				l_in.close();
			}
			catch (IOException e)
			{}		
		}
		return l_result_path;		
	}
	
	public static byte[] LoadResourceAsBytes(int p_res_id)
	{
		byte[] l_bytes = null;
		// Resource id 0 gives null, as in MakeFileFromResource.
		InputStream l_in = (p_res_id != 0) ? context.getResources().openRawResource(p_res_id) : null;
		if(l_in != null)
		{
			try {
				// The buffer is sized from available() and filled in a single read; a shorter read
				// discards it and returns null.
				int l_len = l_in.available();
				l_bytes = new byte[l_len];
				if(l_in.read(l_bytes, 0, l_len) != l_len)
				{
					l_bytes = null;
				}
				l_in.close();
			} catch (IOException e) {
			}
		}
		return l_bytes;
	}

};
