/*
 * Picks the Bluetooth LE setup and the byte parser for the connected meter from the numeric id of
 * a shared static ProtocolVersion. After connecting, findServeAndConnectWithType walks the
 * device's GATT services, enables notifications or indications and gives the write characteristic
 * to SN_BluetoothLeConnection; for id 2 it also records services in servicesByType. sendCommand
 * writes only through those recorded services, and parserDatas passes each received byte to the
 * parser for the id.
 */
package com.dortano.protocols;

import com.dortano.bluetoothle.BleGattCharacteristic;
import com.dortano.bluetoothle.BleGattService;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.protocols.trividia.TrividiaCharacteristics;
import com.dortano.protocols.trividia.TrividiaServiceEnum;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReceiveProtobufLib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SN_BlueToothBleFactory {
	
	private static SN_BlueToothBleFactory instance;
	private static ProtocolVersion protocolVersion;
	/**
	 * Filled only by the id 2 branch of findServeAndConnectWithType, and cleared at the start of
	 * every call to it, so sendCommand cannot reach services recorded for an earlier device.
	 */
	private static Map<TrividiaServiceEnum,BleGattService> servicesByType = new HashMap<TrividiaServiceEnum, BleGattService>();
	
	private SN_BlueToothBleFactory(final ProtocolVersion _protocolVersion){
		SN_BlueToothBleFactory.protocolVersion = _protocolVersion;
	}
	
	private SN_BlueToothBleFactory(){
	}
	
	/**
	 * Only the first call creates the instance and stores its version. Later calls return the same
	 * object and ignore their argument, so setProtocolVersion is the way to switch protocols.
	 */
	public static SN_BlueToothBleFactory getInstance(final ProtocolVersion _protocolVersion){
		if(null == instance){
			instance = new SN_BlueToothBleFactory(_protocolVersion);
		}
		return instance;
	}
	
	/**
	 * Does nothing until getInstance has created the instance, so a version passed here earlier is
	 * lost.
	 */
	public static void setProtocolVersion(final ProtocolVersion _protocolVersion){
		if(null != instance){
			SN_BlueToothBleFactory.protocolVersion = _protocolVersion;
		}
	}
	
	/**
	 * Dispatches on the protocol id: 2 and 3 each call their own init method, and any other id
	 * does nothing.
	 */
	public void initBlueToothBleService(){
		switch (protocolVersion.getId()) {
		case 2:
			this.initTrividiaService();
			break;
		case 3:
			this.initWlService();
			break;
		default:
			break;
		}
	}
	
	/**
	 * These are 16-bit short ids expanded on the standard Bluetooth base UUID. UUID.fromString
	 * ignores hex case, so the uppercase FFE0 still equals a lowercase discovery result.
	 */
	public static final UUID UUID_READ_CHARACTERISTIC_WL = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CONNECT_SERVICE_WL		= UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	/** WL协议写特征UUID */
	public static final UUID UUID_WRITE_CHARACTERISTIC_WL = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
	
	/** WL1协议读特征UUID */
	public static final UUID UUID_READ_CHARACTERISTIC_WL1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	/** WL1协议服务UUID */
	public static final UUID UUID_CONNECT_SERVICE_WL1 = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");
	/** WL1协议写特征UUID */
	public static final UUID UUID_WIRTE_CHARACTERISTIC_WL1 = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	/**
	 * Reads the device address from the shared connection, so it must run after GATT service
	 * discovery for that device. Id 1 and unknown ids only clear servicesByType.
	 */
	public void findServeAndConnectWithType(){
		servicesByType.clear();
		switch (protocolVersion.getId()) {
		case 2:
		{
			final SN_BluetoothLeConnection blueToothBleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
			final String deviceAddress = blueToothBleConnection.getDeviceAddress();
			BleGattCharacteristic receiveCharacteristic;
			// There is no break after a match: every service is checked, so the glucose, custom
			// and device-information services can all be recorded in one pass.
			for(final BleGattService service: blueToothBleConnection.getIBle().getServices(deviceAddress)){
				if(service.getUuid().equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_GLUCOSE_TRVI)){
					servicesByType.put(TrividiaServiceEnum.GLUCOSE, service);
					receiveCharacteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_TRVI);
					blueToothBleConnection.startCom();
					blueToothBleConnection.getIBle().requestIndication(deviceAddress, receiveCharacteristic);
					//血糖数据特征码
					receiveCharacteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CHARACTERISTIC_GLUCOSE_TRVI);
					blueToothBleConnection.getIBle().requestCharacteristicNotification(deviceAddress, receiveCharacteristic);
					//上下文数据特征码
					receiveCharacteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CONTEXT_CHARACTERISTIC_GLUCOSE_TRVI);
					blueToothBleConnection.getIBle().requestCharacteristicNotification(deviceAddress, receiveCharacteristic);
				}
				if(service.getUuid().equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_CUSTOM_TRVI)){
					servicesByType.put(TrividiaServiceEnum.TRIVIDIA_CUSTOM_SERVICE, service);
					receiveCharacteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CHARACTERISTIC_CUSTOM_TRVI);
					blueToothBleConnection.getIBle().requestCharacteristicNotification(deviceAddress, receiveCharacteristic);
					BleGattCharacteristic customWriteCharacteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI);
					blueToothBleConnection.getIBle().requestIndication(deviceAddress

							, customWriteCharacteristic);
				}
				if(service.getUuid().equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_DEVICEINFO_TRVI)){
					servicesByType.put(TrividiaServiceEnum.DEVICEINFOMARTION, service);
				}
			}
		}
		break;
		case 3:
		{
			SN_BluetoothLeConnection blueToothBleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
			final String deviceAddress = blueToothBleConnection.getDeviceAddress();
			// Without an address the whole WL setup is skipped.
			if(null == deviceAddress){
				break;
			}
			final BleGattCharacteristic receiveCharacteristic;
			// Any exception while walking the services is printed and swallowed. If it comes
			// before setWriteCharacteristic, the connection is left without a write
			// characteristic.
			try {
				for(final BleGattService service: blueToothBleConnection.getIBle().getServices(deviceAddress)){
					if(service.getUuid().equals(UUID_CONNECT_SERVICE_WL)){
						receiveCharacteristic = service.getCharacteristic(UUID_READ_CHARACTERISTIC_WL);
						blueToothBleConnection.setWriteCharacteristic(service.getCharacteristic(UUID_WRITE_CHARACTERISTIC_WL));
						blueToothBleConnection.startCom();
						blueToothBleConnection.getIBle().requestIndication(deviceAddress, receiveCharacteristic);
						break;
					}
				}
			} catch (Exception e) {
				// connection failures are logged here
				e.printStackTrace();
			}
		}
		break;
		case 0:{
			SN_BluetoothLeConnection blueToothBleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
			final String deviceAddress = blueToothBleConnection.getDeviceAddress();
			BleGattService wl1Service = null;
			for(final BleGattService service: blueToothBleConnection.getIBle().getServices(deviceAddress)){
				if(service.getUuid().equals(UUID_CONNECT_SERVICE_WL1)){
					wl1Service = service;
					break;
				}
			}

			// If the device offers no WL1 service, nothing is started or configured.
			if(wl1Service == null){
				break;
			}
			BleGattCharacteristic receiveCharacteristic = wl1Service.getCharacteristic(UUID_READ_CHARACTERISTIC_WL1);
			// Both lookups use the ffe1 read UUID, so receive and readWrite are the same
			// characteristic. The ffe2 write UUID is looked up only for addresses that start with
			// 'C'.
			BleGattCharacteristic readWriteCharacteristic = wl1Service.getCharacteristic(UUID_READ_CHARACTERISTIC_WL1);
			blueToothBleConnection.startCom();
			// devices whose address does not start with 'C' write on the read characteristic
			if(deviceAddress.charAt(0) != 'C'){
				blueToothBleConnection.setWriteCharacteristic(readWriteCharacteristic);
				blueToothBleConnection.getIBle().requestCharacteristicNotification(deviceAddress, 
						receiveCharacteristic);
				blueToothBleConnection.getIBle().requestReadCharacteristic(deviceAddress, receiveCharacteristic);
				break;
			}

			// Addresses that start with 'C' get notifications on ffe1 and send on the separate
			// ffe2 characteristic, with no initial read.
			BleGattCharacteristic writeCharacteristic = wl1Service.getCharacteristic(UUID_WIRTE_CHARACTERISTIC_WL1);
			blueToothBleConnection.getIBle().requestCharacteristicNotification(deviceAddress, receiveCharacteristic);
			blueToothBleConnection.setWriteCharacteristic(writeCharacteristic);
		}break;
		default:
			break;
		}
	}
	
	/**
	 * Takes one byte per call, so the caller passes received data byte by byte. Ids 1 and 3 go to
	 * the protobuf parser and id 0 to the SN_ReceiveLib parser; bytes for id 2 or an unknown id
	 * are dropped.
	 */
	public void parserDatas(final byte buf){
		switch (protocolVersion.getId()) {
		case 2:
			break;
		case 1:
		case 3:
			SN_ReceiveProtobufLib.parserReceivedBytes(buf);
			break;
		case 0:
			SN_ReceiveLib.receiveParseByte(buf);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns false when findServeAndConnectWithType did not record a service for tse, for example
	 * before discovery has run or under any protocol other than id 2.
	 */
	public boolean sendCommand(final TrividiaServiceEnum tse,final byte[] data){
		boolean isSuccess = false;
		BleGattCharacteristic characteristic = null;
		BleGattService service = servicesByType.get(tse);
		if(service == null){
			return isSuccess;
		}
		// Id 0 writes to the standard write characteristic and id 2 to the custom one. Any other
		// id leaves characteristic null, so the method returns false.
		switch (tse.getId()) {
		case 0:
			characteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_TRVI);
			break;
		case 2:
			characteristic = service.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI);
			break;
		default:
			break;
		}
		if(characteristic != null){
			try {
				// A true result only means the write request call returned without throwing; any
				// exception is printed and false is returned.
				characteristic.setValue(data);
				SN_BluetoothLeConnection blueToothBleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
				blueToothBleConnection.getIBle().requestWriteCharacteristic(blueToothBleConnection.getDeviceAddress(), characteristic, "");
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	private void initWlService() {
		
	}
	
	private void initTrividiaService(){
		
	}
}
