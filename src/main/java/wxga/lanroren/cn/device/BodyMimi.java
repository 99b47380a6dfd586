/*
 * Connects to one body-composition scale through a bound BleService and turns its frames into one
 * ScalesInfo for dataCallBack. GetScaleData binds the service, registers a broadcast receiver and
 * polls every 1.5 s until the service hands over its IBle, then requests a connection. The
 * receiver drops broadcasts for other addresses. 500 ms after service discovery,
 * setupCharacteristics keeps the result and user-set characteristics and writes an 11-byte user
 * packet. Each write broadcast triggers a read of the result characteristic, and every read or
 * notification goes to parseNewScaleData, which acknowledges 0x02 (weight) and 0x03 (analysis)
 * frames and decodes the first 0x03 frame.
 */
package wxga.lanroren.cn.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.ScalesInfo;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.UserInfo;

import com.landatia.sdk.ble.BleGattCharacteristic;
import com.landatia.sdk.ble.BleGattService;
import com.landatia.sdk.ble.BleService;
import com.landatia.sdk.ble.IBle;

import java.math.BigDecimal;
import java.util.List;

import wxga.lanroren.cn.model.UserInfoBean;

public class BodyMimi implements ISFBLEHabitusScale {
	private ISFBLEHabitusScaleDataCallBack dataCallBack;
	private IBle ble;
	private BleService bleService;
	private String deviceAddress;
	/**
	 * Read target for results; writeUserInfo sends nothing while it is null.
	 */
	private BleGattCharacteristic testResultCharacteristic;
	/**
	 * Write target for the user packet and acknowledgements; requestTestResultRead reads nothing
	 * while it is null.
	 */
	private BleGattCharacteristic userSetCharacteristic;
	private Context context;
	/**
	 * Set by gatt_connected; after that, request_failed broadcasts are no longer reported as
	 * disconnections.
	 */
	private boolean connected = false;
	private BroadcastReceiver receiver;
	/**
	 * Counts reconnects after gatt_disconnected, allowing two. parseNewScaleData sets it to 2
	 * before a deliberate disconnect, so that disconnect is reported instead of retried.
	 */
	private int retryCount = 0;
	/**
	 * Lets onGetScaleData fire at most once; nothing here sets it back to true.
	 */
	private boolean scaleDataPending = true;
	/**
	 * Bound to the Looper of the constructing thread, so every delayed task here runs on that
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Built in GetScaleData; the 0x02 frame stores the weight string in mBodyInfo.mWeight and
	 * decodeUpdata parses it back.
	 */
	private UserInfoBean userInfoBean;
	private UserInfo userInfo;
	/**
	 * Marks that a 0x03 frame was handled, so the next 0x03 frame triggers the disconnect.
	 */
	private boolean dataReceived = false;
	/**
	 * Fixed to "BodyMini", so every equalsIgnoreCase check on it passes.
	 */
	private String scaleType = "BodyMini";

	public BodyMimi(Context context, ISFBLEHabitusScaleDataCallBack dataCallBack) {
		this.dataCallBack = dataCallBack;
		this.context = context;
	}

	@Override
	public void Init() {

	}

	/**
	 * Releases what GetScaleData created (the binding, the receiver and ble); without it, or on a
	 * second call, there is nothing to release. Once serviceConnection is cleared, a later
	 * GetScaleData has nothing to bind with.
	 */
	@Override
	public void UnInit() {
		// Cancels pending tasks, including the connect poll from GetScaleData, which otherwise
		// reposts itself every 1.5 s while ble is null.
		handler.removeCallbacksAndMessages(null);
		if (ble != null) {
			ble.disconnect(deviceAddress);
		}
		if (receiver != null) {
			// A non-null receiver means GetScaleData ran and bound the service, so both are undone
			// under the same check.
			context.unbindService(serviceConnection);

			context.unregisterReceiver(receiver);
		}
		ble = null;
		serviceConnection = null;
		receiver = null;
		Log.d("log", "执行了UnInit");

	}

