package com.calrovia.ble.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.GattServiceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.core.BleConfig;
import com.calrovia.ble.core.worker.DeviceWorker;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ProtocolMessage;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.command.ResponseType;
import com.calrovia.ble.util.BleUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * A handler used to subscribe the processing of ble gatt protocol.
 *
 */
@SuppressLint("DefaultLocale")
public abstract class GattProtocolHandler extends BaseLogger implements DeviceWorker {
    /**
     * Most state below is changed while holding this handler's monitor. The characteristic queues
     * keep the task in progress at their head until it is completed.
     */
    public Queue characteristicQueue;// characteristic Queue;
    protected Queue readQueue;// read queue
    public Queue enableQueue;// enable queue
    public Queue disableQueue;// disable queue
    public Queue pendingQueue;// pending queue
    protected Queue responseQueue;// response packet Queue
    protected ResponsePacket currentResponsePacket;// current response package
    protected BluetoothDevice bluetoothDevice;
    public int retryCount;// retry count
    List gattServices;// gatt services
    BluetoothGatt bluetoothGatt;// gatt client
    public String deviceTag;// device tag
    public String deviceAddress;
    GattCallback connectionCallback;// connect response callback for profile
    protected ConnectionListener bleConnection;// BLE connect management object callback
    protected Queue stepQueue;// current profile temporary profile queue
    public OperatingDirective currentStep;// current profile working step,reference {@link OperatingDirective}
    protected DisconnectStatus disconnectStatus;// The reason of current gatt connect exception,reference {@link DisconnectStatus}
    protected GattServiceType serviceType;// The type of services be found in the gatt,reference {@link GattServiceType}
    public DeviceConnectState connectState;// current device connect state,reference {@link DeviceConnectState}
    protected ProtocolMessage currentMessage;// current protocol handle message
    public OperatingMode operatingMode;// protocol flow work mode,reference {@link OperatingMode}
    CharacteristicTask currentReadCharacteristic;// read characteristic task
    /**
     * Set by any refused characteristic write. Cleared only by resetState and prepareSession.
     */
    public boolean writeFailed;// write failed flag
    private CharacteristicTask currentEnableCharacteristic;// current enabled characteristic task
    private List disableTargets;// the target characteristics list to disable,the value is short UUID.
    private List enableTargets;// the target characteristics list to enable,the value is short UUID.
    private List readTargets;// the target characteristics list to read,the value is short UUID.
    private CharacteristicTask disablingCharacteristic;// the characteristic task in disable flow
    private int gattStatus;// gatt status
    /**
     * Guards disconnect against repeated requests within one session. Only connect and
     * connectByAddress clear it.
     */
    private boolean disconnecting;// device disconnect in progress
    List servicesList;// list of services
    CharacteristicStatus characteristicStatus;// current characteristic status.
    /**
     * True while a read or write request is in progress. Read, write and disconnect set or clear
     * it.
     */
    private boolean busy;// Indicates whether a gatt operation is currently in progress.

    // GATT client callbacks
    @SuppressLint("NewApi")
    private GattCallbackBase gattCallback = new DefaultGattCallback(this);
    /**
     * Holds every message of the session, including the first one, which stepQueue drops at
     * connect.
     */
    public Queue stepQueueCopy;// current profile step list copy
    boolean connected;// device is connected.
    /**
     * Set only by requestDisconnect. Cleared by resetState and prepareSession.
     */
    boolean disconnectRequested;// a disconnect was requested from the app.

    /**
     * Nothing is set up here. prepareSession and connect or connectByAddress establish the state.
     */
    protected GattProtocolHandler() {
    }

    /**
     * Linear scan of the discovered services. Returns null when the list or uuid is null or
     * nothing matches, and the first match otherwise.
     */
    @SuppressLint("NewApi")
    private BluetoothGattService findService(UUID serviceUuid) {
        BluetoothGattService targetService = null;
        if (servicesList != null && serviceUuid != null) {
            for (Object obj : servicesList) {
                BluetoothGattService service = (BluetoothGattService) obj;
                if (service.getUuid().equals(serviceUuid)) {
                    targetService = service;
                    break;
                }
            }
        }
        return targetService;
    }

    /**
     * get next characteristic
     */
    private CharacteristicTask nextCharacteristic(Queue queue, CharacteristicTask currentTask) {
        CharacteristicTask next = null;
        if (queue != null && !queue.isEmpty()) {
            // The task being processed stays at the head of the queue until the next call. It is
            // removed here by equality, then the new head is peeked, not removed. If currentTask
            // is null or already gone, the remove does nothing and the current head is returned.
            queue.remove(currentTask);
            next = (CharacteristicTask) queue.peek();
            if (next != null) {
                BleLog.log(this, "next  characteristic is :" + next.getCharacteristicUuid(), 3);
            } else {
                BleLog.log(this, "Done,no next characteristic....", 1);
            }
        } else {
            BleLog.log(this, "empty,no next characteristic....", 1);
        }
        return next;
    }

    /**
     * notify characteristic status changed
     *
     * @param changedStatus new status for characteristic
     */
    private void notifyCharacteristicStatus(CharacteristicStatus changedStatus, UUID serviceUuid,
                                            UUID characteristicUuid) {
        // A status equal to the last one reported is dropped, so each DONE status is reported once
        // until the status changes again.
        if (changedStatus == characteristicStatus) {
            BleLog.log(this, "no permission to callback characteristic status repeatedly..." + changedStatus,
                    1);
            return;
        }
        characteristicStatus = changedStatus;
        if (connectionCallback != null) {
            writeLog(buildLogInfo("characteristic status change >> status=" + characteristicStatus, 3));
            connectionCallback.onCharacteristicStatus(characteristicStatus, true, serviceUuid, characteristicUuid);
        } else {
            writeLog(buildLogInfo("faield to callback characteristic status change >>" + characteristicStatus,
                    1));
        }
    }

    /**
     * notify the connect state changed
     *
     * @param state       connect state
     * @param gattStatus  gatt status code
     * @param errorStatus connect exception status
     */
    void notifyConnectState(DeviceConnectState state, int gattStatus, int errorStatus) {
        // The state is stored even when no callback is registered. A repeat of the stored state is
        // never reported.
        if (state == connectState) {
            BleLog.log(this, "no permission to callback connect state repeatedly..." + state, 1);
            return;
        }
        connectState = state;
        if (connectionCallback != null) {
            writeLog(buildLogInfo(
                    "connection state change,device=" + getDeviceAddress() + " state >>" + connectState + "; gattStatus="
                            + gattStatus + "; connectStatus=" + errorStatus, 3));
            connectionCallback.onConnectStateChanged(getDeviceAddress(), connectState, gattStatus, errorStatus);
        }
    }

