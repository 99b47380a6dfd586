/*
 * Builds and renders tab-separated rows for a Bluetooth action log. createEvent fills a
 * BleActionEvent with a millisecond time of day, a status mark and the caller's strings, and the
 * event type decides which fields those strings go into. formatEvent turns the event into a row in
 * the column order of buildHeader. The padding after the event name, and the blank lines around
 * some event types, depend on that type.
 */
package com.calrovia.ble.log.report;

import android.annotation.SuppressLint;

import com.calrovia.ble.log.report.bean.BleActionEvent;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({"NewApi", "SimpleDateFormat"})
public class BleActionLogFormatter
{
    public static SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // Time of day with milliseconds; it is the only format used for event timestamps here, so rows
    // carry no date (the session header written by LogMessageHandler supplies the start time).
    public static SimpleDateFormat hourDateFormat = new SimpleDateFormat("HH:mm:ss:SSS");

    // Status starts as "  S" and becomes "  F" on failure, then the first branch below overwrites
    // it with "  /" for connection-state and parse events whatever isSuccess was. The remark
    // argument becomes dataType for most types, but it becomes the remark for Call_State_Changed,
    // Message_Remind, Write_Push_Msg and Receive_Data. Enable_Character keeps sourceData as its
    // remark. Count is always 1.
    public static BleActionEvent createEvent(BleActionEventType eventType, boolean isSuccess, String sourceData, String remark)
    {
        BleActionEvent event = new BleActionEvent();
        long now = System.currentTimeMillis();
        event.setStartTime(hourDateFormat.format(new Date(now)));
        event.setEventType(eventType);
        event.setStatus("  S");
        event.setCount(1);
        if (!isSuccess)
        {
            event.setStatus("  F");
        }
        if (BleActionEventType.Connect_State_Change == eventType || BleActionEventType.Data_Parse == eventType)
        {
            event.setStatus("  /");
            event.setDataType(remark);
            event.setSourceData(sourceData);
        }
        else if (BleActionEventType.Enable_Character == eventType)
        {
            event.setRemark(sourceData);
        }
        else if (BleActionEventType.Call_State_Changed == eventType || BleActionEventType.Message_Remind == eventType || BleActionEventType.Data_Parse == eventType || BleActionEventType.Write_Push_Msg == eventType)
        {
            event.setSourceData(sourceData);
            event.setRemark(remark);
        }
        else if (BleActionEventType.Receive_Data == eventType)
        {
            // 接收数据、备注消息内容
            event.setRemark(remark);
            // Source data of two characters or fewer is dropped, so formatEvent prints "  /" for
            // it: "0A" is omitted while "0A1" is kept.
            if (sourceData != null && sourceData.length() > 2)
            {
                event.setSourceData(sourceData);
            }
        }
        else
        {
            // Fallback for every remaining type: the remark argument fills the data type column,
            // and short source data is filtered as for Receive_Data.
            event.setDataType(remark);
            if (sourceData != null && sourceData.length() > 2)
            {
                event.setSourceData(sourceData);
            }
        }
        return event;
    }

    // Column titles in the order formatEvent writes its fields; keep both in step when adding or
    // moving a column.
    public static String buildHeader()
    {
        StringBuffer headerText = new StringBuffer();
        headerText.append("Time").append("\t\t\t");
        headerText.append("Event").append("\t\t\t");
        headerText.append("Status")
                .append("\t\t");
        headerText.append("DataType");
        headerText.append("\t");
        headerText.append("Remark").append("\t\t");
        headerText.append("SourceData");
        return headerText.toString();
    }


