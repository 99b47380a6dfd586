/*
 * Dispatches messages for a PedometerProtocol on the looper it is given. Messages whose obj is
 * null are dropped. When arg1 is 3, obj holds raw voltage bytes: they are parsed into
 * connection.voltage, logged, and passed once to readListener. When arg1 is 1, obj holds a
 * DeviceDataPackage, which goes to processReturnedData. Any other arg1 is ignored.
 */
package com.calrovia.ble.connect.scale;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.VoltageState;
import com.calrovia.ble.log.ActionLogStore;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.command.DeviceDataPackage;
import com.calrovia.ble.util.ProtocolParams;

class ConnectHandler extends Handler {

	final PedometerProtocol connection;

	public ConnectHandler(PedometerProtocol connection, Looper looper) {
		super(looper);
		this.connection = connection;
	}

	@Override
	public void handleMessage(Message message) {
		if (message != null) {
			if (message.obj == null) {
				return;
			}

			// voltage data from the device
			if (3 == message.arg1) {

				byte[] sourceData = (byte[]) message.obj;
				connection.voltage = ProtocolParams.parseVoltage(sourceData);
				// The raw bytes stay with the parsed voltage, so listeners and later reads can see
				// the original frame.
				connection.voltage.setSourceData(sourceData);

				int state = connection.voltage.getFlag();
				float voltageValue = connection.voltage.getValue();

				String log = "voltage,value=" + voltageValue + "," + VoltageState.toString(state);
				ActionLogStore.getInstance().record(connection.deviceAddress, BleActionEventType.Data_Parse, true, log, null);

				if (connection.readListener != null) {
					connection.readListener.onDeviceVoltageValue(sourceData, state, voltageValue);
					// Clearing the listener after one callback means later voltage messages reach
					// no one until a new readListener is set.
					connection.readListener = null;
				}

			// returned measure data
			} else if (1 == message.arg1) {
				connection.processReturnedData((DeviceDataPackage) message.obj);

			}
		}
	}

}
