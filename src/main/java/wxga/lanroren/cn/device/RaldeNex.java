/*
 * Adapts a scale driven by a callback-based Bluetooth library to ISFBLEHabitusScale. The
 * constructor runs Init, which creates the library objects and registers opCallback; GetScaleData
 * resolves the device from its address and connects after 1 s. Control then moves through the
 * callbacks: a successful connection asks for pure guest mode 1 s later, a successful guest mode
 * sends the user's height, age and sex, and onTestDataInfo turns the measurement into a ScalesInfo
 * for dataCallBack. UnInit removes the callback, disconnects and destroys this instance's
 * operation object.
 */
package wxga.lanroren.cn.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.ScalesInfo;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.UserInfo;

import com.raldenex.ryfibluetoothlibrary.BluetoothDeviceOpration;
import com.raldenex.ryfibluetoothlibrary.BluetoothOpration;
import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;

import java.util.List;

public class RaldeNex implements ISFBLEHabitusScale {
	/**
	 * Static and replaced by every Init, so it holds the BluetoothOpration created last; each
	 * instance drives and tears down the one that it created.
	 */
	public static BluetoothOpration mBluetoothOpration;
	/**
	 * The operation object this instance created; all calls here go through it, not through the
	 * static field.
	 */
	private BluetoothOpration ownOpration;
	private BluetoothDeviceOpration deviceOpration = null;
	private ISFBLEHabitusScaleDataCallBack dataCallBack;
	private Context context;
	/**
	 * Set by GetScaleData and read in onPureGuestMode, so GetScaleData has to run before that
	 * callback.
	 */
	private UserInfo userInfo;

	public RaldeNex(Context context, ISFBLEHabitusScaleDataCallBack dataCallBack) {
		this.dataCallBack = dataCallBack;
		this.context = context;
		// Init runs once here, so opCallback is registered before any GetScaleData call.
		Init();
	}

	/**
	 * Points both the static field and ownOpration at one new object, and registers opCallback on
	 * it.
	 */
	@Override
	public void Init() {
		// 查询设备实例化、
		deviceOpration = new BluetoothDeviceOpration(context);
		// 主要操作类实例化、context 需要传入
		mBluetoothOpration = ownOpration = new BluetoothOpration(context);
		// 加入回调监听
		mBluetoothOpration.addBluetoothOprationCallback(opCallback);
	}

