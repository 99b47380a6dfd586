/*
 * Finds a Bluetooth device whose name contains a filter string, bonds with it if needed, and opens
 * an RFCOMM socket to it. startDiscoveryBluetoothDevice registers DeviceReceiver and starts
 * discovery. The receiver handles found, name-changed, bond-changed and discovery-finished
 * broadcasts, and once a matching device is bonded it unregisters itself and starts ConnectThread.
 * That thread reports progress through the Handler and, on success, stores the socket that
 * getBluetoothSocket returns. The found flag and the adapter, receiver and socket fields are
 * shared by these steps, and onDestoryBTClient releases the socket and the receiver.
 */
package cn.lanroren.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * 这是蓝牙连接类，用于搜索，配对和连接蓝牙设备
 */
public class BluetoothClient
{
	private Context context;
	private BluetoothAdapter adapter;
	/**
	 * The constructor always replaces this with the caller's UUID.
	 */
	private UUID uuid = UUID.fromString(BTTools.UUID); // 这是设备通讯标准id，是通用的

	/**
	 * Written only by ConnectThread: copied to socket after connect() succeeds, set to null on
	 * failure.
	 */
	private BluetoothSocket connectSocket; // 连接socket
	private BluetoothSocket socket; // 用于读写的socket
	private int state;
	private String nameFilter; // 需要连接的蓝牙过滤器

	private Handler handler;
	/**
	 * Stored by startDiscoveryBluetoothDevice and applied during bonding only when it is not
	 * empty.
	 */
	private String pin;

	private String deviceAddress; // 蓝牙设备mac地址
	private String deviceName;

	/**
	 * Non-null exactly while registered with context; every unregister path sets it to null, so it
	 * is never unregistered twice.
	 */
	private DeviceReceiver receiver; // 监听设备搜索
	/**
	 * Compared case-sensitively with "Secure"; any other value selects an insecure RFCOMM socket.
	 */
	private String securityLevel;

	// 返回连接socket，用于读取和发送
	public BluetoothSocket getBluetoothSocket()
	{
		return socket;
	}

