package com.dortano.utils;

/**
 * Logs through System.out, the lines that LogcatHelper copies into its file.
 */
public class LogUtil {
    public static void log(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }
}
