package wxga.lanroren.cn.device;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

import cn.lanroren.ble.GattAttributes;

/** A 1688BLPS blood-pressure monitor: each time indications are on, it indicates its next measurement frame. */
public class PlayedBpMonitor extends PlayedDevice {
	private final BluetoothGattCharacteristic measurement;
	private final String[] frames;
	private int sent;

	/** frames: flags, SYS, DIA, MAP (16-bit little endian), pulse, as the monitor sends it. */
	public PlayedBpMonitor(String... frames) {
		super(UUID.fromString(GattAttributes.BLOOD_PRESSURE_SERVICE));
		measurement = add(UUID.fromString(GattAttributes.BLOOD_PRESSURE_MEAS), BluetoothGattCharacteristic.PROPERTY_INDICATE);
		this.frames = frames;
	}

	@Override
	void answer(UUID characteristic, String hex) {
	}

	@Override
	void afterNotificationsOn() {
		send(measurement, frames[Math.min(sent++, frames.length - 1)]);
	}
}
