/*
 * Lists the steps the service can be in while it works with a device. They run from idle (FREE)
 * through connecting, reading device info, notify and indicate setup, and writing user, time and
 * pedometer data. They go on through authentication and waiting for data, and end with the
 * firmware upgrade and file transfer steps. The constants carry no fields or methods; each only
 * names a state. Their order still sets each constant's ordinal value.
 */
package com.calrovia.ble.command;

/**
 * 服务状态，当前处于什么过程当中
 *
 */
public enum OperatingDirective {
		/**
	     * 等待执行指令状态
	     */
	    FREE,

	    //连接设备
	    CONNECT_DEVICE,

	    //读取设备信息
	    READ_DEVICE_INFO,

	    //接收设备的密码
	    RECEIVE_PASSWORD,

	    //设置蓝牙特征值的通知
	    SET_NOTIFY_FOR_CHARACTERISTICS,

	    //设置蓝牙特征值的提示
	    SET_INDICATE_FOR_CHARACTERISTICS,

	    //设置厨房秤的通知
	    OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE,

	    //写入广播ID
	    WRITE_BROADCAST_ID,

	    //接收随机数
	    RECEIVE_RANDOM_NUMBER,

	    //写入异或结果
	    WRITE_XOR_RESULTS,

	    //写入绑定用户数
	    WRITE_BIND_USER_NUMBER,

	    //写入解绑用户数
	    WRITE_UNBIND_USER_NUMBER,
		
	    //写入用户信息
	    WRITE_USER_INFO,

	    //写入闹钟
	    WRITE_ALARM_CLOCK,

	    //写入UTC时间
	    WRITE_UTC_TIME,

	    //写入断开连接
	    WRITE_DISCONNECT,
	    
	    //写入震动 语音
	    WRITE_VIBRATION_VOICE,

	    //写入当前A2计步状态
	    WRITE_CURRENT_STATE_FOR_PEDOMETER_A2,

	    //写入开始测量指令
	    WRITE_START_MEASURE_COMMAND_TO_DEVICE,

	    //写入用户信息给计步器
	    WRITE_USER_MESSAGE_TO_PEDOMETER,

	    //写入当前状态给计步器
	    WRITE_CURRENT_STATE_TO_PEDOMETER,

	    //写入目标状态给计步器
	    WRITE_TARGET_STATE_TO_PEDOMETER,

	    //写入单位转换给计步器
	    WRITE_UNIT_CONVERSION_TO_PEDOMETER,

		//计步用户信息写入完成
	    WRITE_PEDOMETER_USER_INFO_DONE,

		//写入广播ID在获取数据的时候
		 WRITE_BROADCAST_ID_ON_SYNC,
		 
		 //处理配对的结果
	     PROCESSING_PAIRED_RESULTS,
	     
	     //处理上传的结果
	     PROCESSING_UPLOADED_RESULTS,
	     
        //写入认证响应
	     WRITE_AUTH_RESPONSE,

		 //微信身份验证写入
	     WRITE_AUTH_RESPONSE_FOR_WECHAT,


		 //微信初始化写入
	     WRITE_INIT_RESPONSE_FOR_WECHAT,
	     
	     //等待接收数据
	     WAITING_TO_RECEIVE_DATA,


		//等待发起呼叫处理
	    WAITING_TO_SEND_CALL_MESSAGE,


		/**
		 * The constants from here to the end name the upgrade steps. Inserting a new constant
		 * anywhere shifts the ordinal of every constant after it, so anything that stores or
		 * compares ordinals would change.
		 */
		WRITE_UPGRADE_MODE_TO_DEVICE,

		WRITE_START_DFU_COMMAND,

		WRITE_INIT_DFU_COMMAND,

		WRITE_IMAGE_SIZE_COMMAND,

		WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND,

		//验证固件
		WRITE_VALIDATE_FIRMWARE_COMMAND,

		WRITE_ACTIVATE_AND_RESET_COMMAND,

		//写入文件数据
		WRITE_FILE_DATA_TO_DEVICE,

		//写入升级文件头
		WRITE_UPGRADE_FILE_HEADER,

		WRITE_FILE_BLOCK_CONFIRM_COMMAND,

		WRITE_START_VERIFY_COMMAND,

		WRITE_FILE_DOWNLOAD_COMPLETE_COMMAND,
		/**
		 * Last constant. A new one added after it needs a comma here.
		 */
		WRITE_START_UPGRADING_NOTIFY_COMMAND

}
