package com.calrovia.ble.log.report;

import java.io.File;

/**
 * Names of the log files: "ble_<yyyyMMddHHmmss>_<index>.log".
 */
public final class LogFileUtils {
    static final String PREFIX = "ble_";
    static final String SUFFIX = ".log";

    private LogFileUtils() {
    }

    static String buildName(String timestamp, int index) {
        return PREFIX + timestamp + "_" + index + SUFFIX;
    }

    public static boolean isLogFileName(String name) {
        return name != null && name.matches("ble_\\d{14}_\\d+\\.log");
    }

    /**
     * The timestamp digits of a log file name as a number, or -1 for another name.
     */
    public static long parseTimestamp(String name) {
        if (!isLogFileName(name)) {
            return -1;
        }
        return Long.parseLong(name.substring(PREFIX.length(), PREFIX.length() + 14));
    }

    /**
     * The index of a log file name, or -1 for another name.
     */
    public static int parseIndex(String name) {
        if (!isLogFileName(name)) {
            return -1;
        }
        return Integer.parseInt(name.substring(PREFIX.length() + 15, name.length() - SUFFIX.length()));
    }

    public static boolean matchName(String name, String[] names) {
        if (name == null || names == null) {
            return false;
        }
        for (String n : names) {
            if (name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the log files in the folder of the given file, keeping the given file itself.
     */
    public static void clearLogs(File logFile) {
        if (logFile == null || logFile.getParentFile() == null) {
            return;
        }
        File[] files = logFile.getParentFile().listFiles(new LogFileNameFilter());
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.equals(logFile)) {
                f.delete();
            }
        }
    }
}
