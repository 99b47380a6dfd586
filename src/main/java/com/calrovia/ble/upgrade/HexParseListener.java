/*
 * Hands the result of parsing a firmware hex image to the upgrade session. A null or empty frame
 * list fails the upgrade and cancels the connection. Otherwise the frames, image size and frame
 * count are stored on the session. If the session is already waiting at the image-size step, that
 * step is run again.
 */
package com.calrovia.ble.upgrade;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.core.upgrade.hex.FileWriteCallback;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.command.OperatingDirective;

import java.util.List;

class HexParseListener implements FileWriteCallback {

	final FirmwareUpgrader session;

	HexParseListener(FirmwareUpgrader worker) {
		this.session = worker;
	}

	@Override
	public void onHexParsed(int imageSize, List<byte[]> valueSet, int frameCount,
			byte[] imageHeader) {

		if (valueSet == null || valueSet.size() == 0) {
			BleLog.log(this, "Error,failed to parse the hex file...", 3);
			session.notifyStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 2);
			session.handleDisconnect(DisconnectStatus.CANCEL);
			return;
		}
		BleLog.log(this, "Upgrade Process >> Success to parse the hex file,size=" + imageSize + "; packetCount=" + frameCount, 3);

		session.pendingFrames = valueSet;
		session.imageSize = imageSize;
		session.frameCount = frameCount;
		// The step is re-run only when the session is already at the image-size write, so it now
		// uses the frames stored above.
		if (session.currentStep == OperatingDirective.WRITE_IMAGE_SIZE_COMMAND) {
			session.handleStep(session.currentStep);
		}
	}

}