    /**
     * read the specified characteristic optionally
     */
    private void readNextCharacteristic(CharacteristicTask readTask, List targets) {
        if (!isCharacteristicValid(readTask)) {
            String logBuilder = "failed to read characteristic,is null...." + readTask;
            writeLog(buildWarningInfo(deviceTag, logBuilder, BleActionEventType.Read_Character, null, false));
            return;
        }
        UUID serviceUuid = readTask.getServiceUuid();
        UUID characteristicUuid = readTask.getCharacteristicUuid();
        // A null or empty target list means every queued characteristic is read.
        if (targets == null || targets.size() == 0) {
            BleLog.log(this, "read characteristic-" + BleUtils.shortUuid(characteristicUuid), 2);
            readCharacteristic(serviceUuid, characteristicUuid);
        } else {
            String shortUuid = BleUtils.shortUuid(characteristicUuid);
            if (targets.contains(shortUuid)) {
                BleLog.log(this, "read characteristic-" + BleUtils.shortUuid(characteristicUuid), 2);
                readCharacteristic(serviceUuid, characteristicUuid);
            } else {
                // Characteristics not in the target list are skipped recursively until a target is
                // found. When the queue runs out, READ_DONE is reported without a read being
                // issued.
                currentReadCharacteristic = nextCharacteristic(readQueue, currentReadCharacteristic);
                if (currentReadCharacteristic != null) {
                    readNextCharacteristic(currentReadCharacteristic, targets);
                } else {
                    notifyCharacteristicStatus(CharacteristicStatus.READ_DONE, null, null);
                }
            }
        }

    }

    /**
     * check if the characteristic is null.
     */
    private boolean isCharacteristicValid(CharacteristicTask characteristic) {
        // When several checks fail, the logged message is the one from the last failing check.
        String logBuilder = "";
        boolean isValid = true;
        if (characteristic == null) {
            logBuilder = "gatt characteristic is null...." + characteristic;
            isValid = false;
        }
        if (characteristic.getServiceUuid() == null) {
            logBuilder = "gatt characteristic'service uuid is null...." + characteristic;
            isValid = false;
        }
        if (characteristic.getCharacteristicUuid() == null) {
            logBuilder = "gatt characteristic'characteris uuid is null...." + characteristic;
            isValid = false;
        }
        if (!isValid)
            writeLog(buildStatisticInfo(deviceTag, logBuilder, BleActionEventType.Warning_Message, null,
                    false));
        return isValid;
    }

