/*
 * Sends each message to logcat and also appends it, as a "[tag]message" line, to ml_log.txt in the
 * app's external files directory. The file is written only while a context set by setContext is
 * still reachable through its weak reference.
 */
package com.quariro.mobile.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class Logger {

	private static WeakReference<Context> contextRef = null;

	private static void appendToFile(String message) {

		// Without setContext, or once its context is collected, messages go to logcat only.
		Context context = contextRef == null ? null : contextRef.get();
		if ( context == null ) {
			return;
		}

		File logFile = new File(context.getExternalFilesDir(null) + "/ml_log.txt");

		if ( !logFile.exists() )
		{
			try
			{
				logFile.createNewFile();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}
		}
		try
		{
			// true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			try
			{
				buf.append(message);
				buf.newLine();
			}
			finally
			{
				buf.close();
			}
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

	public static void d(String tag, String message)
	{
		Log.d(tag, message);
		appendToFile("[" + tag + "]" + message);
	}

	public static void e(String tag, String message)
	{
		Log.e(tag, message);
		appendToFile("[" + tag + "]" + message);
	}

	public static void i(String tag, String message)
	{
		Log.i(tag, message);
		appendToFile("[" + tag + "]" + message);
	}

	public static void v(String tag, String message)
	{
		Log.v(tag, message);
		appendToFile("[" + tag + "]" + message);
	}

	public static void setContext(Context ctx) {
		// A weak reference lets the logger avoid keeping an Activity alive. The next line deletes
		// a log file kept under OCRDemo, and the "initialized" line is logged only when that
		// delete succeeds.
		contextRef = new WeakReference<>(ctx);

		File oldOcrLogFile = new File(ctx.getExternalFilesDir(null) + "/OCRDemo/OcrFileLog.txt");
		if(oldOcrLogFile.delete()){
			d("IZ", "Logger initialized.");
		}
	}
}
