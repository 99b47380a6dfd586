package com.calrovia.ble.log.report;

import java.io.File;
import java.util.Comparator;

class LogFileComparator implements Comparator
{
    /**
     * Sorts by the timestamp parsed from the name, then by the parsed index. Files with the same
     * timestamp and index compare as equal.
     */
    public int compareFiles(File file1, File file2)
    {
        long result1 = LogFileUtils.parseTimestamp(file1.getName());
        long result2 = LogFileUtils.parseTimestamp(file2.getName());
        if (result1 == result2)
        {
            int index1 = LogFileUtils.parseIndex(file1.getName());
            int index2 = LogFileUtils.parseIndex(file2.getName());
            if (index1 == index2)
                return 0;
            if (index1 < index2)
                return -1;
        }
        else if (result1 <= result2)
        {
            return -1;
        }
        return 1;
    }

    @Override
    public int compare(Object o, Object o1)
    {
        // This is a raw Comparator, so both arguments must be File objects or the cast throws
        // ClassCastException.
        return compareFiles((File) o, (File) o1);
    }
}
