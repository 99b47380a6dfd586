/*
 * Listens for one incoming RFCOMM connection on a caller-given service name and UUID and reports
 * the result through a Handler. start() creates AcceptThread, whose constructor opens the server
 * socket on the caller's thread and whose run waits up to 10 seconds in accept. On success the
 * socket is stored and sent as the message object; on timeout or error a failure message is sent.
 * After an accept attempt the server socket is closed, so each start() accepts at most one
 * connection. The state field is static, so every instance shares it.
 */
package cn.lanroren.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

/*
 * 蓝牙服务端，用于侦听并接受外围设备的连接
 */
public class BluetoothServer {
	private String serviceName = "PWAccessP";
	private BluetoothSocket socket;
	private UUID uuid = UUID.fromString(BTTools.UUID);
	private final BluetoothAdapter adapter;
	
	private String securityLevel;
	private AcceptThread acceptThread;
	BluetoothServerSocket serverSocket;
	private static int state ;


	// 状态值
	public static final int STATE_NONE = 0; // 没有初始化
	public static final int STATE_LISTEN = 1; // 等待连接状态
	public static final int STATE_CONNECTING = 2; // 正在连接
	/**
	 * These values equal the matching BTTools state codes, so a handler may compare against either
	 * class.
	 */
	public static final int STATE_CONNECTED = 3; // 已经连接了
	public static final int STATE_STOP = 4; // 已经停止
	public static final int STATE_CONNECTFAILED = 6; // 连接失败

	public  int getState() {
		return state;
	}

	public  void setState(int state) {
		BluetoothServer.state = state;
	}

	Handler handler ;
	
	/**
	 * 
	 * @param content
	 *            上下文
	 * @param mhandler
	 *            消息句柄
	 * @param serviceName
	 *            服务名
	 * @param deviceuuid
	 *            服务端标准uuid，必须唯一
	 * @param security
	 *            是否采用标准模式连接流
	 */
	public BluetoothServer(Context content,Handler mhandler,String serviceName,String deviceuuid,String security)
	{
		state = STATE_NONE;
		this.handler=mhandler;
		this.serviceName=serviceName;
	
		this.uuid=UUID.fromString(deviceuuid);
		adapter=BluetoothAdapter.getDefaultAdapter();
		 this.securityLevel=security;
		
	}
	
	// 返回连接socket，用于读取和发送
	public BluetoothSocket getBluetoothSocket() {
		return socket;
	}

	/**
	 * 开启蓝牙侦听服务
	 */
	public  void start() {
		setState(STATE_LISTEN);

		acceptThread = new AcceptThread();
		acceptThread.start();
	}

	/**
	 * 停止侦听
	 */
	public  void stop() {
		// start() must have run first, since acceptThread is created there. Closing the server
		// socket makes a pending accept throw, and run reports that as STATE_CONNECTFAILED.
		acceptThread.closeServerSocket();
		setState(STATE_STOP);
	}

	/**
	 * 等待外围设备的连接
	 * 
	 */
	private class AcceptThread extends Thread {

		public AcceptThread() {

			// An IOException leaves serverSocket null; accept then throws in run, and that is
			// reported as a connection failure.
			try {
				// 创建一个RFCOMM的Socket
				if(securityLevel.equals("Secure"))
				{
					serverSocket = adapter
							.listenUsingRfcommWithServiceRecord(serviceName, uuid);
				}else
				{
					serverSocket = adapter
							.listenUsingInsecureRfcommWithServiceRecord(serviceName, uuid);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			this.setName("AcceptThread");
			// If any instance has already set state to connected, run returns without accepting,
			// since state is static.
			if (state == STATE_CONNECTED) 
			{
				return;
			}
			
			try {
				// 阻塞等待连接，最多10秒，超时或出错时抛出异常
				// 调用accept()后，自动建立连接，然后获得蓝牙管道
				socket = serverSocket.accept(10000);
				setState(STATE_CONNECTED);
				Message message = handler.obtainMessage();
				message.obj=socket;
				message.what=STATE_CONNECTED;//向界面发消息
				handler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				setState(STATE_CONNECTFAILED);
				Message message = handler.obtainMessage();
				message.what = STATE_CONNECTFAILED;// 连接失败
				handler.sendMessage(message);
			} finally {
				closeServerSocket();
			}
		}

		public void closeServerSocket() {
			// 关闭服务端socket

			try {
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();

				try {
					// After a failed close it waits 10 ms and tries once more; a second failure is
					// only printed.
					Thread.sleep(10);
					serverSocket.close();
					serverSocket = null;
				} catch (InterruptedException | IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 主动断开连接
	 */
	public  void disconnection() {
		if (socket != null)
		{
			try {

				// Errors from close() are ignored, and socket is cleared either way.
				socket.close();

			} catch (Exception e) {

			}
			socket = null;
		}
	}
}
