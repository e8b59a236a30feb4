package com.jalnefen.smcipmitool;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the stack trace of an uncaught exception to a file in the given folder, then hands the
 * exception on to the handler that was installed before.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler mDefaultHandler;
	private final String mLocalPath;

	public CustomizedExceptionHandler(String localPath) {
		mLocalPath = localPath;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));

		String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".stacktrace";
		File dir = new File(mLocalPath);
		if (dir.exists() || dir.mkdirs()) {
			try (FileWriter writer = new FileWriter(new File(dir, fileName))) {
				writer.write(stackTrace.toString());
			} catch (Exception ignored) {
			}
		}

		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(t, e);
		}
	}
}
