/*
 * Drives the app's use of the BLE SDK as a single shared instance. A search restarts the scan
 * manager and reports only the advertisements whose device type is in the caller's list. Devices
 * added for measuring are kept by the config manager. Starting the receive service builds one
 * PedometerProtocol worker per new MAC and connects it in sync mode. Every worker reports through
 * one shared listener, which passes connect states and parsed data to the current
 * ReceiveDataCallback. Stopping disconnects each worker and drops the callback, so initialize must
 * run before the service starts.
 */
package com.calrovia.ble;

import android.content.Context;

import com.calrovia.ble.bean.BleScanResults;
import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.ScanMode;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.connect.scale.BleConfigManager;
import com.calrovia.ble.connect.scale.PedometerProtocol;
import com.calrovia.ble.core.BleConfig;
import com.calrovia.ble.core.worker.DeviceWorker;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.push.DeviceConfigManager;
import com.calrovia.ble.scan.ScanCallback;
import com.calrovia.ble.scan.ScanManager;
import com.calrovia.ble.sync.ProtocolQueueFactory;
import com.calrovia.ble.util.BleUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * The app's entry to the SDK: search for devices, add the ones to measure with, give the user info
 * of a pedometer, and run the data receive service, which connects each added device and reports
 * its connect state and measured data.
 */
public class LsBleManager {
    /**
     * Created lazily by getInstance; the synchronized getter keeps two threads from each making
     * one.
     */
    private static LsBleManager instance;
    private Context context;
    /**
     * Running workers keyed by MAC address; the key lets a repeated start skip devices that are
     * already connected.
     */
    private final Map<String, PedometerProtocol> workers = new LinkedHashMap<String, PedometerProtocol>();
    private ReceiveDataCallback receiveCallback;

    /**
     * One listener for all workers; it reads receiveCallback on every event, so events after
     * stopDataReceiveService reach no one.
     */
    private final ConnectionListener workerListener = new ConnectionListener() {
        @Override
        public void onConnectStateChanged(String macAddress, DeviceConnectState state, DeviceWorker worker) {
            // The field is copied to a local first, so a stop that clears it between the null
            // check and the call cannot cause a NullPointerException.
            ReceiveDataCallback callback = receiveCallback;
            if (callback != null) {
                callback.onDeviceConnectStateChange(state, BleUtils.formatMacAddress(macAddress));
            }
        }

        @Override
        public void onDataReceived(LsDeviceInfo device, String hexBody, PacketProfile profile) {
            ReceiveDataCallback callback = receiveCallback;
            // Data is dropped without parsing when no callback is set.
            if (callback == null) {
                return;
            }
            HandlerMessage message = new HandlerMessage();
            message.setLsDevice(device);
            message.setData(hexBody);
            // The profile picks the parser; the hex body travels in a HandlerMessage together with
            // its device, as the parsers take it.
            Object data = BleUtils.parseMessage(profile, message);
            callback.onReceivePedometerMeasureData(data, profile, device.getMacAddress());
        }
    };

    private LsBleManager() {
    }

