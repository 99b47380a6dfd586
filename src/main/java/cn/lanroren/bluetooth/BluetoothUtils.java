/*
 * Calls BluetoothDevice bonding methods by name through reflection, given the device's class and
 * the device itself. Each call looks up the method on btClass, invokes it on the device and
 * returns its Boolean result. A method that cannot be found or invoked throws to the caller,
 * except in setPin, which catches the error and returns false. printAllInform only logs the public
 * method and field names of a class.
 */
package cn.lanroren.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 蓝牙设备连接反射实现
 */
public class BluetoothUtils {
	/**
	 * 设置配对密码
	 */

	static public boolean autoBond(Class btClass, BluetoothDevice device,
			String strPin) throws Exception {
		// getMethod finds public methods, inherited ones included; the PIN is passed as the bytes
		// of strPin in the platform's default charset.
		Method autoBondMethod = btClass.getMethod("setPin", new Class[] { byte[].class });
		Boolean result = (Boolean) autoBondMethod.invoke(device,
				new Object[] { strPin.getBytes() });
		return result;
	}

	/***
	 * 与设备解除配对
	 */
	static public boolean removeBond(Class btClass, BluetoothDevice btDevice) throws Exception {
		Method removeBondMethod = btClass.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue;
	}

	static public boolean createBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		Method createBondMethod = btClass.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue;
	}

	// 手机和蓝牙采集器配对
	static public boolean setPin(Class btClass, BluetoothDevice btDevice,
			String str) throws Exception {
		// Every failure is printed and swallowed, and the method then returns false; otherwise
		// it returns what setPin produced.
		boolean success = false;
		try {
			// getDeclaredMethod searches only methods declared on btClass itself, not inherited
			// ones, unlike the getMethod lookups in the other methods.
			Method method = btClass.getDeclaredMethod("setPin", byte[].class);
			Boolean returnValue = (Boolean) method.invoke(btDevice, str.getBytes());
			Log.e("returnValue", "" + returnValue);
			// Boolean.TRUE.equals gives false for a null result instead of throwing.
			success = Boolean.TRUE.equals(returnValue);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	// 取消用户输入
	static public boolean cancelPairingUserInput(Class btClass,
			BluetoothDevice device) throws Exception {
		Method cancelPairingUserInputMethod = btClass.getMethod("cancelPairingUserInput");
		Boolean returnValue = (Boolean) cancelPairingUserInputMethod.invoke(device);
		return returnValue.booleanValue();
	}

	// 取消配对
	static public boolean cancelBondProcess(Class btClass,
			BluetoothDevice device) throws Exception {
		Method cancelBondProcessMethod = btClass.getMethod("cancelBondProcess");
		Boolean returnValue = (Boolean) cancelBondProcessMethod.invoke(device);
		return returnValue.booleanValue();
	}

	/**
	 * 打印类的所有公共方法和字段名
	 */
	static public void printAllInform(Class btClass) {
		try {
			Method[] method = btClass.getMethods();
			for (int i = 0; i < method.length; i++) {
				// Each name is logged with its index in the array from getMethods.
				Log.e("method name", method[i].getName() + ";and the i is:"
						+ i);
			}
			// 取得所有常量
			Field[] field = btClass.getFields();
			for (int i = 0; i < field.length; i++) {
				Log.e("Field name", field[i].getName());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
