/*
 * Keeps the action log on disk without blocking callers: the constructor picks the storage folder
 * and the first file name, then starts a HandlerThread whose LogMessageHandler receives each
 * record. recordEvent only posts messages to that handler, so the file work runs on the recorder's
 * own thread in the order the messages were sent. The package-private fields and methods are the
 * state and file operations open to other classes of this package, such as that handler.
 */
package com.calrovia.ble.log.report;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.util.BleUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the action log to files under the app's storage, on a thread of its own
 * (LogMessageHandler). A file that grows past MAX_FILE_SIZE is replaced by a new one.
 */
public class BleLogRecorder {
    /**
     * 512 * 1024 = 524288 bytes; isFull is true only once the file is strictly longer than this.
     */
    static final long MAX_FILE_SIZE = 512 * 1024;

    final Context context;
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    final FileSizeChecker fileSizeChecker = new FileSizeChecker();
    File logFile;
    /**
     * The file whose last append or re-create failed; flush clears it once the file can be created
     * again.
     */
    File pendingFile;
    boolean sessionStarted;
    boolean serviceStopped;
    long startTime;
    private final File folder;
    /**
     * Incremented for every new file, so two files made within the same second still get distinct
     * names, such as index 0 and then 1.
     */
    private int fileIndex;
    private final LogMessageHandler handler;

    public BleLogRecorder(Context context) {
        this.context = context;
        this.folder = new File(BleUtils.ensureStorageDir(context, "LSBLE"));
        // Only the name is chosen here; FileWriter in append mode creates the file on its first
        // write.
        this.logFile = newLogFile();
        HandlerThread thread = new HandlerThread("BleLogRecorder");
        thread.start();
        // getLooper waits until the started thread has prepared its looper, and returns null if
        // the thread was never started, so start() must come first.
        this.handler = new LogMessageHandler(this, thread.getLooper());
    }

    private File newLogFile() {
        // A 14-digit stamp to the second, the form LogFileUtils.isLogFileName expects.
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new File(folder, LogFileUtils.buildName(stamp, fileIndex++));
    }

    /**
     * Queues one event for the log file (LogMessageHandler action 8), then a size check (action 2).
     */
    public void recordEvent(BleActionEventType eventType, boolean success, String sourceData, String dataType) {
        Message msg = handler.obtainMessage();
        msg.arg1 = 8;
        msg.obj = eventType;
        Bundle data = new Bundle();
        data.putBoolean("isSuccess", success);
        data.putString("sourceData", sourceData);
        data.putString("dataType", dataType);
        msg.setData(data);
        handler.sendMessage(msg);
        // Sent after the event on the same looper, so the size check runs after that line was
        // handled.
        Message check = handler.obtainMessage();
        check.arg1 = 2;
        handler.sendMessage(check);
    }

    void writeLog(File file, String line) {
        if (file == null || line == null) {
            return;
        }
        // The true flag appends; try-with-resources closes the writer even if a write throws. Each
        // line ends with CRLF.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
            writer.write("\r\n");
        } catch (IOException e) {
            pendingFile = file;
        }
    }

    /**
     * Makes sure a file that failed to be written to exists again, so later lines reach it.
     */
    void flush(File file) {
        if (file == null) {
            return;
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // createNewFile returns false without throwing when the file already exists, so
            // pendingFile is cleared in that case too.
            file.createNewFile();
            pendingFile = null;
        } catch (IOException e) {
            pendingFile = file;
        }
    }

    void rotateLogFile() {
        // The next index is used, so the new name differs from the old one even within the same
        // second.
        logFile = newLogFile();
        sessionStarted = false;
    }

    class FileSizeChecker {
        boolean isFull() {
            // File.length() is 0 for a missing file, so a file not yet created never counts as
            // full.
            return logFile != null && logFile.length() > MAX_FILE_SIZE;
        }
    }
}
