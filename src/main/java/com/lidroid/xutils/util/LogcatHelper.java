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

/**
 * Copies this process's logcat lines that contain "System.out" into a file, each with a timestamp.
 */
public class LogcatHelper {
	private static LogcatHelper a;
	private static String b;
	private a c = null;
	private int d;


	private LogcatHelper(Context context) {
		init(context);
		d = android.os.Process.myPid();
	}

	/**
	 * Uses external storage when mounted, else the app's files directory, and creates it if
	 * absent.
	 */
	public void init(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			b = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ExampleCo";
		} else {
			b = context.getFilesDir().getAbsolutePath() + File.separator + "miniGPS";
		}

		File file = new File(b);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Lazy and unsynchronized. The first caller's context picks the directory and later contexts
	 * are ignored.
	 */
	public static LogcatHelper getInstance(Context context) {
		if (a == null) {
			a = new LogcatHelper(context);
		}
		return a;
	}

	/**
	 * Calling start while the thread is still running does nothing. A finished thread is
	 * replaced by a new one.
	 */
	public void start() {
		if (c == null || !c.isAlive()) {
			c = new a(String.valueOf(d), b);
			c.start();
		}
	}

	/**
	 * Only clears a flag. The thread ends once its blocked readLine returns.
	 */
	public void stop() {
		if (c != null) {
			c.a();
			c = null;
		}
	}

	private class a extends Thread {
		private String f;
		private Process c;
		private BufferedReader d = null;
		private volatile boolean e = true;
		String a = null;
		private FileOutputStream g = null;

		public a(String processTag, String logDirectory) {
			this.f = processTag;
			try {
				// Opens in overwrite mode, so each start empties the log. On failure g stays null
				// and lines are dropped.
				g = new FileOutputStream(new File(logDirectory, "ExampleCo.log"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			a = "logcat *:e *:i | grep \"(" + this.f + ")\"";
		}

		public void a() {
			e = false;
		}

		@Override
		public void run() {
			try {
				c = Runtime.getRuntime().exec(a);
				d = new BufferedReader(new InputStreamReader(c.getInputStream()),
						1024);
				String line;
				while (e && (line = d.readLine()) != null) {
					if (!e) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}

					Calendar calendar = Calendar.getInstance();

					// The Date constructor counts years from 1900 and months from 0, as Calendar
					// does. Seconds are not passed, so every time ends in :00.
					int year = calendar.get(Calendar.YEAR) - 1900;
					int month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					Date date = new Date(year, month, day, hour, minute);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dateStr = dateFormat.format(date);

					if (g != null & line.contains(f) & line.contains("System.out")) {
						g.write((dateStr + "  " + line + "\n").getBytes());
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.destroy();
					c = null;
				}

				if (d != null) {
					try {
						d.close();
						d = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (g != null) {
					try {
						g.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					g = null;
				}
			}
		}
	}
}