    public static String formatEvent(BleActionEvent event, boolean serviceStopped)
    {
        StringBuffer text = new StringBuffer();
        // Abnormal_Disconnect and App_Message rows begin with a blank line, except
        // Abnormal_Disconnect while serviceStopped is true.
        if ((event.getEventType() == BleActionEventType.Abnormal_Disconnect || event.getEventType() == BleActionEventType.App_Message)
                && (event.getEventType() != BleActionEventType.Abnormal_Disconnect || !serviceStopped))
        {
            text.append("\r\n");
        }
        text.append("[" + event.getStartTime() + "]");
        text.append("\t\t");
        // Enum name with underscores shown as spaces, e.g. Close_Gatt prints as "Close Gatt".
        text.append(event.getEventType().toString().replace("_", " "));
        // Types listed in isShortEventType get one tab instead of two so the status column lines
        // up.
        text.append(isShortEventType(event.getEventType()) ? "\t" : "\t\t");
        text.append(event.getStatus());
        text.append("\t\t");
        text.append((event.getDataType() != null && event.getDataType().length() > 0) ? ("  " + event.getDataType()) : "  /");
        text.append("\t\t");
        // A non-empty remark wins; without one, scan, connect, cancel and close events show their
        // count, and every other type shows "  /".
        if (event.getRemark() != null && event.getRemark().length() > 0)
        {
            text.append(" " + event.getRemark());
        }
        else if (event.getEventType() == BleActionEventType.Start_Scan
                || event.getEventType() == BleActionEventType.Connect_Device
                || event.getEventType() == BleActionEventType.Cancel_Connection
                || event.getEventType() == BleActionEventType.Close_Gatt)
        {
            text.append("  " + event.getCount());
        }
        else
        {
            text.append("  /");
        }
        text.append("\t\t");
        // Source data of the three write types is prefixed with ">>", e.g. "A1B2" becomes
        // ">>A1B2"; null or empty prints "  /".
        text.append((event.getSourceData() != null && event.getSourceData().length() > 0) ? (event.getEventType() == BleActionEventType.Write_Response || event.getEventType() == BleActionEventType.Write_Call_Msg || event.getEventType() == BleActionEventType.Write_Push_Msg ? (">>" + event.getSourceData()) : event.getSourceData()) : "  /");
        // Trailing line break for Abnormal_Disconnect, App_Message and Close_Gatt, with the same
        // serviceStopped exception for Abnormal_Disconnect as the leading one.
        if ((event.getEventType() == BleActionEventType.Abnormal_Disconnect
                || event.getEventType() == BleActionEventType.App_Message
                || event.getEventType() == BleActionEventType.Close_Gatt)
                && (event.getEventType() != BleActionEventType.Abnormal_Disconnect || !serviceStopped))
        {
            text.append("\r\n");
        }
        return text.toString();
    }

    // True for event types whose display names need only one tab after them; null returns false,
    // giving two tabs.
    private static boolean isShortEventType(BleActionEventType eventType)
    {
        if (eventType == null)
            return false;
        boolean isShort = eventType == BleActionEventType.Enable_Character
                || eventType == BleActionEventType.Discover_Service
                || eventType == BleActionEventType.Abnormal_Disconnect
                || eventType == BleActionEventType.Enable_Bluetooth
                || eventType == BleActionEventType.Call_State_Changed
                || eventType == BleActionEventType.Cancel_Connection
                || eventType == BleActionEventType.Connect_State_Change
                || eventType == BleActionEventType.Broadcast_Message
                || eventType == BleActionEventType.Reconnect_Message
                || eventType == BleActionEventType.Upgrade_Progress
                || eventType == BleActionEventType.Request_Disconnect
                || eventType == BleActionEventType.Write_No_Response
                || eventType == BleActionEventType.Restart_Bluetooth
                || eventType == BleActionEventType.Bluetooth_Status
                || eventType == BleActionEventType.Restart_Bluetooth
                || eventType == BleActionEventType.Ble_Event_Change
                || eventType == BleActionEventType.Set_Measure_Device
                || eventType == BleActionEventType.Program_Exception
                || eventType == BleActionEventType.Connection_Queue
                || eventType == BleActionEventType.Refresh_Gatt_Service
                || eventType == BleActionEventType.Check_Permission
                || eventType == BleActionEventType.Release_Resources
                || eventType == BleActionEventType.Update_Gps_Status
                || eventType == BleActionEventType.Notification_Listener;
        return isShort;
    }

}
