/*
 * Accepts a file when LogFileUtils.matchName matches its name against the name list given at
 * construction.
 */
package com.calrovia.ble.log.report;

import java.io.File;
import java.io.FileFilter;

class NameMatchFilter implements FileFilter
{
    private final String[] names;

    NameMatchFilter(String[] names)
    {
        this.names = names;
    }

    @Override
    public boolean accept(File file)
    {
        return LogFileUtils.matchName(file.getName(), names);
    }
}
