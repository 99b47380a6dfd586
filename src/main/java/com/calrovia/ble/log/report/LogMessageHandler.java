/*
 * Carries out log-recorder work on the looper passed to the constructor, so flushing, file
 * rotation, event writing and clearing run one message at a time on that looper's thread. The
 * operation is chosen by msg.arg1, not msg.what. The handler reads and updates BleLogRecorder's
 * fields directly, including the sessionStarted, startTime and serviceStopped flags. For event
 * messages, msg.obj holds the event type and the data bundle holds isSuccess, sourceData and
 * dataType.
 */
package com.calrovia.ble.log.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.AppPermissionInfo;
import com.calrovia.ble.connect.scale.BleConfigManager;
import com.calrovia.ble.log.report.bean.BleActionEvent;
import com.calrovia.ble.log.report.bean.BleActionEventType;
import com.calrovia.ble.log.report.bean.BleLogFileType;
import com.calrovia.ble.util.BleUtils;
import com.calrovia.ble.util.PermissionChecker;

import java.util.Date;

class LogMessageHandler extends Handler
{

    /**
     * Recorder whose files, formats and flags this handler reads and changes.
     */
    final BleLogRecorder owner;

    public LogMessageHandler(BleLogRecorder owner, Looper looper)
    {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg == null)
        {
            return;
        }
        // Codes not handled below are ignored.
        switch (msg.arg1)
        {
            case 1:// log flush
                this.owner.flush(owner.pendingFile);
                break;
            case 2:
                // Rotates only when the size checker reports the current file full; otherwise the
                // message does nothing.
                if (this.owner.fileSizeChecker.isFull())
                {
                    // 切换文件
                    this.owner.rotateLogFile();
                }
                break;
            case 8:
                BleActionEventType eventType = (BleActionEventType) msg.obj;
                // A session start writes a separator, the start time, the column header, the
                // configured measure devices and a permission summary. The Start_SDK row itself
                // comes after this block, written like any other event.
                if (BleActionEventType.Start_SDK == eventType)
                {
                    this.owner.sessionStarted = true;
                    this.owner.startTime = System.currentTimeMillis();
                    //  记录事件分隔符
                    this.owner.writeLog(owner.logFile, "\r\n\r\n");
                    this.owner.writeLog(owner.logFile, "Start Time:" + owner.dateFormat.format(new Date(this.owner.startTime)));
                    this.owner.writeLog(owner.logFile, "------------------------------------");
                    this.owner.writeLog(owner.logFile, BleActionLogFormatter.buildHeader());
                    String measureDevices = BleUtils.describeDeviceList(BleConfigManager.getInstance().getMeasureDevices());
                    BleActionEvent startMeasure = BleActionLogFormatter.createEvent(BleActionEventType.Measure_Devices, true, measureDevices, null);
                    this.owner.writeLog(owner.logFile, BleActionLogFormatter.formatEvent(startMeasure, owner.serviceStopped));
                    AppPermissionInfo permissionInfo = PermissionChecker.getPermissionInfo(owner.context);
                    BleActionEvent checkPermission = BleActionLogFormatter.createEvent(BleActionEventType.Check_Permission, true, permissionInfo.getLogogramValue(), null);
                    this.owner.writeLog(owner.logFile, BleActionLogFormatter.formatEvent(checkPermission, owner.serviceStopped));
                    this.owner.recordEvent(BleActionEventType.Start_Service, true, null, null);
                }
                // Updated before this event is formatted, so the new value already governs the
                // spacing of this row and of later Abnormal_Disconnect rows.
                if (BleActionEventType.Start_Service == eventType)
                {
                    this.owner.serviceStopped = false;
                }
                else if (BleActionEventType.Stop_Service == eventType)
                {
                    this.owner.serviceStopped = true;
                }
                // The bundle's dataType value is passed as createEvent's remark argument.
                BleActionEvent event = BleActionLogFormatter.createEvent(eventType, msg.getData().getBoolean("isSuccess"), msg.getData().getString("sourceData"), msg.getData().getString("dataType"));
                this.owner.writeLog(owner.logFile, BleActionLogFormatter.formatEvent(event, owner.serviceStopped));
                if (BleActionEventType.Close_Gatt == eventType && this.owner.serviceStopped)
                {
                    this.owner.writeLog(owner.logFile, BleActionLogFormatter.formatEvent(event, owner.serviceStopped));
                }
                break;
            case 9:
                BleLogFileType fileType = (BleLogFileType) msg.obj;
                // ALL and ACTION both clear the same action log; other file types do nothing here.
                if (BleLogFileType.ALL == fileType)
                {
                    LogFileUtils.clearLogs(owner.logFile);
                }
                else if(BleLogFileType.ACTION == fileType)
                {
                    LogFileUtils.clearLogs(owner.logFile);
                }
                break;
        }
    }
}
