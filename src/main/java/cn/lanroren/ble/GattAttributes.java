/*
 * Holds the UUID strings of the services, characteristics and descriptors used to talk to the
 * supported devices; callers turn them into UUID objects with UUID.fromString, which reads the hex
 * digits regardless of case. Entries of the form 0000xxxx-0000-1000-8000-00805f9b34fb are 16-bit
 * short ids expanded with the Bluetooth base UUID.
 */
package cn.lanroren.ble;

/**
 * 	BLE 通信所用的UUID
 */

public class GattAttributes {
	
	public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
	public static String WEIGHT_MEASUREMENT = "00002a98-0000-1000-8000-00805f9b34fb";
	public static String CHARACTERISTIC_EXTENDED_PROPERTIES = "00002900-0000-1000-8000-00805f9b34fb";
	public static String CHARACTERISTIC_USER_DESCRIPTION = "00002901-0000-1000-8000-00805f9b34fb";
	/**
	 * SFBLE looks this descriptor up on a characteristic and writes the caller's bytes to it to
	 * switch notifications on the remote device.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	
	public static String HEART_RATE_SERVICE = "0000180d-0000-1000-8000-00805f9b34fb";
	public static String USER_DATA_SERVICE = "0000181c-0000-1000-8000-00805f9b34fb";
	public static String MANUFACTURER_NAME_STRNG = "00002a29-0000-1000-8000-00805f9b34fb";
	public static String Device_Information_Service = "0000180a-0000-1000-8000-00805f9b34fb";


	/**
	 *	 TCL
	 */
	public static String TCL_UART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	/**
	 * Within this service the write characteristic ends its first group in 0002 and the read one
	 * in 0003, one step above the service's 0001.
	 */
	public static String TCL_WRITE_character = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	public static String TCL_READ_character = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";


	/**
	 * 手环
	 */

	public static String FITBAND_UART_SERVICE = "0000190a-0000-1000-8000-00805f9b34fb";
	/**
	 * Commands are written to 0001 and replies arrive as notifications on 0002, both under service
	 * 0x190A.
	 */
	public static String FITBAND_WRITE_character = "00000001-0000-1000-8000-00805f9b34fb";
	public static String FITBAND_NOTIFY_character = "00000002-0000-1000-8000-00805f9b34fb";

	/**
	 * 
	 * 	华为数据采集手环
	 */
	
	
	public static String HW_SERVICE = "0000FC00-0000-1000-8000-00805f9b34fb";
	/**
	 * Same write/notify pairing: FC21 for writes and FC20 for notifications under service FC00;
	 * the upper-case hex parses the same as lower-case.
	 */
	public static String HW_WRITE = "0000FC21-0000-1000-8000-00805f9b34fb";
	public static String HW_NOTIFY = "0000FC20-0000-1000-8000-00805f9b34fb";
	
	
	/**
	 * Another write/notify pair: fff6 for writes and fff7 for notifications under service fff0.
	 */
	public static String ShiPF_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static String ShiPF_WRITE = "0000fff6-0000-1000-8000-00805f9b34fb";
	public static String ShiPF_NOTIFY = "0000fff7-0000-1000-8000-00805f9b34fb";

	
	
	
	public static String BLOOD_PRESSURE_SERVICE = "00001810-0000-1000-8000-00805f9b34fb";
	public static String BLOOD_PRESSURE_MEAS = "00002a35-0000-1000-8000-00805f9b34fb";
	
	/**
	 * The two scale families use different id styles: the older result and user-info
	 * characteristics are full 128-bit ids, the newer ones are 16-bit ids bca1 and bca2 under
	 * service bca0.
	 */
	public static String BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "1a2ea400-75b9-11e2-be05-0002a5d5c51b";
	public static String BLE_NEW_SCALE_SERVICE_UUID = "0000bca0-0000-1000-8000-00805f9b34fb";
	public static String BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "0000bca1-0000-1000-8000-00805f9b34fb";
	public static String BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID = "0000bca2-0000-1000-8000-00805f9b34fb";
	public static String BLE_NEW_SCALE_USER_INFO_CHARACTERISTIC_UUID = "23b4fec0-75b9-11e2-972a-0002a5d5c51b";
	
	
	/**
	 * Each VEEPOO feature uses three ids sharing a prefix: ...0001 is the service, ...0002 the
	 * data characteristic and ...0003 the configuration characteristic, so sleep is F00A0001,
	 * F00A0002 and F00A0003.
	 */
	public static String VEEPOO_SLEEP_SERVICE = "F00A0001-0451-4000-B000-000000000000";
	public static String VEEPOO_BATTERY_SERVICE = "F0080001-0451-4000-B000-000000000000";
	public static String VEEPOO_CLOCK_SERVICE = "F0020001-0451-4000-B000-000000000000";
	public static String VEEPOO_STEP_SERVICE = "F0010001-0451-4000-B000-000000000000";
	public static String VEEPOO_HEART_RATE_SERVICE = "F0040001-0451-4000-B000-000000000000";
	public static String VEEPOO_SLEEP_CONF = "F00A0003-0451-4000-B000-000000000000";
	public static String VEEPOO_STEP_CONF = "F0010003-0451-4000-B000-000000000000";
	public static String VEEPOO_CLOCK_CONF = "F0020003-0451-4000-B000-000000000000";
	public static String VEEPOO_HEART_RATE_CONF = "F0040003-0451-4000-B000-000000000000";
	public static String VEEPOO_BATTERY_CONF = "F0080003-0451-4000-B000-000000000000";
	
	public static String VEEPOO_SLEEP_DATA = "F00A0002-0451-4000-B000-000000000000";
	public static String VEEPOO_STEP_DATA = "F0010002-0451-4000-B000-000000000000";
	public static String VEEPOO_CLOCK_DATA = "F0020002-0451-4000-B000-000000000000";
	public static String VEEPOO_HEART_RATE_DATA = "F0040002-0451-4000-B000-000000000000";
	public static String VEEPOO_BATTERY_DATA = "F0080002-0451-4000-B000-000000000000";
}
