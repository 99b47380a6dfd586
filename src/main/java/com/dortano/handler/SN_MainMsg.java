/*
 * Static message bus that posts numbered events to a single Android Handler, either bare or with a
 * string, byte array, int or Serializable payload. setHandler must run before any sendMsg call,
 * because every overload dereferences handler directly and a null handler throws
 * NullPointerException. Each payload goes into a fresh Bundle under one of three keys, so the
 * receiving handler must read the key that matches the overload the sender used.
 */
package com.dortano.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @category 消息模块
 * 
 */
public class SN_MainMsg {
	/**
	 * Timer ticks start at 32768 (0x8000), and each event family below has its own power-of-two
	 * base, so the ranges never overlap: connection 4096 (0x1000), communication 8192 (0x2000),
	 * upgrade 16384 (0x4000).
	 */
	public static final int MSG_TIMER_TICK_200MS						= 32768;
	public static final int MSG_TIMER_TICK_1S							= 32769;
	public static final int MSG_TIMER_TICK_20S							= 32770;
	
	public static final int MSG_CONNECTION_START_SEARCH					= 4096;
	public static final int MSG_CONNECTION_SEARCH_STARTED				= 4097;
	public static final int MSG_CONNECTION_CANCEL_SEARCH				= 4098;
	public static final int MSG_CONNECTION_SHOW_NEW_DEVICE				= 4099;
	public static final int MSG_CONNECTION_SEARCH_FINISH				= 4100;
	public static final int MSG_CONNECTION_CONNECT_ERROR				= 4101;
	public static final int MSG_CONNECTION_CONNECTED					= 4102;
	public static final int MSG_CONNECTION_DISCONNECT_DEVICE				= 4103;
	public static final int MSG_CONNECTION_DEVICE_DISCONNECTED			= 4104;
	public static final int MSG_CONNECTION_START_COM					= 4105;
	public static final int MSG_CONNECTION_PAIR_FAILED					= 4106;
	public static final int MSG_CONNECTION_CONNECT_DEVICE				= 4107;
	public static final int MSG_CONNECTION_BLE_UNSUPPORTED				= 4108;
	
	public static final int MSG_UPGRADE_START							= 16384;
	public static final int MSG_UPGRADE_START_TIMEOUT					= 16385;
	public static final int MSG_UPGRADE_CANCEL_TIMEOUT					= 16386;
	public static final int MSG_UPGRADE_STARTED							= 16387;
	public static final int MSG_UPGRADE_FINISH							= 16388;
	public static final int MSG_UPGRADE_ERROR							= 16389;
	public static final int MSG_UPGRADE_PROGRESS_CHANGED				= 16390;
	
	public static final int MSG_COMMUNICATION_SEND_COMMAND				= 8192;
	public static final int MSG_COMMUNICATION_RECEIVE_COMMAND			= 8193;
	public static final int MSG_COMMUNICATION_REQUEST_SN_VERSION		= 8194;
	public static final int MSG_COMMUNICATION_SHOW_HUD_TITLE			= 8195;
	public static final int MSG_COMMUNICATION_AUTO_SEND_COMMAND			= 8196;
	public static final int MSG_COMMUNICATION_ISCONNECT_COMMAND			= 8197;
	public static final int MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND= 8198;
	public static final int MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND= 8199;
	public static final int MSG_COMMUNICATION_TIMER_SET_COMMAND			= 8200;
	public static final int MSG_COMMUNICATION_READID_COMMAND			= 8201;
	public static final int MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND= 8202;
	public static final int MSG_COMMUNICATION_MODIFY_CODE_COMMAND		= 8203;
	public static final int MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND		= 8204;
	public static final int MSG_COMMUNICATION_ERROR_STATUS				= 8205;
	public static final int MSG_COMMUNICATION_DATA_SYNC					= 8206;
	public static final int MSG_COMMUNICATION_PEEDING					= 8207;
	public static final int MSG_COMMUNICATION_START_TESTING				= 8208;
	public static final int MSG_COMMUNICATION_UPLOAD_DATAS				= 8209;
	
	
	/**
	 * Shared by all callers and threads; replacing it sends every later message to the new
	 * handler.
	 */
	private static Handler handler;
	
	public static void setHandler(Handler _handler) {
		handler = _handler;
	}
	
	/**
	 * obtainMessage takes a Message from the platform pool, and sendMessage queues it on the
	 * handler's looper. The receiver therefore runs later on that looper's thread, not inside this
	 * call.
	 */
	public static void sendMsg(int msgWhat) {
		handler.sendMessage(handler.obtainMessage(msgWhat));
	}
	/**
	 * The string is stored under REVSTR_STR; a null content is still put into the Bundle and sent.
	 */
	public static void sendMsg(int msgWhat, String content) {
		Bundle bundle = new Bundle();
		bundle.putString(REVSTR_STR, content);
		Message msg = handler.obtainMessage(msgWhat);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Bundle keys: byte arrays use REVBUF_STR and strings use REVSTR_STR. Int and Serializable
	 * payloads share REVARG_STR, so the receiver must know from msgWhat whether to call getInt or
	 * getSerializable.
	 */
	public static final String REVBUF_STR = "msgbuf";
	public static final String REVSTR_STR = "msgstr";
	public static final String REVARG_STR = "msgarg";
	
	public static void sendMsg(int msgWhat, byte[] buf) {
		Bundle bundle = new Bundle();
		bundle.putByteArray(REVBUF_STR, buf);
		Message msg = handler.obtainMessage(msgWhat);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	public static void sendMsg(int msgWhat, int arg) {
		Bundle bundle = new Bundle();
		bundle.putInt(REVARG_STR, arg);
		
		Message msg = handler.obtainMessage(msgWhat);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	public static void sendMsg(int msgWhat, Serializable arg) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(REVARG_STR, arg);
		Message msg = handler.obtainMessage(msgWhat);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * For an ArrayList<Serializable> argument this overload is chosen over the Serializable one
	 * because its type is more specific. It stores the list the same way, under REVARG_STR.
	 */
	public static void sendMsg(int msgWhat, ArrayList<Serializable> arg) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(REVARG_STR, arg);
		Message msg = handler.obtainMessage(msgWhat);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