    public static synchronized LsBleManager getInstance() {
        if (instance == null) {
            instance = new LsBleManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context) {
        // The application context is kept, not the caller's, so the singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext();
        // The config, action log and push config singletons all get the same context before any
        // scan or connection uses them.
        BleConfig.getInstance().init(this.context);
        ActionLogStore.getInstance().init(this.context);
        DeviceConfigManager.getInstance().init(this.context);
    }

    /**
     * Reports each advertising device of the given types; BroadcastType.ALL takes every
     * advertisement.
     */
    public void searchLsDevice(final SearchCallback callback, final List<DeviceType> deviceTypes, BroadcastType broadcastType) {
        // Any running scan is stopped first, so only the newest search callback gets results.
        ScanManager.getInstance().stopScan();
        ScanManager.getInstance().startScan(ScanMode.SEARCH_DEVICE, new ScanCallback() {
            @Override
            public void onScanResult(BleScanResults results) {
                // Results without an address or an advertisement record cannot be turned into a
                // device and are skipped.
                if (results.getAddress() == null || results.getScanRecord() == null) {
                    return;
                }
                LsDeviceInfo info = toDeviceInfo(results);
                // Types are matched by comparing their value text with the device's type, e.g.
                // "04" for a pedometer; the first match reports the device once, and a device of
                // an unlisted type is never reported.
                for (DeviceType type : deviceTypes) {
                    if (type.getValue().equals(info.getDeviceType())) {
                        callback.onSearchResults(info);
                        return;
                    }
                }
            }
        });
    }

    /**
     * The name in the advertisement wins and the scan's name is only the fallback; protocol and
     * type are derived from that name and the advertised service UUIDs, and the broadcast id needs
     * the protocol and the formatted address, so it comes last.
     */
    private static LsDeviceInfo toDeviceInfo(BleScanResults results) {
        byte[] record = results.getScanRecord();
        List services = BleUtils.parseServiceUuids(record);
        String name = BleUtils.getDeviceName(record);
        if (name == null || name.length() == 0) {
            name = results.getName();
        }
        String address = BleUtils.formatMacAddress(results.getAddress());
        String protocol = BleUtils.resolveProtocolName(name, services);
        LsDeviceInfo info = new LsDeviceInfo();
        info.setMacAddress(address);
        info.setDeviceName(name);
        info.setProtocolType(protocol);
        info.setDeviceType(BleUtils.resolveDeviceType(name, services));
        info.setBroadcastID(BleUtils.getBroadcastId(record, protocol, address));
        return info;
    }

    public void stopSearch() {
        ScanManager.getInstance().stopScan();
    }

    public void addMeasureDevice(LsDeviceInfo deviceInfo) {
        // Only records the device; connecting waits for startDataReceiveService.
        BleConfigManager.getInstance().addDevice(deviceInfo);
    }

    public void setPedometerUserInfo(PedometerUserInfo userInfo) {
        // Stored under the MAC that the user info itself carries, so it must match the added
        // device's formatted address.
        DeviceConfigManager.getInstance().setPedometerUserInfo(userInfo.getMacAddress(), userInfo);
    }

    /**
     * Connects each device added for measuring and runs its sync flow.
     */
    public synchronized void startDataReceiveService(ReceiveDataCallback callback) {
        // Replaces any earlier callback, so a second start redirects the events of workers that
        // are already running.
        this.receiveCallback = callback;
        for (LsDeviceInfo device : BleConfigManager.getInstance().getMeasureDevices()) {
            String mac = device.getMacAddress();
            // A MAC that already has a worker is not connected a second time.
            if (workers.containsKey(mac)) {
                continue;
            }
            Queue queue = ProtocolQueueFactory.getSyncQueue(device);
            // Without a sync queue the device cannot be synced; it is logged and skipped, and a
            // later start tries it again.
            if (queue == null) {
                BleLog.log(this, "failed to sync device, unknown protocol >> " + device.getProtocolType(), 1);
                continue;
            }
            // The listener and the map entry are set before connect, so the worker's first state
            // change already finds its callback and its place in the map.
            PedometerProtocol worker = new PedometerProtocol(mac, device, context);
            worker.setCallback(workerListener);
            workers.put(mac, worker);
            DeviceConfigManager.getInstance().addConnection(mac, worker);
            worker.connect(mac, queue, OperatingMode.SYNC_DATA);
        }
    }

    public synchronized void stopDataReceiveService() {
        // The workers are copied, then the map is cleared, and only then are they disconnected, so
        // the map is already empty when disconnect runs.
        List<PedometerProtocol> running = new ArrayList<PedometerProtocol>(workers.values());
        workers.clear();
        for (PedometerProtocol worker : running) {
            DeviceConfigManager.getInstance().removeConnection(worker.getAddress());
            worker.disconnect();
        }
        // Cleared last, so the state changes raised by the disconnects above can still reach the
        // caller.
        receiveCallback = null;
    }
}
