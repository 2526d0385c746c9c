package com.selvavik.magicandkingship.game;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Becomes the default uncaught-exception handler: writes the stack trace to the crash file under
 * the SD card's tchgamedevice folder, then hands the exception on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public final static String CRASHFILE = "/tchgamedevice/crash.log";
	private static CrashHandler instance = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File file = new File(ToolUtils.getExternalStorageDirectory() + CRASHFILE);
		file.getParentFile().mkdirs();
		try (PrintWriter pw = new PrintWriter(new FileWriter(file, true))) {
			pw.println(new Date() + " " + thread.getName() + " " + GameActivity.VERSION);
			ex.printStackTrace(pw);
		} catch (Exception e) {
			Log.e("gamelog", "CrashHandler write e = " + e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