    /**
     * Writes a given characteristic and its values to the associated remote device.
     * <p>
     * <p>
     * Once the write operation has been completed, the onCharacteristicWrite callback is triggered, indicating
     * whether the write was successful.
     *
     * @param serviceUUid         Unique UUID of the service that will be written.
     * @param characteristicUUid  Unique UUID of the characteristic that will be written.
     * @param bytes               Bytes to write to the characteristic.
     * @param characteristicWrite characteristic write type, 1 means write without response.
     * @return If a write was initiated successfully.
     */
    @SuppressLint("NewApi")
    private boolean writeCharacteristic(UUID serviceUUid, UUID characteristicUUid, byte[] bytes,
                                        int characteristicWrite) {
        synchronized (this) {
            // Busy is raised before any check. Every failure path below calls disconnect, which
            // clears it, unless a disconnect is already in progress.
            setBusy(true, "writing characteristic....");
            boolean result = false;
            String shortUuid = BleUtils.shortUuid(characteristicUUid);
            BleActionEventType actionEventType = BleActionEventType.Write_Response;
            int permission = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            // Only WRITE_TYPE_NO_RESPONSE selects a write without response. Any other value falls
            // back to WRITE_TYPE_DEFAULT.
            if (BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE == characteristicWrite) {
                actionEventType = BleActionEventType.Write_No_Response;
                permission = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;// write mode;
            }
            BluetoothGattService targetService = findService(serviceUUid);
            if (serviceUUid == null || characteristicUUid == null || bytes == null || bluetoothGatt == null
                    || targetService == null) {
                String logBuilder = "failed to write characteristic,for null >>" + "service="
                        + (serviceUUid == null) + "; characteristic=" + (characteristicUUid == null) + "; datas="
                        + (bytes == null) + "; gatt=" + (bluetoothGatt == null) + "; targetService=" + (targetService == null);
                writeLog(buildStatisticInfo(deviceTag, logBuilder, actionEventType, shortUuid, false));
                disconnect(DisconnectStatus.CANCEL);
                return false;
            }
            // get the target characteristic from the service
            BluetoothGattCharacteristic characteristic = targetService.getCharacteristic(characteristicUUid);
            if (characteristic == null) {
                String logBuilder = "failed to write characteristic,target characteristic is null=" + shortUuid;
                writeLog(buildStatisticInfo(deviceTag, logBuilder, actionEventType, shortUuid, false));
                disconnect(DisconnectStatus.CANCEL);
                return false;
            }
            // The property check accepts either write property, whichever write type was
            // requested.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                    && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                String logBuilder = "failed to write characteristic,no permission; characteristic(" + shortUuid + ") ;"
                        + "permission >> " + characteristic.getProperties();
                writeLog(buildStatisticInfo(deviceTag, logBuilder, actionEventType, shortUuid, false));
                disconnect(DisconnectStatus.CANCEL);
                return false;
            }

            // Set the write type for this characteristic
            characteristic.setWriteType(permission);
            // Set the value of the characteristic to our data
            // Initiates a write operation for a given characteristic
            characteristic.setValue(bytes);

            // BluetoothGatt returns false when the stack does not accept the request. In that case
            // no onCharacteristicWrite callback follows.
            result = bluetoothGatt.writeCharacteristic(characteristic);
            // Writes to this service are recorded as Write_Call_Msg, then fall through to the
            // common log line and failure handling below.
            if (BleUuids.PEDOMETER_ANCS_SERVICE_UUID.equals(serviceUUid)) {
                ActionLogStore.getInstance().record(deviceTag, BleActionEventType.Write_Call_Msg, result,
                        BleUtils.bytesToHexDashed(bytes), shortUuid);
            } else if (characteristicUUid.equals(BleUuids.DEVICE_DFU_PACKET_UUID) || characteristicUUid
                    .equals(BleUuids.APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID)) {
                // DFU packet writes return from this branch and skip both the per-write log line
                // and the ActionLogStore record. A failed DFU write still sets writeFailed and
                // disconnects.
                if (!result) {
                    writeFailed = true;
                    String logBuilder = "failed to write characteristic,has exception >> {" + BleUtils
                            .bytesToHexDashed(bytes) + "}";
                    writeLog(buildStatisticInfo(deviceTag, logBuilder, actionEventType, shortUuid, false));
                    disconnect(DisconnectStatus.CANCEL);
                    return false;
                }
                return result;
            } else if (characteristicUUid.equals(BleUuids.PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID) || characteristicUUid
                    .equals(BleUuids.PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID)) {
                ActionLogStore.getInstance().record(deviceTag, actionEventType, result,
                        BleUtils.bytesToHexDashed(bytes), shortUuid);
            }
            // Only the listed write characteristics and the call-message service reach
            // ActionLogStore. Every non-DFU write reaches this log line.
            BleLog.log(this, "write command to characteristic(" + BleUtils.shortUuid(characteristicUUid) + "),length="
                    + bytes.length + ",source data=" + BleUtils.bytesToHexDashed(bytes), 3);
            if (!result) {
                writeFailed = true;
                String logBuilder = "failed to write characteristic,has exception >> {" + BleUtils.bytesToHexDashed(bytes)
                        + "}";
                writeLog(buildStatisticInfo(deviceTag, logBuilder, actionEventType, shortUuid, false));
                disconnect(DisconnectStatus.CANCEL);
                return false;
            }
            return result;
        }
    }

    /**
     * Disable the specified characteristic optionally
     */
    private void disableNextCharacteristic(CharacteristicTask characteristicTask, List targets) {
        if (!isCharacteristicValid(characteristicTask)) {
            String logBuilder = "failed to close characteristic,is null...." + characteristicTask;
            writeLog(buildWarningInfo(deviceTag, logBuilder, BleActionEventType.Close_Character, null, false));
            return;
        }
        UUID serviceUuid = characteristicTask.getServiceUuid();
        UUID charactersticUuid = characteristicTask.getCharacteristicUuid();
        if (targets == null || targets.size() == 0) {
            BleLog.log(this, "disable characteristic-" + BleUtils.shortUuid(charactersticUuid), 2);
            setCharacteristicNotification(serviceUuid, charactersticUuid, false);
            // Disable remote notifications, initiate a write to the notification
            // descriptor
            setNotificationDescriptor(serviceUuid, charactersticUuid, BleUuids.DESCRIPTOR_UUID, false);
        } else {
            String shortUuid = BleUtils.shortUuid(charactersticUuid);
            if (targets.contains(shortUuid)) {
                BleLog.log(this, "disable characteristic-" + BleUtils.shortUuid(charactersticUuid), 2);
                setCharacteristicNotification(serviceUuid, charactersticUuid, false);
                // Disable remote notifications, initiate a write to the notification
                // descriptor
                setNotificationDescriptor(serviceUuid, charactersticUuid, BleUuids.DESCRIPTOR_UUID, false);
            } else {
                disablingCharacteristic = nextCharacteristic(disableQueue, disablingCharacteristic);
                if (disablingCharacteristic != null) {
                    disableNextCharacteristic(disablingCharacteristic, targets);
                } else {
                    notifyCharacteristicStatus(CharacteristicStatus.DISABLE_DONE, null, null);
                }
            }
        }
    }

    /**
     * Queue the response protocols packages that will be written
     */
    private void queueResponsePackets(String datas, UUID serviceUuid, UUID characteristicUuid, int writeMode,
                                      PacketProfile cmdCode, ResponseType packageType) {
        if (datas != null && datas.length() > 0) {
            // 40 hex characters per packet, which is 20 bytes once writeResponsePacket decodes
            // them with hexToBytes. A 100-character string gives two full packets of 40 characters
            // and one last packet of 20.
            final int WrittenLength = 40;// the max length of every written protocol packets
            // Integer division counts only the full packets; the remainder is handled after the
            // loop.
            int times = datas.length() / WrittenLength;
            int totalLength = datas.length();
            for (int i = 0; i < times; i++) {
                String writeDatas = datas.substring(i * WrittenLength, i * WrittenLength + WrittenLength);
                ResponsePacket packet = new ResponsePacket();
                packet.setCmdCode(cmdCode);
                packet.setResponseData(writeDatas);
                packet.setServiceUUID(serviceUuid);
                packet.setWriteCharacter(characteristicUuid);
                packet.setWriteMode(writeMode);
                packet.setResponseType(packageType);
                responseQueue.add(packet);
            }
            // The remainder packet is added only when the length is not a multiple of 40, so an
            // 80-character string yields exactly two packets and no empty third one.
            if (totalLength % WrittenLength > 0) {
                String writeDatas = datas.substring(times * WrittenLength, datas.length());
                ResponsePacket packet = new ResponsePacket();
                packet.setCmdCode(cmdCode);
                packet.setServiceUUID(serviceUuid);
                packet.setResponseData(writeDatas);
                packet.setWriteCharacter(characteristicUuid);
                packet.setWriteMode(writeMode);
                packet.setResponseType(packageType);
                responseQueue.add(packet);
            }
        }
    }

    /**
     * move on to the next characteristic once the current one is handled
     */
    void handleCharacteristicCallback(UUID serviceUuid, UUID charactersticUuid) {
        // The flow is chosen by characteristicStatus, not by the callback. Any status other than
        // DISABLE_CHARACTERISTIC is treated as the enable flow, so the status must be set before a
        // flow starts.
        if (CharacteristicStatus.DISABLE_CHARACTERISTIC == characteristicStatus) {
            ActionLogStore.getInstance().record(deviceTag, BleActionEventType.Close_Character, true,
                    BleUtils.shortUuid(charactersticUuid), BleUtils.shortUuid(charactersticUuid));
            disablingCharacteristic = nextCharacteristic(disableQueue, disablingCharacteristic);
            if (disablingCharacteristic != null) {
                disableNextCharacteristic(disablingCharacteristic, disableTargets);
            } else {
                notifyCharacteristicStatus(CharacteristicStatus.DISABLE_DONE, serviceUuid, charactersticUuid);
            }
        } else {
            // This per-characteristic report calls the listener directly, with false, so it is not
            // subject to the repeat suppression in notifyCharacteristicStatus.
            if (connectionCallback != null) {
                connectionCallback.onCharacteristicStatus(CharacteristicStatus.ENABLE_CHARACTERISTIC, false,
                        serviceUuid, charactersticUuid);
            }
            ActionLogStore.getInstance().record(deviceTag, BleActionEventType.Enable_Character, true,
                    BleUtils.shortUuid(charactersticUuid), BleUtils.shortUuid(charactersticUuid));
            // In the enable flow, currentEnableCharacteristic is the cursor through enableQueue.
            currentEnableCharacteristic = nextCharacteristic(enableQueue, currentEnableCharacteristic);
            if (currentEnableCharacteristic != null) {
                enableCharacteristic(currentEnableCharacteristic, enableTargets);
            } else {
                notifyCharacteristicStatus(CharacteristicStatus.ENABLE_DONE, serviceUuid, charactersticUuid);
            }

        }
    }

    /**
     * Enable the specified characteristic optionally
     *
     * @param characteristicTask enable characteristic task
     * @param targets            each item is a short uuid of a characteristic
     */
    private void enableCharacteristic(CharacteristicTask characteristicTask, List targets) {
        if (!isCharacteristicValid(characteristicTask)) {
            String logBuilder = "failed to enable characteristic,is null...." + characteristicTask;
            writeLog(buildWarningInfo(deviceTag, logBuilder, BleActionEventType.Enable_Character, null, false));
            return;
        }
        UUID serviceUuid = characteristicTask.getServiceUuid();
        UUID charactersticUuid = characteristicTask.getCharacteristicUuid();
        if (targets == null || targets.size() == 0) {
            BleLog.log(this, "enable characteristic-" + BleUtils.shortUuid(charactersticUuid), 2);
            // Notification is switched on locally first, then the descriptor is written. The
            // return value of the local call does not stop the descriptor write. Only a task whose
            // properties equal PROPERTY_INDICATE exactly takes the indication path; combined flags
            // use notifications.
            setCharacteristicNotification(serviceUuid, charactersticUuid, true);
            // Enable remote notifications, initiate a write to the notification
            // descriptor
            if (characteristicTask.getProperties() == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                setIndicationEnabled(serviceUuid, charactersticUuid, BleUuids.DESCRIPTOR_UUID);
            } else {
                setNotificationDescriptor(serviceUuid, charactersticUuid, BleUuids.DESCRIPTOR_UUID, true);
            }
        } else {
            String shortUuid = BleUtils.shortUuid(charactersticUuid);
            // Targets are matched against BleUtils.shortUuid strings, so list entries must use
            // that same form.
            if (targets.contains(shortUuid)) {
                BleLog.log(this, "enable characteristic-" + BleUtils.shortUuid(charactersticUuid), 2);
                setCharacteristicNotification(serviceUuid, charactersticUuid, true);
                // Enable remote notifications, initiate a write to the notification
                // descriptor
                if (characteristicTask.getProperties() == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
                    setIndicationEnabled(serviceUuid, charactersticUuid, BleUuids.DESCRIPTOR_UUID);
                } else {
                    setNotificationDescriptor(serviceUuid, charactersticUuid, BleUuids.DESCRIPTOR_UUID, true);
                }
            } else {
                // A non-target characteristic is skipped without any gatt operation, and the flow
                // recurses to the next task. ENABLE_DONE is reported once the queue is empty.
                BleLog.log(this, "no enable this characteristic,next...." + BleUtils.shortUuid(charactersticUuid),
                        2);
                currentEnableCharacteristic = nextCharacteristic(enableQueue, currentEnableCharacteristic);
                if (currentEnableCharacteristic != null) {
                    enableCharacteristic(currentEnableCharacteristic, targets);
                } else {
                    notifyCharacteristicStatus(CharacteristicStatus.ENABLE_DONE, null, null);
                }
            }
        }
    }

    /**
     * Clears all per-connection state before each connect. Afterwards the connect state is UNKNOWN
     * and no gatt client is held.
     */
    @SuppressLint("NewApi")
    private void resetState() {
        // Busy is cleared first, so a new session never starts marked as busy.
        setBusy(false, "protocol handler init");
        disconnectStatus = null;
        characteristicStatus = CharacteristicStatus.UNKNOWN;
        connectState = DeviceConnectState.UNKNOWN;
        connected = false;
        disconnectRequested = false;
        bluetoothGatt = null;
        servicesList = null;
        // A fresh response queue is created here, so the queueResponse methods accept packets only
        // after a connect has run. pendingQueue is cleared to null.
        responseQueue = new LinkedList();
        pendingQueue = null;
        gattStatus = 0;
        writeFailed = false;
    }

    public void setGattStatus(int status) {
        this.gattStatus = status;
    }

    /**
     * connect to the given device and start the protocol messages
     */
    @Override
    public void connect(BluetoothDevice bluetoothDevice, Queue messages, GattCallback connectionCallback,
                        OperatingMode mode) {
        synchronized (this) {
            resetState();
            this.bluetoothDevice = bluetoothDevice;
            this.operatingMode = OperatingMode.SYNC_DATA;
            if (mode != null) {
                this.operatingMode = mode;
            }
            disconnecting = false;
            // The state is assigned directly, so no connect-state callback fires for CONNECTING. A
            // later notifyConnectState(CONNECTING) would also be suppressed as a repeat.
            connectState = DeviceConnectState.CONNECTING;
            deviceAddress = bluetoothDevice.getAddress().toUpperCase();
            this.connectionCallback = connectionCallback;
            // Two independent copies are made. stepQueue is consumed step by step, while
            // stepQueueCopy keeps the full list, including the first message.
            stepQueue = new LinkedList(messages);// create a new queue step queue each handle
            stepQueueCopy = new LinkedList(messages);// copy
            serviceType = GattServiceType.ALL;
            // messages must hold at least one message: remove() throws on an empty queue, and the
            // copy constructor throws on null. The first message sets the starting step.
            this.currentMessage = (ProtocolMessage) stepQueue.remove();
            // get the all step collection needed in current profile
            currentStep = this.currentMessage.getOperatingDirective();
            // The connect request is issued only after all per-session state is set, still under
            // the lock.
            BleConfig.getInstance().connect(bluetoothDevice, gattCallback);
        }
    }

    public void setConnectState(DeviceConnectState connectState) {
        synchronized (this) {
            this.connectState = connectState;
        }
    }

    /**
     * Disconnects an established connection, or cancels a connection attempt
     * currently in progress.
     */
    protected void disconnect(DisconnectStatus status) {
        // A CLOSE request closes the gatt client before the repeat guard below, so the close
        // happens even when a disconnect is already under way.
        synchronized (this) {
            // if close the connection with active
            if (DisconnectStatus.CLOSE == status) {
                // close the gatt client
                BleConfig.getInstance().close(bluetoothGatt, deviceAddress);
            }
            // Only the first disconnect per session reaches BleConfig. The flag is cleared only by
            // connect and connectByAddress, so every later request is logged and dropped.
            if (disconnecting) {
                writeLog(buildLogInfo("no permission to send disconnect request repeatedly, working status="
                        + this.operatingMode + "; flow=" + this.currentStep + "; disconnect status=" + disconnectStatus
                        + "; newstatus=" + status, 1));
                return;
            }
            // status only decides whether the client is closed, and appears in the log. It is not
            // stored in disconnectStatus here.
            setBusy(false, "disconnect gatt");
            writeLog(
                    buildLogInfo("cancel gatt connection with status =" + status + "; current flow=" + getFlowName(),
                            3));
            disconnecting = true;
            BleConfig.getInstance().disconnect(bluetoothGatt, deviceAddress);
        }
    }

    /**
     * process the protocol packet that will be sent
     */
    public void writeResponsePacket(ResponsePacket responsePacket) {
        synchronized (this) {
            // A packet missing data, service or characteristic is treated as the end of the
            // response list and nothing is written.
            if (responsePacket == null || responsePacket.getResponseData() == null
                    || responsePacket.getWriteCharacter() == null || responsePacket.getServiceUUID() == null) {
                writeLog(buildLogInfo("no response packet to write\uFF0Cis over....", 1));
                return;
            }
            UUID uuid = responsePacket.getServiceUUID();
            UUID character = responsePacket.getWriteCharacter();
            // convert the hex String to a new byte array;
            int writeMode = responsePacket.getWriteMode();
            // The result of writeCharacteristic is ignored here; its own failure paths set
            // writeFailed and disconnect.
            writeCharacteristic(uuid, character, BleUtils.hexToBytes(responsePacket.getResponseData().toCharArray()),
                    writeMode);
        }
    }

    /**
     * reset the working state and keep the characteristic queue of the device
     */
    protected void prepareSession(String deviceName, Queue readQueue) {
        synchronized (this) {
            // The queue is kept by reference, not copied.
            this.characteristicQueue = readQueue;
            operatingMode = OperatingMode.FREE;
            currentStep = OperatingDirective.FREE;
            connectState = DeviceConnectState.UNKNOWN;
            disconnectRequested = false;
            // This clears device and mode state only. responseQueue, disconnecting and the gatt
            // client are left for connect to reset.
            bluetoothDevice = null;
            writeFailed = false;
            // deviceName must not be null. It is upper-cased into deviceTag, which tags every log
            // entry of this handler.
            this.deviceTag = deviceName.toUpperCase();
        }
    }

    public void connectByAddress(String deviceAddress, Queue messages, GattCallback connectionCallback,
                                 OperatingMode mode) {
        synchronized (this) {
            resetState();
            this.bluetoothDevice = null;
            this.operatingMode = OperatingMode.SYNC_DATA;
            if (mode != null) {
                operatingMode = mode;
            }
            disconnecting = false;
            connectState = DeviceConnectState.CONNECTING;
            // deviceAddress must not be null. bluetoothDevice stays null on this path, and
            // BleConfig connects by address.
            this.deviceAddress = deviceAddress.toUpperCase();
            this.connectionCallback = connectionCallback;
            stepQueue = new LinkedList(messages);// create a new queue
            stepQueueCopy = new LinkedList(messages);// create a new queue
            serviceType = GattServiceType.ALL;
            this.currentMessage = (ProtocolMessage) stepQueue.remove();
            // get the all step collection needed in current profile
            currentStep = this.currentMessage.getOperatingDirective();
            BleConfig.getInstance().connectByAddress(this.deviceAddress, gattCallback);
        }
    }

    /**
     * Queue the response text (hex string) as packets to be written
     */
    protected void queueResponseText(String datas, UUID serviceUUid, UUID characteristic, int writeMode,
                                     PacketProfile code, ResponseType packageType) {
        synchronized (this) {
            BleActionEventType actionEventType = BleActionEventType.Write_Response;
            if (BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE == writeMode) {
                actionEventType = BleActionEventType.Write_No_Response;
            }
            String shortUuid = BleUtils.shortUuid(characteristic);
            // Empty data, a missing service or characteristic, or no response queue are each
            // logged and dropped without disconnecting.
            if (datas == null || datas.length() == 0) {
                String errorMessage = "failed to write response packet with null,status >>" + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
                return;
            } else if (serviceUUid == null || characteristic == null) {
                String errorMessage = "failed to write response packet with error service or characteristic,status >>"
                        + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
                return;
            } else if (this.responseQueue == null) {
                String errorMessage = "failed to write response packet,response queue is null,status >>"
                        + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
                return;
            } else if (DeviceConnectState.CONNECTED_SUCCESS == connectState
                    || DeviceConnectState.CONNECTED_GATT == connectState) { // connect succeeded
                // Packets are only appended while the state is CONNECTED_SUCCESS or
                // CONNECTED_GATT; in any other state the data is logged and dropped. Nothing is
                // written here.
                queueResponsePackets(datas, serviceUUid, characteristic, writeMode, code, packageType);
            } else {
                String errorMessage = "failed to write response packet,device is not connected..." + connectState
                        + " ,status >>" + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            }
        }
    }

    /**
     * Disable the specified characteristic optionally
     *
     * @param readQueue characteristics of the current service,and require to disable
     * @param targets   each item is a short uuid of a characteristic
     */
    public void disableCharacteristics(Queue readQueue, List targets) {
        synchronized (this) {
            // An empty or null queue is logged and ignored. Unlike enableCharacteristics, no
            // disconnect follows.
            if (readQueue == null || readQueue.size() == 0) {
                writeLog(
                        buildWarningInfo(deviceTag, "failed to disable characteristic,is empty...", BleActionEventType.Close_Character,
                                null, false));
                return;
            }
            // The caller's queue is copied, so stepping through the flow does not drain it.
            this.disableQueue = new LinkedList(readQueue);// create a new queue temporary.
            // The status must be set before the first step so that callbacks take the disable
            // branch.
            characteristicStatus = CharacteristicStatus.DISABLE_CHARACTERISTIC;// disable characteristic
            disableTargets = targets;
            BleLog.log(this, "target disable characteristic >> " + disableTargets + " ; queue >>" + readQueue,
                    3);
            // The first task is taken out with remove(). Later tasks stay at the head while in
            // progress, as nextCharacteristic expects.
            disablingCharacteristic = (CharacteristicTask) disableQueue.remove();// remove first element from queue.
            disableNextCharacteristic(disablingCharacteristic, disableTargets);
        }
    }

    /**
     * set the busy status for current gatt connection;
     */
    protected void setBusy(boolean state, String reason) {
        synchronized (this) {
            // The reason is not used. Intrinsic locks are reentrant, so calling this from code
            // that already holds the handler's lock does not block.
            busy = state;
        }
    }

    /**
     * Queue the response bytes, converted to hex, as packets to be written
     */
    protected void queueResponseData(byte[] datas, UUID serviceUUid, UUID characteristic, int writeMode,
                                     PacketProfile code, ResponseType packageType) {
        synchronized (this) {
            BleActionEventType actionEventType = BleActionEventType.Write_Response;
            if (BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE == writeMode) {
                actionEventType = BleActionEventType.Write_No_Response;
            }
            String shortUuid = BleUtils.shortUuid(characteristic);
            if (datas == null || datas.length == 0) {
                String errorMessage = "failed to write response packet with null,status >>" + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
                return;
            } else if (serviceUUid == null || characteristic == null) {
                String errorMessage = "failed to write response packet with error service or characteristic,status >>"
                        + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
                return;
            } else if (this.responseQueue == null) {
                String errorMessage = "failed to write response packet,response queue is null,status >>"
                        + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
                return;
            } else if (DeviceConnectState.CONNECTED_SUCCESS == connectState
                    || DeviceConnectState.CONNECTED_GATT == connectState) { // connect succeeded
                // The bytes become a hex string first, so the 40-character split gives 20 bytes
                // per packet.
                queueResponsePackets(BleUtils.bytesToHex(datas), serviceUUid, characteristic, writeMode, code,
                        packageType);
            } else {
                String errorMessage = "failed to add response packet,device is not connected..." + connectState
                        + " ,status >>" + getFlowName();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            }
        }
    }

    /**
     * Reads the requested characteristic from the associated remote device.
     * <p>
     * <p/>
     * This is an asynchronous operation. The result of the read operation is
     * reported by the onCharacteristicRead callback.
     *
     * @param serviceUUid        Unique UUID of the service that will be read.
     * @param characteristicUUid Unique UUID of the characteristic that will be read.
     * @return If the read operation was initiated successfully
     */
    @SuppressLint("NewApi")
    protected boolean readCharacteristic(UUID serviceUUid, UUID characteristicUUid) {
        synchronized (this) {
            // On success busy stays true until the read completes. Every failure path below clears
            // it again, and none of them disconnects.
            setBusy(true, "read characteristic....");
            boolean result = false;
            String shortUuid = BleUtils.shortUuid(characteristicUUid);
            BluetoothGattService targetService = findService(serviceUUid);
            if (characteristicUUid == null || bluetoothGatt == null || targetService == null) {
                String errorMessage = "failed to read characteristic,for null >>" + "service="
                        + (serviceUUid == null) + "; characteristic=" + (characteristicUUid == null) + "; gatt="
                        + (bluetoothGatt == null) + "; targetService=" + (targetService == null);
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, BleActionEventType.Read_Character, null,
                        false));
                setBusy(false, "read characteristic....");
                return false;
            }
            // get the read characteristic from the service
            BluetoothGattCharacteristic characteristic = targetService.getCharacteristic(characteristicUUid);
            if (characteristic == null) {
                String errorMessage = "failed to read characteristic,target characteristic=" + shortUuid;
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, BleActionEventType.Read_Character, shortUuid,
                        false));
                setBusy(false, "read characteristic....");
                return false;
            }

            // Reads are issued only when the characteristic has the read property. Otherwise false
            // is returned without a gatt request.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                result = bluetoothGatt.readCharacteristic(characteristic);
                if (!result) {
                    setBusy(false, "read characteristic....");
                    String errorMessage = "failed to read characteristic,has exception...";
                    writeLog(buildStatisticInfo(this.deviceTag, errorMessage, BleActionEventType.Read_Character,
                            shortUuid, false));
                }
            } else {
                String errorMessage = "failed to read characteristic,no permission! character(" + shortUuid + ")"
                        + " permission >> " + characteristic.getProperties();
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, BleActionEventType.Read_Character, shortUuid,
                        false));
                setBusy(false, "read characteristic....");
            }
            return result;
        }
    }

    /**
     * Enables indication on a given characteristic.
     * <p>
     * <p>Once indications are enabled, onCharacteristicChanged returns the
     * characteristic of the one generating the indication.
     *
     * @param serviceUUid        Unique UUID of the service that will be indicate.
     * @param characteristicUUid Unique UUID of the characteristic that will be indicate for.
     * @param descriptorUUID     Unique UUID of the descriptor that will be indicate for.
     * @return true, if the requested descriptor was written successfully
     */
    @SuppressLint("NewApi")
    protected boolean setIndicationEnabled(UUID serviceUUid, UUID characteristicUUid, UUID descriptorUUID) {
        String shortUuid = BleUtils.shortUuid(characteristicUUid);
        BleActionEventType actionEventType = BleActionEventType.Close_Character;
        // The event type follows the flow in progress. It is Enable_Character only while
        // characteristicStatus is ENABLE_CHARACTERISTIC.
        if (CharacteristicStatus.ENABLE_CHARACTERISTIC == characteristicStatus) {
            actionEventType = BleActionEventType.Enable_Character;
        }
        BluetoothGattService targetService = findService(serviceUUid);
        if (characteristicUUid == null || bluetoothGatt == null || targetService == null) {
            String errorMessage = "failed to set descriptor indicat,is null >>" + "service=" + (serviceUUid == null)
                    + "; characteristic=" + (characteristicUUid == null) + "; gatt=" + (bluetoothGatt == null)
                    + "; targetService=" + (targetService == null);
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, null, false));
            disconnect(DisconnectStatus.CANCEL);
            return false;
        }
        BluetoothGattCharacteristic characteristic = targetService.getCharacteristic(characteristicUUid);// get the target Character
        if (characteristic == null) {
            String errorMessage = "failed to set descriptor indicat,target characteristic =" + shortUuid;
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            disconnect(DisconnectStatus.CANCEL);
            return false;
        }
        // check the property,if has indicat operating permission
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            // A characteristic without the indicate property does not end the connection. It is
            // logged and the flow advances as if its descriptor had been written.
            String errorMessage = "no indicat permission for this characteristic=" + shortUuid + "; next..";
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            // start next queue characteristic
            handleCharacteristicCallback(serviceUUid, characteristicUUid);
            return false;
        }

        // get the descriptor from the characteristic
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            String errorMessage = "failed to set descriptor indicat,target descriptor is null=" + (descriptor == null);
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            disconnect(DisconnectStatus.CANCEL);
            return false;
        } else {
            byte[] val = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            descriptor.setValue(val);
            boolean result = bluetoothGatt.writeDescriptor(descriptor);
            if (!result) {
                String errorMessage = "failed to set descriptor indicat,has exception...";
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            }
            return result;
        }
    }

    /**
     * Enables or disables notifications for a given characteristic.
     *
     * @param serviceUUid        Unique UUID of the service that will be notify.
     * @param characteristicUUid Unique UUID of the characteristic that will be enabled or disabled for
     *                           notifications.
     * @param descriptorUUID     Unique UUID of the descriptor that will be notify for.
     * @param enable             If true, enable notification. False otherwise.
     * @return If the requested descriptor was written successfully
     */
    @SuppressLint("NewApi")
    protected boolean setNotificationDescriptor(UUID serviceUUid, UUID characteristicUUid, UUID descriptorUUID,
                                                boolean enable) {
        String shortUuid = BleUtils.shortUuid(characteristicUUid);
        BleActionEventType actionEventType = BleActionEventType.Close_Character;
        if (enable) {
            actionEventType = BleActionEventType.Enable_Character;
        }
        BluetoothGattService targetService = findService(serviceUUid);
        if (characteristicUUid == null || bluetoothGatt == null || targetService == null) {
            String errorMessage = "failed to set descriptor notify,is null >>" + "service=" + (serviceUUid == null)
                    + "; characteristic=" + (characteristicUUid == null) + "; gatt=" + (bluetoothGatt == null)
                    + "; targetService=" + (targetService == null);
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, null, false));
            disconnect(DisconnectStatus.CANCEL);
            return false;
        }
        // get the target Character
        BluetoothGattCharacteristic characteristic = targetService.getCharacteristic(characteristicUUid);
        if (characteristic == null) {
            String errorMessage = "failed to set descriptor notify,target characteristic=" + shortUuid;
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            disconnect(DisconnectStatus.CANCEL);
            return false;
        }
        // get the descriptor from the characteristic
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            String errorMessage = "failed to set descriptor notify,target descriptor is null=" + (descriptor == null);
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            disconnect(DisconnectStatus.CANCEL);
            return false;
        } else {
            // enable selects between the standard enable and disable notification descriptor
            // values.
            byte[] val = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            descriptor.setValue(val);
            boolean result = bluetoothGatt.writeDescriptor(descriptor);
            // A refused descriptor write is only logged and false returned. Unlike the lookup
            // failures above, it does not disconnect.
            if (!result) {
                String errorMessage = "failed to set descriptor notify,has exception...";
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            }
            return result;
        }
    }

    /**
     * Enables or disables notifications for a given characteristic.
     *
     * @param serviceUUid        Unique UUID of the service that will be notify.
     * @param characteristicUUid Unique UUID of the characteristic that will be enabled or disabled for
     *                           notifications.
     * @param enable             true, If notifications should be enabled.
     * @return If the requested characteristic was updated successfully
     */
    @SuppressLint("NewApi")
    protected boolean setCharacteristicNotification(UUID serviceUUid, UUID characteristicUUid, boolean enable) {
        String shortUuid = BleUtils.shortUuid(characteristicUUid);
        BleActionEventType actionEventType = BleActionEventType.Close_Character;
        if (enable) {
            actionEventType = BleActionEventType.Enable_Character;
        }
        BluetoothGattService targetService = findService(serviceUUid);
        if (characteristicUUid == null || bluetoothGatt == null || targetService == null) {
            String errorMessage = "failed to set characteristic notify,is null >>" + "service=" + (serviceUUid == null)
                    + "; characteristic=" + (characteristicUUid == null) + "; gatt=" + (bluetoothGatt == null)
                    + "; targetService=" + (targetService == null);
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, null, false));
            disconnect(DisconnectStatus.CANCEL);
            return false;
        }

        // get the target Character
        BluetoothGattCharacteristic characteristic = targetService.getCharacteristic(characteristicUUid);
        if (characteristic != null) {
            // Let the Android OS know to listen for data changes
            boolean result = bluetoothGatt.setCharacteristicNotification(characteristic, enable);
            // A refused local registration is only logged. Only a missing service, gatt or
            // characteristic leads to the disconnect below.
            if (!result) {
                String errorMessage = "failed to set characteristic notify,has exception...";
                writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
            }
            return result;

        } else {
            String errorMessage = "failed to set characteristic notify,target characteristic =" + shortUuid;
            writeLog(buildStatisticInfo(this.deviceTag, errorMessage, actionEventType, shortUuid, false));
        }
        // Reached only when the characteristic is missing from the service.
        disconnect(DisconnectStatus.CANCEL);
        return false;
    }

    /**
     * Enable the specified characteristic optionally
     *
     * @param enableQueue characteristics of the current service,and require to enable
     * @param targets     each item is a short uuid of a characteristic
     */
    protected void enableCharacteristics(Queue enableQueue, List targets) {
        synchronized (this) {
            // An empty enable queue ends the connection. An empty disable queue only logs a
            // warning.
            if (enableQueue == null || enableQueue.size() == 0) {
                writeLog(
                        buildWarningInfo(deviceTag, "failed to enable characteristic,is empty...", BleActionEventType.Close_Character,
                                null, false));
                disconnect(DisconnectStatus.CANCEL);
                return;
            }
            // The status is set before the first task so that descriptor callbacks are routed to
            // the enable branch.
            characteristicStatus = CharacteristicStatus.ENABLE_CHARACTERISTIC;// enable characteristic
            this.enableQueue = new LinkedList(enableQueue);// create a new queue temporary.
            enableTargets = targets;
            BleLog.log(this, "target enable characteristic >> " + enableTargets + " ; queue >>" + enableQueue,
                    3);
            // The first task is removed, not peeked. nextCharacteristic later peeks the following
            // head.
            currentEnableCharacteristic = (CharacteristicTask) this.enableQueue.remove();// remove first element from queue.
            enableCharacteristic(currentEnableCharacteristic, enableTargets);
        }
    }

    /**
     * Read the specified characteristics one after another; READ_DONE is reported after the last.
     *
     * @param readQueue characteristics to read
     * @param targets   each item is a short uuid of a characteristic, null or empty for all
     */
    protected void readCharacteristics(Queue readQueue, List targets) {
        synchronized (this) {
            if (characteristicStatus == CharacteristicStatus.READ_DONE) {
                characteristicStatus = CharacteristicStatus.UNKNOWN;
            }
            if (readQueue == null || readQueue.size() == 0) {
                notifyCharacteristicStatus(CharacteristicStatus.READ_DONE, null, null);
                return;
            }
            this.readQueue = new LinkedList(readQueue);
            readTargets = targets;
            currentReadCharacteristic = (CharacteristicTask) this.readQueue.peek();
            readNextCharacteristic(currentReadCharacteristic, targets);
        }
    }

    /**
     * move on to the next characteristic of the read flow once the current one is read
     */
    void handleReadCallback() {
        synchronized (this) {
            if (readQueue == null || currentReadCharacteristic == null) {
                return;
            }
            currentReadCharacteristic = nextCharacteristic(readQueue, currentReadCharacteristic);
            if (currentReadCharacteristic != null) {
                readNextCharacteristic(currentReadCharacteristic, readTargets);
            } else {
                notifyCharacteristicStatus(CharacteristicStatus.READ_DONE, null, null);
            }
        }
    }

    /**
     * get the gatt status
     */
    public int getGattStatus() {
        return gattStatus;
    }

    /**
     * check if a disconnect requested from the app is in progress
     */
    public boolean isDisconnected() {
        synchronized (this) {
            // True only for a disconnect that the app requested. A disconnect started by a failed
            // gatt operation leaves disconnectRequested false.
            return disconnectRequested && disconnecting;
        }
    }

    /**
     * get mac address of current device, without ":"
     */
    protected String getDeviceAddress() {
        synchronized (this) {
            String address = null;
            // A null or empty address gives null. Otherwise colons are removed and letters
            // upper-cased, so "0a:1b" becomes "0A1B".
            if (deviceAddress != null && deviceAddress.length() != 0) {
                address = deviceAddress.replace(":", "").toUpperCase();
            }
            return address;
        }
    }

    public String getFlowName() {
        String flowName = "null";
        synchronized (this) {
            if (currentStep != null) {
                // Underscores become slashes, "XOR" becomes "default", and the result is
                // lower-cased. For example, READ_XOR becomes "read/default". With no step, the
                // name is "null".
                flowName = currentStep.toString().replace('_', '/').replace("XOR", "default").toLowerCase();
            }
            return flowName;
        }
    }

    /**
     * get the BLE connection listener.
     */
    public ConnectionListener getBleConnection() {
        ConnectionListener connection = null;
        synchronized (this) {
            connection = this.bleConnection;
        }
        return connection;
    }

    /**
     * check if current working status value is return.
     *
     * @return A value of true means the handler don't ready for handle newly protocol profile;else
     */
    protected boolean isBusy() {
        synchronized (this) {
            return busy;
        }
    }

    /**
     * request disconnect from application
     */
    protected void requestDisconnect() {
        synchronized (this) {
            writeLog(buildStatisticInfo(deviceTag, "send disconnect request from app now....",
                    BleActionEventType.Request_Disconnect, null, true));
            // This is set before either path, so isDisconnected can report true as soon as
            // disconnecting is set.
            disconnectRequested = true;
            // Without a gatt client the disconnect goes by address, and the flow state is reset
            // here directly. With a client, disconnect(REQUEST) applies and does nothing if a
            // disconnect is already in progress.
            if (bluetoothGatt == null) {
                // no gatt client, disconnect by the mac address
                setBusy(false, "disconnect gatt with address");
                disconnecting = true;
                disconnectStatus = DisconnectStatus.UNKNOWN;
                currentStep = OperatingDirective.FREE;
                operatingMode = OperatingMode.FREE;
                BleConfig.getInstance().disconnectByAddress(deviceAddress);
            } else {
                disconnect(DisconnectStatus.REQUEST);
            }
        }
    }

    /**
     * get the next operation step
     */
    public OperatingDirective nextStep() {
        OperatingDirective step = null;
        synchronized (this) {
            if (stepQueue == null) {
                currentMessage = null;
                currentStep = null;
                BleLog.log(this, "failed to get next protocol message froma queue,is empty...", 1);
                return null;
            }
            // The first message is taken out with remove() in connect. So on the first call this
            // remove does nothing and the second message is peeked. Later calls drop the previous
            // head.
            stepQueue.remove(currentMessage);
            currentMessage = (ProtocolMessage) stepQueue.peek();
            // When the queue runs out, currentStep keeps its last value and currentMessage becomes
            // null.
            if (currentMessage == null || currentMessage.getOperatingDirective() == null) {
                BleLog.log(this, "failed to get next protocol message from queue >> " + currentMessage, 1);
                return null;
            }
            currentStep = currentMessage.getOperatingDirective();
            BleLog.log(this, "next step is :" + currentStep, 3);
            step = currentStep;
        }
        return step;
    }

    /**
     * get the next response protocol packet
     */
    public ResponsePacket nextResponsePacket() {
        ResponsePacket packet = null;
        synchronized (this) {
            // The do/while(false) only gives the two exit paths a break target; the body runs
            // once.
            do {
                if (responseQueue == null || responseQueue.size() <= 0) {
                    currentResponsePacket = null;
                    BleLog.log(this, "Done,no next response package to write,is over ....", 1);
                    break;
                }
                // Same head-as-current rule as the characteristic queues: the packet just written
                // is dropped here and the next one is peeked, so currentResponsePacket stays in
                // the queue until this method is called again.
                responseQueue.remove(currentResponsePacket);
                currentResponsePacket = (ResponsePacket) responseQueue.peek();
                if (currentResponsePacket == null) {
                    BleLog.log(this, "Done,no next response package to write ....", 1);
                    break;
                }
                BleLog.log(this, "next response package is :" + currentResponsePacket.toString(), 3);
                packet = currentResponsePacket;
            } while (false);
        }
        return packet;
    }
}
