/*
 * Copies this process's log output to a file on a background thread. getInstance lazily builds one
 * shared helper. The helper picks a log directory on external storage when it is mounted, or in
 * the app's files directory otherwise, creates that directory, and records the process id. start
 * launches a LogDumper thread that runs a logcat command, reads its output line by line and writes
 * timestamped lines to a log file. stop clears the thread's flag so its loop ends. The directory
 * is held in a static field that all dumpers read.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogcatHelper {
	private static LogcatHelper instance;
	private static String logDirectory;
	private LogDumper logDumper = null;
	private int pid;


	private LogcatHelper(Context context) {
		init(context);
		pid = android.os.Process.myPid();
	}

	public void init(Context context) {
		// The directory is chosen again on every init call, and mkdirs creates any missing parent
		// folders too.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ExampleCo";
		} else {
			logDirectory = context.getFilesDir().getAbsolutePath() + File.separator + "miniGPS";
		}

		File file = new File(logDirectory);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static LogcatHelper getInstance(Context context) {
		// Only the Context passed on the first call is used; later arguments are ignored.
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	/**
	 * Calling start while the thread is still running does nothing. A finished thread is
	 * replaced by a new one.
	 */
	public void start() {
		if (logDumper == null || !logDumper.isAlive()) {
			logDumper = new LogDumper(String.valueOf(pid), logDirectory);
			logDumper.start();
		}
	}

	public void stop() {
		if (logDumper != null) {
			// This only clears the flag, and the thread exits after its current readLine returns.
			// Dropping the reference lets a later start create a fresh dumper even while the old
			// one is still finishing.
			logDumper.stopLogs();
			logDumper = null;
		}
	}

	private class LogDumper extends Thread {
		private String pid;
		private Process logcatProcess;
		private BufferedReader reader = null;
		/**
		 * Marked volatile so that the value written by stopLogs from another thread is seen by the
		 * reading loop.
		 */
		private volatile boolean running = true;
		String command = null;
		private FileOutputStream out = null;

		public LogDumper(String processTag, String logDirectory) {
			this.pid = processTag;
			try {
				// Opens in overwrite mode, so each start empties the log. On failure out stays null
				// and lines are dropped.
				out = new FileOutputStream(new File(logDirectory, "ExampleCo.log"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			command = "logcat *:e *:i | grep \"(" + this.pid + ")\"";
		}

		public void stopLogs() {
			running = false;
		}

		@Override
		public void run() {
			try {
				logcatProcess = Runtime.getRuntime().exec(command);
				reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()),
						1024);
				String line;
				// running is tested before each read and again after it. A stop that arrives while
				// readLine blocks therefore takes effect once that line returns, and a null line
				// means the logcat stream ended.
				while (running && (line = reader.readLine()) != null) {
					if (!running) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}

					Calendar calendar = Calendar.getInstance();

					// Date's deprecated constructor counts years from 1900 and months from 0,
					// matching Calendar.MONTH, hence the subtraction. No seconds are passed, so
					// timestamps always print 00 seconds.
					int year = calendar.get(Calendar.YEAR) - 1900;
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					Date date = new Date(year, month, day, hour, minute);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateStr = dateFormat.format(date);

					// A line is written only if it contains both the pid string and System.out,
					// and it is prefixed by the timestamp and two spaces.
					if (out != null & line.contains(pid) & line.contains("System.out")) {
						out.write((dateStr + "  " + line + "\n").getBytes());
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Cleanup runs whether the loop ended through stop, end of stream or an
				// IOException. The logcat process is destroyed first, then the reader and the file
				// stream are closed.
				if (logcatProcess != null) {
					logcatProcess.destroy();
					logcatProcess = null;
				}

				if (reader != null) {
					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}
			}
		}
	}
}
