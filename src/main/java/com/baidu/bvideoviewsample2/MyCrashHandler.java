package com.baidu.bvideoviewsample2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the time and stack trace of an uncaught exception to a crash report in the app's files
 * folder, then hands the exception on to the handler that was in place before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// a second init must not make this handler its own predecessor
		if (current != this) {
			mDefaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash-" + time + ".log")));
			pw.println(time + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e("MyCrashHandler", "cannot write the crash report", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
