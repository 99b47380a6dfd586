package wxga.lanroren.cn.device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

import cn.lanroren.ble.GattAttributes;

/** A 1688BLPS blood-pressure monitor: once indications are on, it indicates one measurement frame. */
public class PlayedBpMonitor extends PlayedDevice {
	private final BluetoothGattCharacteristic measurement;
	private final String frame;

	/** frame: flags, SYS, DIA, MAP (16-bit little endian), pulse, as the monitor sends it. */
	public PlayedBpMonitor(String frame) {
		super(UUID.fromString(GattAttributes.BLOOD_PRESSURE_SERVICE));
		measurement = add(UUID.fromString(GattAttributes.BLOOD_PRESSURE_MEAS), BluetoothGattCharacteristic.PROPERTY_INDICATE);
		this.frame = frame;
	}

	@Override
	void answer(UUID characteristic, String hex) {
	}

	@Override
	void afterNotificationsOn() {
		send(measurement, frame);
	}
}
