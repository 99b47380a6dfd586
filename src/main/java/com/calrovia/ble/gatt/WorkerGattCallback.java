package com.calrovia.ble.gatt;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.ResponsePacket;

import java.util.UUID;

/**
 * A GattCallback that drives one worker: each finished write sends the worker's next queued
 * response packet and, when none is left, hands on to onResponsesWritten.
 */
public abstract class WorkerGattCallback<W extends GattProtocolHandler> extends GattCallback {
    protected final W worker;

    protected WorkerGattCallback(W worker) {
        this.worker = worker;
    }

    /**
     * Whether the connect attempt failed or the link was lost.
     */
    protected static boolean isLost(DeviceConnectState state) {
        return DeviceConnectState.CONNECTED_FAILED == state || DeviceConnectState.DISCONNECTED == state;
    }

    /**
     * The step the worker's flow goes on with once the services are found: the current one, or
     * the next when the current one is CONNECT_DEVICE.
     */
    protected OperatingDirective firstStep() {
        OperatingDirective step = worker.currentStep;
        if (step == OperatingDirective.CONNECT_DEVICE) {
            step = worker.nextStep();
        }
        return step;
    }

    @Override
    public void onCharacteristicWrite(UUID characteristicUuid, byte[] value, boolean success) {
        if (!success) {
            // as a write that fails to start: the message can't be sent whole
            worker.writeFailed = true;
            worker.disconnect(DisconnectStatus.CANCEL);
            return;
        }
        ResponsePacket next = worker.nextResponsePacket();
        if (next != null) {
            worker.writeResponsePacket(next);
        } else {
            onResponsesWritten(characteristicUuid, value);
        }
    }

    /**
     * A write finished and no response packet is left to send. Does nothing unless overridden.
     */
    protected void onResponsesWritten(UUID characteristicUuid, byte[] value) {
    }
}
