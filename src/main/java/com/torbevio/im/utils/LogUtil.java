/*
 * Logs to logcat, and through logFile also to im.log in the app's files directory once
 * IMChatManager holds a context.
 */
package com.torbevio.im.utils;

import android.content.Context;
import android.util.Log;

import com.torbevio.im.IMChatManager;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * IM日志：logcat，logFile另写入应用目录下的 im.log（超过1M时重写）
 */
public class LogUtil {

	private static final String LOG_FILE = "im.log";
	private static final long MAX_FILE_SIZE = 1024 * 1024;

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text null.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Synchronized so lines from concurrent callers don't interleave in the file.
	 */
	public static synchronized void logFile(String tag, String msg) {
		Context context = IMChatManager.getInstance().getContext();
		if (context == null) {
			return;
		}
		File file = new File(context.getFilesDir(), LOG_FILE);
		String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
		// Appends only while the file is under 1,048,576 bytes; at that size the file is truncated
		// and this line starts it afresh.
		try (FileWriter writer = new FileWriter(file, file.length() < MAX_FILE_SIZE)) {
			writer.write(time + " " + tag + ": " + msg + "\n");
		} catch (Exception e) {
			Log.e(tag, "write log file failed:" + e.getMessage());
		}
	}
}
