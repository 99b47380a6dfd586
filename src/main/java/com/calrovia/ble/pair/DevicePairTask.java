/*
 * Runs the pairing handshake with a BLE device as a step machine on top of BaseDeviceWorker. The
 * address-based connect resets per-session state and opens the GATT link with pairCallback. GATT
 * callbacks then feed handleCharacteristicStatus, savePassword, saveRandomNumber, addUserInfo and
 * onStepResult. Each of these either runs executeStep(nextStep()) or only records currentStep and
 * waits for an outside trigger such as bindUser. The password and broadcast-ID exchanges each need
 * two events, tracked by pairs of boolean flags; whichever event arrives second advances the flow.
 * Failures go through handleDisconnect, which reports a pair failure while pairing, cancels tasks
 * posted on the worker HandlerThread, and disconnects.
 */
package com.calrovia.ble.pair;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PairedResultsStatus;
import com.calrovia.ble.bean.constant.ProductUserInfoType;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.connect.ConnectionListener;
import com.calrovia.ble.gatt.BaseDeviceWorker;
import com.calrovia.ble.gatt.GattCallback;
import com.calrovia.ble.data.UserDataParser;
import com.calrovia.ble.log.BleLog;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.sync.BleUuids;
import com.calrovia.ble.sync.SyncTimeouts;
import com.calrovia.ble.command.OperatingDirective;
import com.calrovia.ble.command.OperatingMode;
import com.calrovia.ble.command.ResponsePacket;
import com.calrovia.ble.command.ResponseType;
import com.calrovia.ble.push.DeviceConfigManager;
import com.calrovia.ble.push.message.BasePushMessage;
import com.calrovia.ble.util.BleUtils;
import com.calrovia.ble.util.ProtocolParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class DevicePairTask extends BaseDeviceWorker {

	// Chooses the branch taken in handleCharacteristicStatus: blood-pressure start, kitchen or
	// generic fat, or the default password-gated flow.
	ProtocolType protocolType;// 设备的协议类型
	/**
	 * 设备密码
	 */
	private byte[] passwordBytes;
	/**
	 * 随机数
	 */
	private byte[] randomNumber;
	/**
	 * 权限ID
	 */
	private int userNumber;
	// Set by bindUser only after validateUser accepts it, so it is non-null and at most 16
	// characters when WRITE_BIND_USER_NUMBER sends it.
	private String userName;
	// Reset to -1 by resetState; it is the user number sent by the WRITE_UNBIND_USER_NUMBER step.
	private int unbindUserNumber;
	/**
	 * 配对密码是否已收到数据标识
	 */
	private boolean passwordNotified;
	/**
	 * wpc已写入广播ID
	 */
	private boolean broadcastIdWritten;
	/**
	 * 设备已立即 广播id
	 */
	private boolean broadcastIdAcked;
	// One half of the password gate, with passwordNotified. It is cleared whenever notifications
	// are enabled again and again once the gate is passed, so a stale true cannot advance the flow
	// twice.
	boolean notifyEnabled;
	// Holds DeviceUserInfo entries added by addUserInfo and is recreated on each connect.
	// hasUserNumber and validateUser check bind requests against it.
	private List userInfoList;
	// Service for every command write in sendCommand; onStepResult also logs part of its string
	// form.
	UUID serviceUuid;
	// Checked against the limit of 5 in reconnectDevice; the constructor and handleDisconnect set
	// it to 0.
	int reconnectCount;
	// Thread created and started in the constructor; releaseWorker stops it and sets this field to
	// null.
	HandlerThread workerThread;
	// Runs the step timeout and reconnect tasks; cancelPendingTasks and cancelReconnect remove
	// them from this handler.
	Handler workerHandler;
	
	/**
	 * 回调设备连接状态事件
	 * 
	 */
	private GattCallback pairCallback = new PairGattCallback(this);
	Runnable stepTimeoutTask=new StepTimeoutTask(this);
	
	   private Runnable reconnectTask = new ReconnectTask(this);
	
	// The worker thread starts right away, so each instance owns a running thread until
	// releaseWorker or disconnect is called.
	public DevicePairTask(String macAddress, LsDeviceInfo deviceInfo, Context context) {
		super.initialize(macAddress, deviceInfo, context);
		reconnectCount=0;
		currentMessage=null;
		workerThread = new HandlerThread("DevicePairWorker");
		workerThread.start();
		workerHandler = new PairWorkerHandler(this,workerThread.getLooper());

	}

	// Logs the outcome, passes it to the listener if one is set, then frees the worker.
	private void reportPairResult(LsDeviceInfo deviceInfo, PairedResultsStatus status) {
	    boolean  success=false;
	    String message="";
	    if( PairedResultsStatus.PAIR_SUCCESSFULLY==status){
	        message="call back paired results >> success";
	        success=true;
        }else{
            message="call back paired results >> failure";
        }
	    writeLog(buildStatisticInfo(deviceAddress, message, BleActionEventType.Pair_Results, null,success));
		if(getBleConnection()!=null) getBleConnection().onPairResults(deviceInfo, status);
		// Returning to FREE lets connect accept a new request. It also makes later
		// handleDisconnect calls skip reporting, so one session reports at most one failure.
		operatingMode = OperatingMode.FREE;
	}

	/**
	 * 设备特征状态回调
	 * 
	 * @param status
	 */
	void handleCharacteristicStatus(CharacteristicStatus status) {
		
       // For the blood-pressure start protocol, a pending start-measure step is only recorded, not
       // run. The flow then waits at that step.
       if (protocolType == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL) {
           OperatingDirective nextDirective = nextStep();
           if (nextDirective == OperatingDirective.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
               BleLog.log(this, "waiting for start to measuring,service uuid-"+BleUtils.shortUuid(serviceUuid), 3);
               currentStep = nextDirective;
           }
       }
		//厨房秤或者体脂秤配对时直接取下一步
		if(protocolType == ProtocolType.KITCHEN_PROTOCOL || protocolType == ProtocolType.GENERIC_FAT){
		    // The next step is stored but not executed; a later callback has to act on it.
		    currentStep = nextStep();			
		}else if (OperatingMode.PAIR_DEVICE == operatingMode  ) {
		    // The flow advances only after both the password notification and the notify-enable
		    // completion have arrived. Whichever of this method or savePassword sees both flags
		    // set moves it on.
		    if(passwordNotified && notifyEnabled){
	            // The flag is cleared before executing so that a re-entrant callback cannot run
	            // the same step twice.
	            notifyEnabled = false;
	            executeStep(nextStep());
		    }
		}
	}

	// Dispatches one step. Steps with no device I/O call executeStep(nextStep()) at once, so
	// several can chain in one call. Steps that write stop after queuing the command and continue
	// only when onStepResult or another callback calls executeStep again.
	void executeStep(OperatingDirective operatingDirective) {
		switch (operatingDirective) {

		case READ_DEVICE_INFO:// 读取设备信息
		    // With an empty read queue the read is skipped and the chain moves straight to the
		    // next step.
		    if (hasDeviceInfoToRead()) {
		        super.readCharacteristics(readQueue, null);
            }else{
                executeStep(nextStep());//没有要读取的设备信息，执行下一步
            }
			
			break;
		case RECEIVE_PASSWORD:// 接收密码
	        //密码回来后先存储密码，然后执行下一步
		    this.deviceInfo.setPassword(BleUtils.bytesToHex(passwordBytes));
			executeStep(nextStep());
			
			break;
		case SET_NOTIFY_FOR_CHARACTERISTICS:// 设置notify为true
			notifyEnabled = false;
			// Clearing notifyEnabled first means only a completion that follows this enable
			// request can open the password gate.
			super.enableCharacteristics(serviceQueue, null);
			
			break;
			
		case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:
			notifyEnabled = false;
			super.enableCharacteristics(serviceQueue, null);
			break;
		case WRITE_BROADCAST_ID:
			byte[] broadcastId = null;
			//如果之前已有绑定过ID,则重新使用该ID进行绑定
			if(this.deviceInfo.getBroadcastID() != null && this.deviceInfo.getBroadcastID().length() > 0){
				broadcastId = ProtocolParams.broadcastIdCommand(this.deviceInfo.getBroadcastID());
			}
			else{
				// A new random command is made. Its bytes 1 to 4 are stored as the ID, e.g. 0x12
				// 0x34 0x56 0x78 becomes "12345678".
				broadcastId = ProtocolParams.randomBroadcastIdCommand();
				byte bid1 = broadcastId[1];
				byte bid2 = broadcastId[2];
				byte bid3 = broadcastId[3];
				byte bid4 = broadcastId[4];
				this.deviceInfo.setBroadcastID(BleUtils.bytesToHex(new byte[] { bid1, bid2, bid3, bid4 }));
			}
			// When this write completes, onStepResult sets broadcastIdWritten. The device's reply
			// goes to saveRandomNumber.
			sendCommand(broadcastId);
			
			break;
		case RECEIVE_RANDOM_NUMBER:// 接收随机数
			executeStep(nextStep());
			
			break;
		case WRITE_XOR_RESULTS:// 写入密码XOR计算结果
			// Without a stored password or a random number, no XOR answer can be built and the
			// connection is cancelled.
			if (this.deviceInfo.getPassword() == null||this.randomNumber==null) {
			    handleDisconnect(DisconnectStatus.CANCEL);
				return;
			}
			// Combines the stored password with the random number from saveRandomNumber to answer
			// the device's challenge.
			byte[] data = ProtocolParams.xorPassword(this.deviceInfo.getPassword(), randomNumber);
			sendCommand(data);
			
			break;

		case WRITE_BIND_USER_NUMBER:// 写入绑定的用户ID，用户名称

			sendCommand(ProtocolParams.bindUserCommand(this.userNumber, userName));
			
			break;
		case WRITE_UNBIND_USER_NUMBER:// 写入要删除的用户ID

			sendCommand(ProtocolParams.unbindUserCommand(this.unbindUserNumber));
			
			break;
		case WRITE_USER_INFO:// 写入用户信息

			// Uses the prepared message's payload. While pairing, byte 2 is replaced with the
			// bound user number when the payload is longer than 3 bytes and a user is bound, e.g.
			// user 2 makes byte 2 equal 0x02.
			byte[] userDataInfos = currentMessage.getCommandData();
			if (OperatingMode.PAIR_DEVICE == operatingMode) {
				if (userDataInfos != null && userDataInfos.length > 3 && userNumber != 0) {
					userDataInfos[2] = (byte) userNumber;
				}
			}
			sendCommand(userDataInfos);
			
			break;
		case WRITE_ALARM_CLOCK:// 写入闹钟信息

			// This step and the plain write steps after it send the current message's payload
			// unchanged.
			sendCommand(currentMessage.getCommandData());
			
			break;
		case WRITE_UTC_TIME:// 写入时间戳

			sendCommand(currentMessage.getCommandData());
			
			break;
		case WRITE_DISCONNECT:// 写入断开连接
			
			sendCommand(currentMessage.getCommandData());
			
			break;
		case WRITE_VIBRATION_VOICE:// 向设备发送振动声音数据

			sendCommand(currentMessage.getCommandData());
			
			break;
		case WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:

			sendCommand(currentMessage.getCommandData());
			
			break;

		case WRITE_START_MEASURE_COMMAND_TO_DEVICE:// 写入开始测量指令
			// No command is written here; the step only moves on to the next one.
			executeStep(nextStep());
			
			break;
		case WRITE_USER_MESSAGE_TO_PEDOMETER://写入用户信息
			sendCommand(currentMessage.getCommandData());
			break;
		case WRITE_CURRENT_STATE_TO_PEDOMETER:
			sendCommand(currentMessage.getCommandData());
			break;
		case WRITE_TARGET_STATE_TO_PEDOMETER:
			sendCommand(currentMessage.getCommandData());
			break;
		case WRITE_UNIT_CONVERSION_TO_PEDOMETER:
			sendCommand(currentMessage.getCommandData());
			break;
			
		case WRITE_PEDOMETER_USER_INFO_DONE:

			// No write happens at this step; the user-info requests are issued and the chain
			// continues at once.
			uploadUserInfo();
			// execute next step
			executeStep(nextStep());
			
			break;
		case WRITE_BROADCAST_ID_ON_SYNC:
			byte[] broadcastIdForSync = null;
			// Unlike WRITE_BROADCAST_ID, no new ID is generated here; only an already stored ID is
			// turned into a command.
			if(this.deviceInfo.getBroadcastID() != null && this.deviceInfo.getBroadcastID().length() > 0){
				broadcastIdForSync = ProtocolParams.broadcastIdCommand(this.deviceInfo.getBroadcastID());
			}
			sendCommand(broadcastIdForSync);
			break;
		case PROCESSING_PAIRED_RESULTS:// 记录配对结果

			BleLog.log(this, "Done!the pairing is successful.", 1);
			// MAC address and user number are recorded on deviceInfo before reporting, so the
			// listener receives them with the success result.
			this.deviceInfo.setMacAddress(deviceAddress);
			this.deviceInfo.setDeviceUserNumber(userNumber);
			reportPairResult(this.deviceInfo, PairedResultsStatus.PAIR_SUCCESSFULLY);
			
			break;
		case WAITING_TO_RECEIVE_DATA://等待接收数据
			// Nothing is sent; the flow stays idle until measurement data arrives.
			BleLog.log(this, "waiting to receive the measure data ...", 2);
			break;

		default:
		    // Any directive not handled above cancels the connection, which also reports a failure
		    // while pairing.
		    handleDisconnect(DisconnectStatus.CANCEL);
			break;
		}
	}

	/**
	 * 保存随机数，并触发下一步操作
	 * 
	 * @param character
	 */
	void saveRandomNumber(byte[] character) {
		// Bytes 1 to 4 of the notification are the random number; byte 0 is skipped, so the input
		// needs at least 5 bytes.
		randomNumber[0] = character[1];
		randomNumber[1] = character[2];
		randomNumber[2] = character[3];
		randomNumber[3] = character[4];

		// This notification is taken as the device's acknowledgement of the broadcast ID, the
		// second half of the handshake that onStepResult completes.
		broadcastIdAcked = true;
		// The flow advances only while pairing at WRITE_BROADCAST_ID, and only if the write has
		// already completed; otherwise onStepResult advances it later.
		if (OperatingMode.PAIR_DEVICE == operatingMode && currentStep == OperatingDirective.WRITE_BROADCAST_ID) {
			if(broadcastIdWritten && broadcastIdAcked){
				executeStep(nextStep());
			}
		}
	}

	/**
	 * 校验指定的用户序号权限是否存在
	 * 
	 * @param userNumer
	 * @return
	 */
	private boolean hasUserNumber(int userNumer) {
		// A null or empty list means no user number is valid.
		if (userInfoList != null && userInfoList.size() > 0) {
			// Numbers above the list size are rejected without a search, e.g. number 5 with three
			// entries returns false.
			if (userNumer > userInfoList.size()) {
				return false;
			} else {
				Iterator iterator = userInfoList.iterator();
				while (iterator.hasNext()) {
					DeviceUserInfo deviceUserInfo = (DeviceUserInfo) iterator.next();
					if (deviceUserInfo.getUserNumber() == userNumer) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 回调设备连接状态
	 * 
	 * @param state
	 */
	void notifyConnectState(DeviceConnectState state) {
		// Every state is stored, but only connected, disconnected and failed states are forwarded
		// to the listener.
		setConnectState(state);
		if (DeviceConnectState.CONNECTED_SUCCESS == state || DeviceConnectState.DISCONNECTED == state || DeviceConnectState.CONNECTED_FAILED == state) {
		    System.err.println("callback device connect state >>"+state);
			if(getBleConnection()!=null) getBleConnection().onConnectStateChanged(getDeviceAddress(), state,this);
		}
	}

	@SuppressLint("NewApi")
	void handleDisconnect(DisconnectStatus reason) {
		// Failure is reported only while pairing. reportPairResult switches to FREE, so repeated
		// calls during teardown do not report again.
		if (OperatingMode.PAIR_DEVICE == operatingMode) {
			writeLog(buildLogInfo("failed to pair device,status error >>"+getFlowName(),1));
			reportPairResult(deviceInfo, PairedResultsStatus.PAIR_FAILED);
		}
		// Pending timeout and reconnect tasks are dropped so none of them fires on a connection
		// that is closing.
		cancelPendingTasks();
		cancelReconnect();
		reconnectCount=0;
		// REQUEST comes from disconnect(), which has already asked the link to close, so
		// disconnecting is skipped here.
		if (DisconnectStatus.REQUEST != reason) {
			disconnect(reason);
		} 
	}

	void savePassword(byte[] character) {
		// passwordBytes is null only before the first connect, since resetState allocates it.
		if (passwordBytes == null || character == null) {
			return;
		}
		// A password is accepted only while pairing and waiting at the notify step; anywhere else
		// it cancels the connection.
		if (OperatingMode.PAIR_DEVICE == operatingMode && currentStep == OperatingDirective.SET_NOTIFY_FOR_CHARACTERISTICS) {
			//记录设备密码
			passwordBytes[0] = character[1];
			passwordBytes[1] = character[2];
			passwordBytes[2] = character[3];
			passwordBytes[3] = character[4];

			// passwordNotified is true at this point, so advancing depends only on notifyEnabled.
			// If that is still false, handleCharacteristicStatus advances once the notify
			// completion arrives.
			passwordNotified = true;
			if (passwordNotified && notifyEnabled) {
				//记录密码成功时，执行下一步
				executeStep(nextStep());
			}
		}else{
		    writeLog(buildLogInfo("failed to save with password,status >>"+operatingMode+"; step >>"+getFlowName(),1));
		    handleDisconnect(DisconnectStatus.CANCEL);
		}
	}

	/**
	 * 校验绑定的用户信息
	 * 
	 * @param userNumber
	 * @param userName
	 * @return
	 */
	private boolean validateUser(int userNumber, String userName) {
		String logMsg = "";
		boolean isValid = true;
		// Rejects -1, 0 and any number not in userInfoList, e.g. 3 when only two users are listed.
		if (userNumber == -1 || userNumber == 0 || !hasUserNumber(userNumber)) {
			isValid = false;
			logMsg = "Error,userNumber is inValid:" + userNumber;
		}
		// The name is checked only if the number passed, so the log names the first problem found:
		// null or longer than 16 characters.
		if (isValid && (userName == null || userName.length() > 16)) {
			isValid = false;
			logMsg = "Error,userName is inValid:" + userName;
		}
		if (!isValid) {
			BleLog.log(this, logMsg, 1);
		}
		return isValid;
	}

	final void addUserInfo(byte[] userbyte) {

		// Number and group are parsed from the raw user record sent by the device.
		int userNumber = UserDataParser.parseUserNumber(userbyte);
		int userGroup = UserDataParser.parseUserGroup(userbyte);

		DeviceUserInfo userinfo = new DeviceUserInfo(userNumber, userGroup);
		userinfo.setDeviceId(deviceInfo.getDeviceId());
		// Entries are not checked for duplicates, so a repeated record still counts toward the
		// size test below.
		userInfoList.add(userinfo);

		// The list goes to the listener once, when its size first equals the device's maximum user
		// count, and only if that count is below 9. For example, with a maximum of 4 it fires on
		// the fourth entry.
		if (userInfoList.size()==deviceInfo.getMaxUserQuantity() && userInfoList.size() < 9&&getBleConnection()!=null) {
			getBleConnection().onDeviceUserList(deviceAddress, userInfoList);
		}
	}

	@SuppressLint("InlinedApi")
	private void sendCommand(byte[] data) {
		// Every command is queued for the download/command characteristic with the default write
		// type.
		queueResponseData(data, serviceUuid, BleUuids.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, PacketProfile.UNKNOWN, ResponseType.UNKNOWN);
		// If the worker is idle, the oldest queued packet is written. That may not be the one just
		// added, and a busy worker leaves it queued.
		if (!isBusy() && responseQueue != null && responseQueue.size() > 0) {
			currentResponsePacket = (ResponsePacket) responseQueue.remove();
			writeResponsePacket(currentResponsePacket);
		}
	}

	// Called by connect before each session, so flags, buffers and the user list never carry over
	// from an earlier attempt.
	private void resetState() {
		notifyEnabled = false;
		passwordNotified = false;
		passwordBytes = new byte[4];
		randomNumber=new byte[4];
		userInfoList = new ArrayList();
		userNumber = 0;
		unbindUserNumber = -1;
		broadcastIdAcked=false;
		broadcastIdWritten=false;
	}

    // Removes only a scheduled reconnect; step timeouts stay posted.
    final void cancelReconnect() {
            if(workerHandler!=null)workerHandler.removeCallbacks(reconnectTask);
    }
    
	// Removes both the step timeout and the reconnect task, skipping this if there is no handler.
	private void cancelPendingTasks() {// 取消超时任务
		if(workerHandler!=null){
		    workerHandler.removeCallbacks(stepTimeoutTask);
		    workerHandler.removeCallbacks(reconnectTask);
		}
	}

	    final void reconnectDevice() {
	        // The count is compared but not incremented here. Under 5, a reconnect is scheduled
	        // after the pairing-mode delay.
	        if (reconnectCount < 5) {
	            writeLog(buildLogInfo("reconnect device with count="+reconnectCount,1));
	            workerHandler.postDelayed(reconnectTask, SyncTimeouts.RECONNECT_TIME_ON_PAIRING_MODE);
	        } else {
	            // Once the limit is reached the attempt fails. handleDisconnect reports it and
	            // resets the count, then the listener is told the device is disconnected.
	            writeLog(buildLogInfo("failed to reconnect device with count="+reconnectCount,1));
	            handleDisconnect( DisconnectStatus.CANCEL);
	            operatingMode = OperatingMode.FREE;	            
	            if(getBleConnection()!=null) getBleConnection().onConnectStateChanged(getDeviceAddress(), DeviceConnectState.DISCONNECTED,this);
	        }
	    }
	
	@Override
	public void setCallback(ConnectionListener connectionListener) {
		this.bleConnection = connectionListener;
	}

	 // Picks requests by device type string: "04" asks for pedometer user info, and "01" or "02"
	 // ask for weight info. Other types send nothing.
	 private void uploadUserInfo() {
         if(getBleConnection()==null) return;
         String deviceType = deviceInfo.getDeviceType();
         if (deviceType.equals("04")) {
             PedometerUserInfo userinfo = DeviceConfigManager.getInstance().getUserInfo(this.deviceInfo.getMacAddress());
             if (userinfo == null)
                 return;
             getBleConnection().onUserInfoRequest(deviceAddress, userinfo.getDeviceId(),
                     userinfo.getMemberId(),
                     ProductUserInfoType.PEDOMETER_USER_INFO);
         } else if (deviceType.equals("02") || deviceType.equals("01")) {
             WeightUserInfo userninfo = DeviceConfigManager.getInstance().getWeightUserInfo(this.deviceInfo.getMacAddress());
             // Weight user info is requested when stored. A vibration-voice request follows only
             // when both the user info and a stored vibration-voice setting exist.
             if (userninfo != null)
                 getBleConnection().onUserInfoRequest(deviceAddress, userninfo.getDeviceId(),
                         userninfo.getMemberId(),
                         ProductUserInfoType.WEIGHT_USER_INFO);
             if (userninfo == null || DeviceConfigManager.getInstance().getVibrationVoice(this.deviceInfo.getMacAddress()) == null)
                 return;
             getBleConnection().onUserInfoRequest(deviceAddress, userninfo.getDeviceId(),
                     userninfo.getMemberId(),
                     ProductUserInfoType.VIBRATION_VOICE);
         }
     }

    final void onStepResult() {
              
        // This is the write-complete half of the broadcast-ID handshake. It advances only if
        // saveRandomNumber has already seen the device's reply.
        if (currentStep == OperatingDirective.WRITE_BROADCAST_ID) {
            broadcastIdWritten=true;
            if(broadcastIdAcked && broadcastIdWritten){
                executeStep(nextStep());
            }
        } else if (currentStep == OperatingDirective.WRITE_XOR_RESULTS) {//配对比较特殊
            // After the XOR write, a bind step is only recorded and waits for bindUser. Any other
            // next step runs at once.
            OperatingDirective nextDirective= nextStep();
            if(nextDirective==OperatingDirective.WRITE_BIND_USER_NUMBER){
                // Logs characters 4 to 7 of the UUID string, e.g. "abcd" from "0000abcd-0000-...".
                BleLog.log(this, "Pro(A3)-Pair,service uuid-"+serviceUuid.toString().substring(4,8), 3);
                currentStep = nextDirective;
            }else{
                BleLog.log(this, "Pro(A2)-Pair,service uuid-"+serviceUuid.toString().substring(4,8), 3);
                executeStep(nextDirective);
            }
        }  else if (currentStep == OperatingDirective.WRITE_USER_INFO) {
            /*
             * 上传设备用户信息
             */
            uploadUserInfo();
            executeStep(nextStep());
        }else if(currentStep==OperatingDirective.WRITE_VIBRATION_VOICE){
            uploadUserInfo();
            executeStep(nextStep());
        }else if(currentStep==OperatingDirective.WRITE_ALARM_CLOCK){
            // The alarm clock stored for pairing mode is passed to the listener, if present,
            // before continuing.
            DeviceConfigManager configManager=DeviceConfigManager.getInstance();
            PedometerAlarmClock alarmClock= configManager.getPedometerAlarmClock(deviceInfo, OperatingMode.PAIR_DEVICE);
            if (getBleConnection() != null && alarmClock!=null) {
                getBleConnection().onUserInfoRequest(deviceAddress, alarmClock.getDeviceId(),
                        alarmClock.getMemberId(),
                        ProductUserInfoType.PEDOMETER_ALARM_CLOCK);
            }
            executeStep(nextStep());
        } else if (currentStep == OperatingDirective.WRITE_UTC_TIME) {
            // deviceInfo stores the protocol as a string, so it is compared with the enum's text.
            // For blood pressure the next step is only recorded.
            if (deviceInfo.getProtocolType().equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
                currentStep = nextStep();
            }else{
                executeStep(nextStep());
            }

        } else if(currentStep==OperatingDirective.WRITE_DISCONNECT){
            // Once the disconnect command is written, no timeout may fire, and in pairing mode the
            // success result is produced right away.
            cancelPendingTasks();
            currentStep=nextStep();
            if(operatingMode==OperatingMode.PAIR_DEVICE&&OperatingDirective.PROCESSING_PAIRED_RESULTS==currentStep){
                executeStep(currentStep);
                operatingMode=OperatingMode.FREE;
            }
        }else {
            // Any other completed step moves straight on to the next one.
            executeStep(nextStep());
        }
	}

	/**
	 * 是否有要读取的设备信息
	 * 
	 * @return
	 */
	private boolean hasDeviceInfoToRead() {

		// Log level 1 notes that the READ_DEVICE_INFO step will perform reads.
		if (readQueue != null && readQueue.size() > 0) {
			BleLog.log(this, "has device info characteristic to read...", 1);
			return true;
		}
		return false;
	}

	// Empty; pairing starts only through the address-based connect.
	@Override
	public void connect(BluetoothDevice device, Queue requestQueue, boolean isPair, OperatingMode bleExecTarget) {
	}

	@Override
	public void onPushMessage(BasePushMessage pushMessage) {
		
	}

	@Override
	public String getAddress() {
		return deviceAddress;
	}

	@Override
	public DeviceConnectState getConnectState() {

		return connectState;
	}

	// Refuses to start unless the worker is FREE. It also refuses an invalid MAC or a null request
	// queue, logging a warning in each case.
	@Override
	public void connect(String macAddress, Queue requestQueue, OperatingMode bleExecTarget) {
		
	    if(OperatingMode.FREE!=operatingMode){
            String msg="failed to send connect device request,status error="+operatingMode;
            writeLog(buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null,false));
            return;
        }else if (!BluetoothAdapter.checkBluetoothAddress(macAddress) || requestQueue == null) {
            String msg="failed to send connect device request with address="+macAddress;
            writeLog(buildStatisticInfo(deviceInfo.getMacAddress(), msg, BleActionEventType.Warning_Message, null,false));
			return;
		}
	    // State must be reset before connecting, because callbacks may arrive as soon as the link
	    // is requested.
	    resetState();
		super.connectByAddress(macAddress, requestQueue, pairCallback, bleExecTarget);
	}

	// Stops pending work and the worker thread, then requests the disconnect. handleDisconnect
	// with REQUEST then reports a failure if pairing was in progress, without disconnecting twice.
	@Override
	public void disconnect() {
	    cancelReconnect();
	    cancelPendingTasks();
	    releaseWorker();
		super.requestDisconnect();
		handleDisconnect( DisconnectStatus.REQUEST);
	}

	// Returns the reconnect counter, which handleDisconnect resets to 0.
	@Override
	public int getRetryCount() {
		return reconnectCount;
	}

    /**
     * 绑定用户权限信息
     * 
     * @param userNumber
     * @param userName
     * @return 权限验证是否通过
     */
    public boolean bindUser(int userNumber, String userName) {
        // An invalid user cancels the whole connection rather than only refusing the bind.
        if (!validateUser(userNumber, userName)) {
            handleDisconnect(DisconnectStatus.CANCEL);
            return false;
        }
        this.userNumber = userNumber;
        this.userName = userName;
        // The bind is sent only if the flow stopped at WRITE_BIND_USER_NUMBER, as onStepResult
        // does after the XOR write. At any other step the connection is cancelled.
        if (currentStep == OperatingDirective.WRITE_BIND_USER_NUMBER) {
            executeStep(currentStep);
            return true;
        } else {
            BleLog.log(this, "Error,failed to bind device user -" + getFlowName(), 1);
        }
        handleDisconnect(DisconnectStatus.CANCEL);
        return false;
    }

    // quitSafely lets messages already due run, and drops delayed ones. Setting the field to null
    // makes repeated calls do nothing, and the constructor is the only place a worker thread is
    // created.
    @SuppressLint("NewApi")
    public void releaseWorker() {
        if(workerThread!=null){
            writeLog(buildStatisticInfo(deviceAddress, "DevicePairWorker obj handler...", BleActionEventType.Release_Resources, null,true));
            workerThread.quitSafely();
            workerThread=null;
        }
    }

}