	@Override
	public void UnInit() {
		deviceOpration = null;
		// The callback comes off first, then the connection is closed and the object destroyed;
		// ownOpration keeps its reference afterwards.
		ownOpration.removeBluetoothOprationCallback(opCallback);
		ownOpration.disconnect();
		ownOpration.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void GetScaleData(String deviceAddress, UserInfo userInfo) {
		this.userInfo = userInfo;
		// 连接设备
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// getRemoteDevice throws IllegalArgumentException for a malformed address.
		final BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(deviceAddress);

		// The Handler uses the calling thread's Looper; the connection starts 1 s later.
		new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ownOpration.connect(device);

					}
				}, 1000);

	}

	/**
	 * Only the connect, disconnect, guest-mode, select-user and test-data handlers act; every
	 * other method is empty.
	 */
	BluetoothOprationCallback opCallback = new BluetoothOprationCallback() {

		@Override
		public void onZero(int opFlag) {

		}

		@Override
		public void onWriteNumber(int opFlag) {

		}

		@Override
		public void onWeight(int sex, double weight) {

		}

		@Override
		public void onUserIsExist(int opFlag) {

		}

		@Override
		public void onUpdateUser(int opFlag) {

		}

		@Override
		public void onTestDataInfo(TestDataInfo testDataInfo) {
			// Created outside the try, so a parse failure still delivers the fields filled before
			// it.
			ScalesInfo data = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
			try {
				data.setSBLX(56);
				data.setWEI(Double.parseDouble(testDataInfo.getWeight()));
				data.setVL(Double.parseDouble(testDataInfo.getInfat()));
				data.setAMB(Double.parseDouble(testDataInfo.getBodyage()));
				// Fat mass = fat percent × weight / 100, e.g. 20 and 70 → 14.
				data.setBFM(Double.parseDouble(testDataInfo.getBf()) * Double.parseDouble(testDataInfo.getWeight()) / 100);
				data.setBMI(Double.parseDouble(testDataInfo.getBmi()));
				data.setBMR(Double.parseDouble(testDataInfo.getBmr()));
				data.setBONE(Double.parseDouble(testDataInfo.getBone()));
				data.setPBF(Double.parseDouble(testDataInfo.getBf()) / 100);
				// Water is stored both as a fraction (PBW) and as a mass (TBW = percent × weight /
				// 100).
				data.setPBW(Double.parseDouble(testDataInfo.getWatrer()) / 100);
				data.setSCF(Double.parseDouble(testDataInfo.getSfat()) * Double.parseDouble(testDataInfo.getWeight()) / 100);
				data.setTBW(Double.parseDouble(testDataInfo.getWatrer()) * Double.parseDouble(testDataInfo.getWeight()) / 100);
				// Bone is taken as a percentage of weight here, e.g. 4 and 70 → 2.8, while BONE
				// keeps the raw value.
				data.setMINE(Double.parseDouble(testDataInfo.getBone()) / 100 * Double.parseDouble(testDataInfo.getWeight()));
				// Protein = weight − fat − mineral − water, floored at 0, e.g. 70 − 14 − 2.8 −
				// 38.5 = 14.7.
				data.setPROT(data.getWEI() - data.getBFM() - data.getMINE() - data.getTBW() > 0 ? data.getWEI() - data.getBFM() - data.getMINE() - data.getTBW() : 0);
				// Skeletal mass = weight − fat − mineral, floored at 0, e.g. 70 − 14 − 2.8 = 53.2.
				data.setSLM(data.getWEI() - data.getBFM() - data.getMINE() > 0 ? data.getWEI() - data.getBFM() - data.getMINE() : 0);
				data.setFFM(Double.parseDouble(testDataInfo.getWeight()) - data.getBFM());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			dataCallBack.onGetScaleData(data);
		}

		@Override
		public void onSelectUserScale(List<TestDataInfo> testDataInfo) {

		}

		@Override
		public void onSelectUserScale(int opFlag) {
			// 当 opFlag=0 选择用户模式
			if (opFlag == 0) {
				// A result of 0 is forwarded; any other value ends the connection.
				dataCallBack.onSelectUserScale(opFlag);
			} else {
				// 否则失败
				ownOpration.disconnect();
			}
		}

		@Override
		public void onSelectAllUser(Context context, Intent intent, List<User> user) {

		}

		@Override
		public void onResetScaleParam(int opFlag) {

		}

		@Override
		public void onReadNumber(String number) {

		}

		@Override
		public void onReadMacAddress(String macAddress) {

		}

		@Override
		public void onPureGuestMode(int opFlag) {
			if (opFlag == 0) {

				// 当 opFlag=0 进入纯客人模式；
				if (ownOpration != null && userInfo.getdHeight() >= 100 && userInfo.getdHeight() <= 220 && userInfo.getiAge() >= 10 && userInfo.getiAge() <= 80) {
					// Height is truncated by the int cast, e.g. 172.6 → "172", and sex gets a
					// leading zero, e.g. 1 → "01".
					ownOpration.selectUserScale("09", String.valueOf((int) userInfo.getdHeight()), String.valueOf(userInfo.getiAge()), "0" + userInfo.getiSex());
				} else {
					Toast.makeText(context, "Age than 9 and less than 81. Height greater than 99 and less than 221", Toast.LENGTH_LONG).show();
				}
				// Forwarded whether or not the user profile was sent.
				dataCallBack.onPureGuestMode(opFlag);

			} else {
				// 否则失败
				ownOpration.disconnect();
			}
		}

		@Override
		public void onGetUserInfo(User user) {

		}

		@Override
		public void onDisconnected(Context context, Intent intent) {
			// 当蓝牙断开通讯时调用
			dataCallBack.onDisconnected();
		}

		@Override
		public void onDeleteUser(int opFlag) {

		}

		@Override
		public void onDeleteUserScale(int opFlag) {

		}

		@Override
		public void onCreateNewUser(int opFlag) {

		}

		@Override
		public void onConnectSuccess(Context context, Intent intent) {
			// 当蓝牙自动连接成功并开启通知成功时调用
			dataCallBack.onConnectSuccess();
			// Guest mode is requested 1 s after connecting; its result arrives in onPureGuestMode.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 进入纯客户模式
					ownOpration.pureGestMode();

				}
			}, 1000);

		}

		@Override
		public void onQuitPureGuestMode(int opFlag) {

		}
	};

}
