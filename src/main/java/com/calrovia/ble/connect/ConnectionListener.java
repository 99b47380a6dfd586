/*
 * Defines the callbacks a device worker uses to report connection state, service availability,
 * payloads, requests for user settings, pairing, user lists, release and firmware-upgrade steps.
 * Every method has an empty body, so a subclass overrides only the events it handles and silently
 * ignores the rest.
 */
package com.calrovia.ble.connect;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.constant.CallerServiceState;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedResultsStatus;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.core.worker.DeviceWorker;

import java.util.List;

/**
 * What a device worker reports to its owner. Every method does nothing unless overridden.
 */
public abstract class ConnectionListener {

    public void onConnectStateChanged(String macAddress, DeviceConnectState state, DeviceWorker worker) {
    }

    public void onServiceStateChanged(String macAddress, CallerServiceState state) {
    }

    /**
     * A payload of the device (hex, command byte first) and its profile.
     */
    public void onDataReceived(LsDeviceInfo device, String hexBody, PacketProfile profile) {
    }

    public void onUserInfoRequest(String macAddress, String deviceId, String memberId, ProductUserInfoType type) {
    }

    public void onPairResults(LsDeviceInfo device, PairedResultsStatus status) {
    }

    public void onDeviceUserList(String macAddress, List<DeviceUserInfo> users) {
    }

    public void onConnectionReleased(String macAddress, DeviceWorker worker) {
    }

    public void onUpgradeStatus(DeviceWorker worker, String macAddress, DeviceUpgradeStatus status, int value) {
    }

    /**
     * Carries raw counts rather than a percentage: with frameCount 200 and frameNumber 50,
     * progress is 50 / 200 = 25 percent.
     */
    public void onUpgradeProgress(String macAddress, int fileSize, int frameCount, int frameNumber) {
    }

    /**
     * Because the default body is empty, an owner that does not override this method starts no
     * scan when a worker asks for one.
     */
    public void startUpgradeScan(String macAddress) {
    }
}
