/*
 * Constants shared by the Bluetooth client and server: the serial-port service UUID string used as
 * a default, connection state codes, and message codes sent through a Handler.
 */
package cn.lanroren.bluetooth;

public class BTTools
{
	// 标准SerialPortServiceID，客户端和服务端的统一
	public static final String UUID = "00001101-0000-1000-8000-00805F9B34FB";

	// 定义几个Socket的状态
	public static final int STATE_NONE = 0; // 没有初始化
	public static final int STATE_LISTEN = 1; // 等待连接状态
	public static final int STATE_CONNECTING = 2; // 正在连接
	public static final int STATE_CONNECTED = 3; // 已经连接了
	public static final int STATE_STOP = 4; // 已经停止
	public static final int STATE_CONNECTFAILED=6;  //连接失败

	// 连接与配对相关的消息
	public static final int CONNECT_FAIL = 30;
	public static final int CONNECT_BEGIN = 31;
	public static final int CONNECT_SUCCESS = 32;
	public static final int REQUIRE_PAIR = 33; // 需要配对
	public static final int PAIR_ING = 34; // 配对中
	public static final int PAIR_SUCCESS = 35; // 配对成功
	public static final int FIND_OTHER = 36; // 找到其他设备

	public static final int DISCONVER_BEGIN = 21; // 搜索中
	public static final int DISCONVER_END = 22; // 搜索结束

	public static final int GET_DATA = 40;
	public static final int GET_BADDATA = 41;

}