	public int getState() {
		return state;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * @param content
	 *            上下文
	 * @param mhandler
	 *            消息处理句柄
	 * @param deviceuuid
	 *            要连接设备的uuid
	 * @param nameFilter
	 *            过滤名
	 * @param security
	 *            为"Secure"时使用安全连接，否则使用不安全连接
	 */
	public BluetoothClient(Context content, Handler mhandler,String deviceuuid,String nameFilter,String security)
	{
		context=content;
		this.handler = mhandler;//设置消息句柄
		// UUID.fromString throws IllegalArgumentException on a malformed string, so a bad
		// deviceuuid makes construction fail.
		this.uuid = UUID.fromString(deviceuuid);

		this.nameFilter=nameFilter;//设置设备名过滤，只连接名称包含该字符串的设备

		state = BTTools.STATE_NONE;
		// 设置连接时候执行标准连接还是不安全连接
		this.securityLevel = security;
	}
	
	

	/**
	 * 开启搜索蓝牙模块
	 * 
	 * @param pincode
	 *            配对密码，为空时不设置
	 */
	public void startDiscoveryBluetoothDevice(String pincode)
	{
		pin = pincode;
		state = BTTools.STATE_NONE;
		// Resetting found lets the receiver pick a matching device again and makes a finished scan
		// restart discovery.
		found = false;
		// 得到蓝牙适配器
		adapter = BluetoothAdapter
				.getDefaultAdapter();

		// 注册广播
		registerDeviceReceiver();

		// 开始搜索
		if (!adapter.isDiscovering())
		{
			// Started only if not already running; the receiver restarts it after each finished
			// scan until a match is found.
			adapter.startDiscovery();
		}

		// 发送开始搜索消息
		Message message = handler.obtainMessage();
		// DISCONVER_BEGIN (21) is sent as soon as discovery is requested, not on an adapter
		// broadcast.
		message.what = BTTools.DISCONVER_BEGIN;
		handler.sendMessage(message);
	}

	/**
	 * 断开连接
	 */
	public void disconnection()
	{
		// Only the read/write socket is closed, and it is set to null even if close() throws, so
		// later calls do nothing.
		if (socket != null)
		{
			try
			{
				if (socket != null)
				{
					socket.close();
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				socket = null;
			}
		}
	}

	/**
	 * app结束时用于释放资源
	 */
	public void onDestoryBTClient()
	{
		// Both steps check for null, so calling this again does nothing more.
		disconnection();
		unregisterDeviceReceiver();
	}

	/**
	 * 注册设备搜索通知
	 */
	private void registerDeviceReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		// Removing any earlier receiver first means repeated discovery calls never leave two
		// receivers registered.
		unregisterDeviceReceiver();
		receiver = new DeviceReceiver();
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 注销设备搜索通知
	 */
	private void unregisterDeviceReceiver()
	{
		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Set when a device with a matching name is chosen; it stops name-change handling and keeps a
	 * finished scan from restarting discovery.
	 */
	private boolean found = false;

	/**
	 * Drives search and pairing: a matching unbonded device gets createBond, plus setPin when a
	 * PIN is set, and a matching bonded device is connected. Broadcasts with no branch here are
	 * ignored.
	 */
	class DeviceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A match cancels discovery and nulls adapter; since found is then true, the
			// finished-scan branch never calls startDiscovery on the null adapter.
			if (BluetoothDevice.ACTION_FOUND.equals(action))// 找到设备
			{
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				// Matching is a case-sensitive substring test: an empty nameFilter matches any
				// named device, and devices with no name are skipped.
				if (name != null && name.contains(nameFilter))
				{
					found = true;
					if (adapter != null)
					{
						adapter.cancelDiscovery();
						adapter = null;
					}

					deviceAddress = device.getAddress();
					// An unbonded device is only bonded here; the connection starts later in the
					// bond-state branch once it reaches BOND_BONDED. A device still in
					// BOND_BONDING gets no action.
					if (device.getBondState() == BluetoothDevice.BOND_NONE)// 判断是否需要配对
					{
						try
						{
							// setPin runs after createBond, and only for a non-empty PIN;
							// TextUtils.isEmpty also treats null as empty.
							if (!TextUtils.isEmpty(pin))
							{
								BluetoothUtils.createBond(device.getClass(), device);
								BluetoothUtils.setPin(device.getClass(), device, pin);// 初始化配对密码
							} else
							{
								BluetoothUtils.createBond(device.getClass(), device);
							}
						} catch (Exception ex)
						{
							ex.printStackTrace();
							// An exception thrown by createBond, such as a missing hidden method,
							// reaches the handler as STATE_CONNECTFAILED (6).
							Message failMessage = handler.obtainMessage();
							failMessage.what = BTTools.STATE_CONNECTFAILED;
							handler.sendMessage(failMessage);
						}
					} else if (device.getBondState() == BluetoothDevice.BOND_BONDED)// 判断是否已经配对成功
					{
						// The receiver is unregistered before connecting so later broadcasts
						// cannot start a second ConnectThread.
						if (receiver != null)
						{
							context.unregisterReceiver(receiver);
							receiver = null;
						}
						new ConnectThread(device, handler).start();// 利用配对Socket开启蓝牙连接
					}
				}
			} else if (!found && BluetoothDevice.ACTION_NAME_CHANGED.equals(action))
			{
				// A device whose name arrives through ACTION_NAME_CHANGED gets the same handling
				// as in the found branch, but only while found is still false.
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				if (name != null && name.contains(nameFilter))
				{
					found = true;
					if (adapter != null)
					{
						adapter.cancelDiscovery();
						adapter = null;
					}
					deviceAddress = device.getAddress();
					if (device.getBondState() == BluetoothDevice.BOND_NONE)
					{
						try
						{
							if (!TextUtils.isEmpty(pin))
							{
								BluetoothUtils.createBond(device.getClass(), device);
								BluetoothUtils.setPin(device.getClass(), device, pin);// 手机和蓝牙采集器配对
							} else
							{
								BluetoothUtils.createBond(device.getClass(), device);
							}
						} catch (Exception ex)
						{
							ex.printStackTrace();
							Message failMessage = handler.obtainMessage();
							failMessage.what = BTTools.STATE_CONNECTFAILED;
							handler.sendMessage(failMessage);
						}
					} else if (device.getBondState() == BluetoothDevice.BOND_BONDED)
					{
						if (receiver != null)
						{
							context.unregisterReceiver(receiver);
							receiver = null;
						}
						new ConnectThread(device, handler).start();
					}

				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))// 状态改变的广播
			{
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = device.getName();
				if (name != null && name.contains(nameFilter))
				{
					// Reached once bonding started above has succeeded; as in the found branch,
					// the receiver is dropped before ConnectThread starts. Other bond states, such
					// as bonding or a failed bond, are ignored.
					if (device.getBondState() == BluetoothDevice.BOND_BONDED)// 配对成功
					{
						try
						{
							if (receiver != null)
							{
								context.unregisterReceiver(receiver);
							}
							receiver = null;
							new ConnectThread(device, handler).start();// 连接设备
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))// 搜索结束的广播
			{
				if (!found)
				{
					// adapter is non-null here, because it is set to null only together with
					// found.
					adapter.startDiscovery();
				}
			}
		}
	}

	// 连接蓝牙设备线程
	private class ConnectThread extends Thread
	{
		BluetoothDevice device;
		Handler handler;

		ConnectThread(BluetoothDevice bluetoothDevice, Handler handler)
		{
			device = bluetoothDevice;
			this.handler = handler;
		}

		@Override
		public void run()
		{

			// STATE_CONNECTING (2) is sent before the 2000 ms wait, so the handler learns of the
			// attempt before any socket exists.
			Message message = handler.obtainMessage();
			message.what = BTTools.STATE_CONNECTING;
			handler.sendMessage(message);

			try
			{
				Thread.sleep(2000);
				// A null securityLevel throws here and is caught below, so it ends as a connection
				// failure.
				if(securityLevel.equals("Secure"))
				{
					connectSocket = device.createRfcommSocketToServiceRecord(uuid);
				}else
				{
					connectSocket = device.createInsecureRfcommSocketToServiceRecord(uuid);
				}
				// connect() blocks this thread until the link is made or fails with an
				// IOException.
				connectSocket.connect();
			} catch (Exception e)
			{
				e.printStackTrace();
				// 连接失败时不保留未连接的socket
				if (connectSocket != null)
				{
					try
					{
						connectSocket.close();
					} catch (IOException e2)
					{
						e2.printStackTrace();
					}
				}
				// A null connectSocket is what selects the failure branch below.
				connectSocket = null;
			}

			if (connectSocket == null)
			{
				// On failure the earlier read/write socket is also closed, so getBluetoothSocket
				// then returns null.
				disconnection();
				Message message2 = handler.obtainMessage();
				message2.what = BTTools.STATE_CONNECTFAILED;
				handler.sendMessage(message2);
			} else
			{
				Message message2 = handler.obtainMessage();
				message2.what = BTTools.STATE_CONNECTED;
				// socket is set before STATE_CONNECTED (3) is sent, so a handler that calls
				// getBluetoothSocket for that message gets the new socket.
				socket=connectSocket;
				handler.sendMessage(message2);
			}
	
		}
	}
}
