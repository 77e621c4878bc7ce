package com.melnemex.crazycroco;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the lines that the engine stand-in (stubs/gl2jni.c) appends to the file GL2JNI_LOG names.
 */
class EngineLog
{
	/**
	 * GL2JNI_LOG must be set; otherwise new File(null) throws and every test class that uses this
	 * class fails.
	 */
	static final File file = new File(System.getenv("GL2JNI_LOG"));

	static void Clear() throws IOException
	{
		Files.write(file.toPath(), new byte[0]);
	}

	static List<String> Lines() throws IOException
	{
		// A log file that does not exist yet reads as no lines.
		return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
	}

	/**
	 * Waits up to five seconds for p_line, then gives every line so far.
	 */
	static List<String> Await(String p_line) throws Exception
	{
		// At most 500 × 10 ms = 5 s.
		for(int t = 0; t < 500 && !Lines().contains(p_line); t++)
		{
			Thread.sleep(10);
		}
		return Lines();
	}
}
