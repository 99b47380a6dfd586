package com.calrovia.ble.core.upgrade.hex;

import java.util.List;

/**
 * Receives the firmware image that a FileLoader read, cut into the frames that are written to
 * the device; an unreadable file gives a null frame list.
 */
public interface FileWriteCallback {

    void onHexParsed(int imageSize, List<byte[]> frames, int frameCount, byte[] imageHeader);
}
