/*
 * Plain holder for a log-file operation's outcome: a success flag, the files involved and an
 * output file.
 */
package com.calrovia.ble.log.report;

import java.io.File;

public class LogFileResult
{
    /**  执行结果 */
    public boolean success;
    public File[] files;
    public File outputFile;

    public LogFileResult(boolean success, File[] files, File outputFile)
    {
        this.success = success;
        this.files = files;
        this.outputFile = outputFile;
    }

}
