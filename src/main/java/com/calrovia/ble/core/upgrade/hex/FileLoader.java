package com.calrovia.ble.core.upgrade.hex;

import com.calrovia.ble.log.BleLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an Intel HEX firmware file on a thread of its own: the data records, in file order, make
 * the image, which is cut into frames of one gatt write (20 bytes) each. The first frame is also
 * handed on as the image header.
 */
public class FileLoader {
    static final int FRAME_SIZE = 20;
    private FileWriteCallback callback;

    public FileLoader(FileWriteCallback callback) {
        this.callback = callback;
    }

    public void load(final File file, final String macAddress) {
        new Thread("FileLoader-" + macAddress) {
            @Override
            public void run() {
                byte[] image = read(file);
                List<byte[]> frames = null;
                byte[] header = null;
                if (image != null && image.length > 0) {
                    frames = new ArrayList<byte[]>();
                    for (int i = 0; i < image.length; i += FRAME_SIZE) {
                        frames.add(Arrays.copyOfRange(image, i, Math.min(image.length, i + FRAME_SIZE)));
                    }
                    header = frames.get(0);
                }
                FileWriteCallback target = callback;
                if (target != null) {
                    target.onHexParsed(image == null ? 0 : image.length, frames, frames == null ? 0 : frames.size(), header);
                }
            }
        }.start();
    }

    /**
     * The data bytes of the file's records up to the end-of-file record; null when a line is not
     * a record or its checksum is wrong.
     */
    static byte[] read(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) {
                    continue;
                }
                if (line.charAt(0) != ':' || line.length() < 11) {
                    return null;
                }
                int length = Integer.parseInt(line.substring(1, 3), 16);
                byte[] record = new byte[length + 5];
                int sum = 0;
                for (int i = 0; i < record.length; i++) {
                    record[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
                    sum += record[i] & 0xFF;
                }
                if ((sum & 0xFF) != 0) {
                    return null;
                }
                int type = record[3] & 0xFF;
                if (type == 0) {
                    out.write(record, 4, length);
                } else if (type == 1) {
                    break;
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            BleLog.log(null, "failed to read hex file," + e, 1);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // nothing left to do
                }
            }
        }
    }

    public void release() {
        callback = null;
    }
}
