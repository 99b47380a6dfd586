/*
 * Accepts files whose names LogFileUtils recognises as log file names, or whose names start with
 * "LSBLE-".
 */
package com.calrovia.ble.log.report;

import java.io.File;
import java.io.FileFilter;

class LogFileNameFilter implements  FileFilter
{
    @Override
    public boolean accept(File file)
    {
        boolean result = LogFileUtils.isLogFileName(file.getName());
        if (!result)
        {
            result = (file.getName().indexOf("LSBLE-") == 0);
        }
        return result;
    }
}