	/**
	 * 和服务关联
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Supplies ble, which the delayed connect task in GetScaleData waits for.
			bleService = ((BleService.LocalBinder) service).getService();
			ble = bleService.getBle();
			if (ble != null) {
				ble.adapterEnabled();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only bleService is cleared; ble keeps pointing at the service's object until UnInit.
			bleService = null;
		}
	};

	/**
	 * 开始获取数据
	 * 
	 * @param deviceAddress
	 * @param userInfo
	 */
	@Override
	public void GetScaleData(String deviceAddress, UserInfo userInfo) {
		// Kept for packageInfoDownData, which runs later from setupCharacteristics.
		this.userInfo = userInfo;

		userInfoBean = new UserInfoBean();
		userInfoBean.mAge = (byte) userInfo.getiAge();
		// Height is rounded half-up to whole units, e.g. 172.5 becomes 173.
		userInfoBean.mHeight = new BigDecimal(userInfo.getdHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		userInfoBean.mGender = (byte) userInfo.getiSex();

		Intent gattServiceIntent = new Intent(context, BleService.class);
		// Binding is asynchronous, so ble is still null here; the delayed task below waits for
		// onServiceConnected.
		context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		createReceiver();
		// The receiver is created before connecting so it is already in place for the connection
		// broadcasts.
		context.registerReceiver(receiver, BleService.getIntentFilter());
		this.deviceAddress = deviceAddress;
		// deviceAddress is set before this task runs, and until it is set the receiver ignores
		// every broadcast through its null check.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (ble != null) {
					ble.requestConnect(BodyMimi.this.deviceAddress);
				} else {
					// Reschedules itself with no limit until ble exists or UnInit removes it.
					handler.postDelayed(this, 1500);
				}

			}
		}, 1500);

	}

	/**
	 * 下位机发出广播后的处理
	 */
	private void createReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Status received when connected, writing or reading values.
				Bundle extras = intent.getExtras();
				if ((deviceAddress == null) || (!deviceAddress.equals(extras.getString("ADDRESS")))) {
					return;// Discard other devices' messages
				}
				if ("com.landatia.sdk.ble.gatt_connected".equals(action)) {
					// onConnectSuccess fires on each gatt_connected broadcast, including ones
					// after reconnects.
					connected = true;
					dataCallBack.onConnectSuccess();
					// Status received when connected to GATT server.
				} else if ("com.landatia.sdk.ble.request_failed".equals(action)) {
					// A failed request counts as a disconnection only before the first connection.
					if (!connected) {
						dataCallBack.onDisconnected();
					}
				} else if ("com.landatia.sdk.ble.gatt_disconnected".equals(action)) {
					// With retryCount at 0 or 1 it reconnects, so the third disconnection (or any
					// after parseNewScaleData sets it to 2) reaches onDisconnected.
					if (retryCount < 2) {
						retryCount++;
						ble.requestConnect(deviceAddress);
					} else {
						dataCallBack.onDisconnected();
					}
					// Status received when GATT Disconnected.
				} else if ("com.landatia.sdk.ble.service_discovered".equals(action)) {
					// Status received when GATT get services.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Runs 500 ms after discovery and looks up the services again through
							// ble.
							setupCharacteristics(ble.getServices(deviceAddress));

						}
					}, 500);
				} else if ("com.landatia.sdk.ble.characteristic_read".equals(action)) {
					// Status received when GATT read a characteristic.
					byte[] values = extras.getByteArray("VALUE");
					if ("BodyMini".equalsIgnoreCase(scaleType)) {
						// Both read results and notifications go through parseNewScaleData.
						parseNewScaleData(values);
					}

				} else if ("com.landatia.sdk.ble.characteristic_write".equals(action)) {
					// Status received when GATT write a characteristic.
					if ("BodyMini".equalsIgnoreCase(scaleType)) {
						// Every write, whether the user packet or an acknowledgement, is followed
						// by a read of the result characteristic.
						requestTestResultRead();
					}
				} else if ("com.landatia.sdk.ble.characteristic_changed".equals(action)) {
					byte[] values = extras.getByteArray("VALUE");
					if ("BodyMini".equalsIgnoreCase(scaleType)) {
						parseNewScaleData(values);
					}
				}
			}
		};
	}

	/**
	 * 根据搜索到的指定电子秤 配置特征值
	 * 
	 * @param gattServices
	 */
	private void setupCharacteristics(List<BleGattService> gattServices) {
		// getServices may give null, and then no characteristic is set up.
		if (gattServices == null)
			return;
		String uuid = null;

		if ("BodyMini".equalsIgnoreCase(scaleType)) {
			uuid = GattAttributes.BLE_NEW_SCALE_SERVICE_UUID;
		}

		// Stays null only if scaleType is not "BodyMini".
		if (uuid == null) {
			return;
		}

		for (BleGattService service : gattServices) {// Loops through available GATT Services.
			if (uuid.equalsIgnoreCase(service.getUuid().toString())) {// 如果是 电子秤

				for (BleGattCharacteristic chara : service.getCharacteristics()) {

					if (GattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID.equalsIgnoreCase(chara.getUuid().toString())) {// 返回结果
						// This characteristic is only subscribed and read once; it is not kept in
						// a field.
						if ((chara.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
							ble.requestCharacteristicNotification(deviceAddress, chara);
							ble.requestReadCharacteristic(deviceAddress, chara);
						}
					} else if (GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID.equalsIgnoreCase(chara.getUuid().toString())) {
						this.testResultCharacteristic = chara;
					} else if (GattAttributes.BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID.equalsIgnoreCase(chara.getUuid().toString())) {// 用户数据
						this.userSetCharacteristic = chara;
						// The packet goes out only if the result characteristic came earlier in
						// this loop, since writeUserInfo returns while testResultCharacteristic is
						// null.
						byte[] sendData = packageInfoDownData(userInfo);
						writeUserInfo(sendData);
					}
				}

			}

		}

	}

	/**
	 * 处理电子秤发出广播后返回的结果
	 * 
	 * @param values
	 */
	public ScalesInfo parseNewScaleData(byte[] values) {

		// A read with no value is retried after 500 ms.
		if (values == null) {
			handler.postDelayed(new Runnable() { // 秒后执行Runnable中的run方法

				@Override
				public void run() {
					requestTestResultRead();
				}
			}, 500);
			return null;
		} else if (values.length > 2 && values[2] == 0x02) {// 返回的第一步是重量的时候
			float weight = this.parseWeight(values);
			userInfoBean.mBodyInfo.mWeight = String.valueOf(weight);
			// Acknowledgements repeat the frame code with the high bit set: 0x02 → 0x82, 0x03 →
			// 0x83.
			byte[] returnData = this.parseResultCodeData(0x82);
			writeUserInfo(returnData);
		} else if (values.length > 2 && values[2] == 0x03) {
			// On a repeated 0x03 frame, the disconnect below reaches onDisconnected instead of
			// reconnecting, because retryCount is already 2.
			if (dataReceived) {
				retryCount = 2;
				ble.disconnect(deviceAddress);
			}
			// Every 0x03 frame is acknowledged, including the one that triggers the disconnect.
			byte[] returnData2 = this.parseResultCodeData(0x83);
			writeUserInfo(returnData2);
			dataReceived = true;
			// 返回的第二个是脂肪率的时候
			ScalesInfo scaleInfo = null;
			// If decodeUpdata fails, null is still delivered and scaleDataPending is still
			// cleared.
			if (scaleDataPending) {
				scaleInfo = decodeUpdata(values, userInfoBean);
				dataCallBack.onGetScaleData(scaleInfo);
				scaleDataPending = false;
			}

			return scaleInfo;
		} else {
			// Any other frame code, or a frame of three bytes or fewer, leads to another read 1 s
			// later.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					requestTestResultRead();
				}
			}, 1000);

		}
		return null;

	}

	private void requestTestResultRead() {
		// Skips until setupCharacteristics has found the user-set characteristic.
		if (userSetCharacteristic != null) {
			ble.requestReadCharacteristic(deviceAddress, testResultCharacteristic);
		}
	}

	/**
	 * 向电子秤的用户设置特征值写入数据
	 * 
	 * @param values
	 */
	private void writeUserInfo(byte[] values) {
		if (testResultCharacteristic == null)
			return;
		userSetCharacteristic.setValue(values);
		ble.requestWriteCharacteristic(deviceAddress, userSetCharacteristic, "new");
	}

	/**
	 * 发送数据
	 * 
	 * @param userInfo
	 */
	public byte[] packageInfoDownData(UserInfo userInfo) {

		// Layout: 0xBC 0x01 header, 0x81 command, 0x03, sex, age, height, then the same four
		// trailing bytes as the acknowledgements.
		byte[] bytes = new byte[11];
		// getiSex() of 2 gives 0x30; any other value gives 0x31.
		int sex = userInfo.getiSex() == 2 ? 0x30 : 0x31;// 性别
		int height = new BigDecimal(userInfo.getdHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

		int hIndex = height / 100;
		bytes[0] = (byte) 0xBC;
		bytes[1] = (byte) 0x01;
		bytes[2] = (byte) 0x81;
		bytes[3] = (byte) 0x03;
		bytes[4] = (byte) sex;
		bytes[5] = (byte) userInfo.getiAge();
		// The cast keeps the low 8 bits, e.g. 173 becomes 0xAD; age in byte 5 is cast the same
		// way.
		bytes[6] = (byte) height;
		bytes[7] = (byte) 0xD4;
		bytes[8] = (byte) 0xC6;
		bytes[9] = (byte) 0XC8;
		bytes[10] = (byte) 0XD4;
		return bytes;
	}

	/**
	 * 根据电子秤返回命令确定回传数据
	 * 
	 * @param cmd
	 *        返回命令值
	 */
	public byte[] parseResultCodeData(int cmd) {
		// Eight bytes: the same header and trailer as the user packet, the command at index 2 and
		// zero at index 3.
		byte[] bytes = new byte[8];
		bytes[0] = (byte) 0xBC;
		bytes[1] = (byte) 0x01;
		bytes[2] = (byte) cmd;
		bytes[3] = (byte) 0x00;
		bytes[4] = (byte) 0xD4;
		bytes[5] = (byte) 0xC6;
		bytes[6] = (byte) 0XC8;
		bytes[7] = (byte) 0XD4;
		return bytes;
	}

	/**
	 * 解析过称数据
	 * 
	 * @param value
	 *        返回的数据
	 */
	public float parseWeight(byte[] value) {
		// Null input or fewer than 8 bytes gives 0.
		float weight = 0;
		if (value != null && value.length >= 8) {
			int[] weightByte = SFStringUtil.byteArrayToIntArray(value);
			// Bytes 5–7 give hundreds-scaled, unit and hundredth parts, e.g. 0, 65, 43 → 65.43.
			weight = weightByte[5] * 100 + weightByte[6] + weightByte[7] / 100f;
			// Rounds to one decimal: 65.43 → round(654.3) = 654 → 65.4.
			weight = Math.round(weight * 10) / 10f;
		}
		return weight;
	}

	/**
	 * 上传的数据在此解码
	 * 
	 * @param bluetoothData
	 *        上传的蓝牙数据
	 * @param userInfo
	 *        用户信息
	 */
	public ScalesInfo decodeUpdata(byte[] bluetoothData, UserInfoBean userInfo) {
		if (bluetoothData == null)
			return null;
		try {
			ScalesInfo data = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
			// Item ii comes from bytes 4ii+4 to 4ii+7, so a full frame needs at least 248 bytes; a
			// shorter one throws inside the try and yields null.
			final int iItemCount = 61;// 返回过来的数据所包含的项目数
			float[] sData = new float[iItemCount];
			for (int ii = 0; ii < sData.length; ii++) {
				int iIndex = ii * 4 + 4;// 返回过来的数据的坐标值
				// A sign byte of 1 negates the item; any other value keeps it positive.
				byte iSign = bluetoothData[iIndex];
				// The bytes are used as signed Java values, e.g. 0, 22, 50 gives 0 + 22 + 0.5 =
				// 22.5.
				float H = (bluetoothData[iIndex + 1]) * 100;
				float M = bluetoothData[iIndex + 2];
				float L = (bluetoothData[iIndex + 3]) / 100f;
				if (iSign == 1) {
					sData[ii] = 0 - (H + M + L);
				} else {
					sData[ii] = (H + M + L);
				}
			}

			// 设备类型
			data.setSBLX(75);
			// 体重
			data.setWEI(Float.parseFloat(userInfo.mBodyInfo.mWeight));
			// 体脂肪量
			data.setBFM(sData[15]);
			// 脂肪百分比
			data.setPBF(sData[18] / 100f);
			// 骨骼肌数量
			data.setSLM(sData[3]);
			// 体水
			data.setTBW(sData[12]);
			// 水分百分比
			data.setPBW(sData[12] / data.getWEI());
			// 内脏脂肪
			data.setVL(sData[24]);
			// BMI
			data.setBMI(sData[25]);
			// 基础代谢率
			data.setBMR(sData[28]);
			// 身体年龄
			data.setAMB(sData[29]);
			// 骨量
			data.setBONE(sData[9] / Float.parseFloat(userInfo.mBodyInfo.mWeight));
			// 肌肉量
			data.setSMM(sData[30]);
			// 脂肪下限值
			data.setBFM_L((sData[19] / 100f) * Float.parseFloat(userInfo.mBodyInfo.mWeight));
			// 脂肪上限值
			data.setBFM_H((sData[20] / 100f) * Float.parseFloat(userInfo.mBodyInfo.mWeight));
			// BMI下限值
			data.setBMI_L(sData[26]);
			// BMI上限值
			data.setBMI_H(sData[27]);
			// 肌肉量下限值
			data.setSMM_L(sData[31]);
			// 肌肉量上限值
			data.setSMM_H(sData[32]);
			// 蛋白质评价
			data.setC_BFW(sData[34]);
			// （脂肪率）下限值
			data.setPBF_L(sData[19] / 100f);
			// （脂肪率）上限值
			data.setPBF_H(sData[20] / 100f);
			// 骨骼肌评价
			data.setSLM_STA(sData[40]);
			// 得分
			data.setSCORE(new BigDecimal(sData[60]).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

			// Mineral is clamped at zero, while BW stores the same item unclamped.
			data.setMINE(sData[9] > 0 ? sData[9] : 0);// 矿物质
			data.setPROT(sData[6] > 0 ? sData[6] : 0);// 蛋白质
			data.setBW(sData[9]);
			data.setBW_H(sData[11]);
			data.setBW_L(sData[10]);

			// From here each value and its _H/_L bounds are copied as decoded, e.g. FFBW from item
			// 0, its low from 1 and its high from 2.
			data.setFFBW(sData[0]);
			data.setFFBW_H(sData[2]);
			data.setFFBW_L(sData[1]);
			data.setGW(sData[39]);
			data.setSLM_H(sData[5]);
			data.setSLM_L(sData[4]);
			data.setPROT_H(sData[8]);
			data.setPROT_L(sData[7]);
			data.setSW(sData[36]);
			data.setSW_H(sData[38]);
			data.setSW_L(sData[37]);
			data.setTBW_H(sData[14]);
			data.setTBW_L(sData[13]);
			// Fat-free mass is the stored weight minus item 15, e.g. 65.4 − 13.2 = 52.2.
			data.setFFM(Float.parseFloat(userInfo.mBodyInfo.mWeight) - sData[15]);
			return data;
		} catch (Exception e) {
			// Any failure, such as a short frame or an unparsable weight string, returns null.
			e.printStackTrace();

			return null;
		}
	}

}
