/*
 * Stand-in for the game's native engine, libgl2jni: only the natives that Java calls. It renders
 * nothing; each call writes one line with its arguments to stderr, and appends the same line to
 * the file that GL2JNI_LOG names, when it is set, so that a run can read what the engine got.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void Say(const char *p_line)
{
	const char *l_path = getenv("GL2JNI_LOG");
	fprintf(stderr, "gl2jni: %s\n", p_line);
	if(l_path != NULL)
	{
		FILE *l_log = fopen(l_path, "a");
		if(l_log != NULL)
		{
			fprintf(l_log, "%s\n", p_line);
			fclose(l_log);
		}
	}
}

JNIEXPORT void JNICALL Java_com_melnemex_crazycroco_GL2JNILib_SurfaceChange(JNIEnv *p_env, jclass p_class, jint p_width, jint p_height)
{
	char l_line[64];
	snprintf(l_line, sizeof(l_line), "SurfaceChange %d %d", p_width, p_height);
	Say(l_line);
}

JNIEXPORT void JNICALL Java_com_melnemex_crazycroco_GL2JNILib_Render(JNIEnv *p_env, jclass p_class)
{
	Say("Render");
}

JNIEXPORT void JNICALL Java_com_melnemex_crazycroco_GL2JNILib_QueueInput(JNIEnv *p_env, jclass p_class, jint p_action, jint p_x, jint p_y, jint p_ptr_id, jfloat p_event_time)
{
	char l_line[96];
	snprintf(l_line, sizeof(l_line), "QueueInput %d %d %d %d %.0f", p_action, p_x, p_y, p_ptr_id, p_event_time);
	Say(l_line);
}

JNIEXPORT void JNICALL Java_com_melnemex_crazycroco_GL2JNILib_Sleep(JNIEnv *p_env, jclass p_class, jint p_reason)
{
	char l_line[32];
	snprintf(l_line, sizeof(l_line), "Sleep %d", p_reason);
	Say(l_line);
}
