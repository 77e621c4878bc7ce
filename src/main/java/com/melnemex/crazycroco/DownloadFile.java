/*
 * Downloads one URL into memory on an AsyncTask and lets other threads poll its progress. Execute
 * posts the task's creation to the UI thread, and doInBackground streams the body into
 * output_stream. DownloadState, ExpectedSize and Array read the results under the task's monitor,
 * which is the same lock the task takes on this.
 */
package com.melnemex.crazycroco;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFile
{
	class DownloadFileTask extends AsyncTask<String, Integer, String> 
	{	
		public ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
		/**
		 * 0 while pending, 1 once the whole body has been read, -1 after any exception.
		 */
		public int download_state = 0;
		public int expected_size = 0;
		
		@Override
	    protected String doInBackground(String... sUrl) 
		{
			InputStream input = null;
			try
			{	
				URL url = new URL(sUrl[0]);
				URLConnection connection = url.openConnection();			
				connection.connect();
				synchronized (this)
				{
					// getContentLength() gives -1 when the server sends no length.
					expected_size = connection.getContentLength();
				}
				input = new BufferedInputStream(url.openStream());
				byte data[] = new byte[32768];				                			
				while(true)
				{
					int count = input.read(data);
					if(count == -1)
					{
						break;
					}
					else
					{
						// Each read appends up to 32768 bytes, so the whole body is held in
						// memory.
						output_stream.write(data, 0, count);
					}
				}			
				output_stream.flush();
				output_stream.close();
				input.close();
				synchronized (this)
				{
					download_state = 1;
				}			
			}
			catch (Exception e)
			{
				try { if(input != null) input.close(); } catch (Exception e2) {}
				synchronized (this)
				{
					download_state = -1;
				}			
			}
			return null;
	    }
	}
	
	DownloadFileTask task;
	String url;
	
	public DownloadFile(String p_url)
	{
		url = p_url;
	}
	
	public void Execute(Activity p_context)
	{
		p_context.runOnUiThread(new Runnable()
		{				
			public void run()
			{						
				task = new DownloadFileTask();
				task.execute(url);
			}
		});
	}
	
	public void Cancel(Activity p_context)
	{
		p_context.runOnUiThread(new Runnable()
		{				
			public void run()
			{						
				if(task != null)
				{
					task.cancel(true);
				}				
			}
		});		
	}
	
	public int DownloadState()
	{
		int l_retval = 0;
		// The task exists only after the posted runnable has run, so a poll right after Execute
		// still reports 0.
		if(task != null)
		{
			synchronized (task)
			{			
				l_retval = task.download_state;
			}
		}
		return l_retval;
	}
	
	public int ExpectedSize()
	{
		int l_retval = 0;
		if(task != null)
		{
			synchronized (task)
			{			
				l_retval = task.expected_size;
			}
		}
		return l_retval;
	}
	
	byte[] Array()
	{
		byte[] l_array = null;		
		if(task != null)
		{
			synchronized (task)
			{			
				// toByteArray returns a copy of whatever has been written so far.
				l_array = task.output_stream.toByteArray();
			}
		}
		return l_array;
	}
}
