/*
 * Sends two-byte record and status requests straight to the BLE glucose characteristic, through
 * the SN_BlueToothBleFactory instance for Consts.protocolVersion. It uses none of the "SN"
 * framing, checksum or send ring buffer of SN_ReportLib. After each send, the same bytes are
 * posted as MSG_COMMUNICATION_SEND_COMMAND.
 */
package com.dortano.services;

import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.protocols.trividia.TrividiaServiceEnum;

public enum SN_ReportTrividiaLib {
    REQUEST_FIRST_RECORD(0x00),

    REQUEST_LASST_RECORD(0x01),

    REQUEST_ALL_RECORD(0x02),

    REQUEST_MC_BATTERY(0x03),

    // 收不到命令
    VALID_COMMAND(0xFF);

    private final int libId;

    private SN_ReportTrividiaLib(int libId) {
        this.libId = libId;
    }

    public int getLibId() {
        return libId;
    }

    /**
     * 发送指令方法（三代泰怡安协议）
     */
    private static boolean sendTrividiaCommand(
        SN_ReportTrividiaLib reportTrividiaLib, byte[] datas, TrividiaServiceEnum char_glucose) {
        // Only datas and the target characteristic reach the device; the enum argument and its
        // libId are not part of what is sent.
        int length = 0;
        length = datas.length;

        if (datas == null) {
            return false;
        }

        // Returns true whenever sendCommand returns without throwing; nothing about delivery is
        // checked here.
        SN_BlueToothBleFactory.getInstance(Consts.protocolVersion).sendCommand(char_glucose, datas);

        return true;
    }
    /**
     * 功能描述(三代bg5泰怡安数据):发送历史数据第一条
     */
    public static void requestFirstRecord() {
        // The three requests share the first byte 0x01 and differ only in the second.
        byte[] datas = new byte[] {0x01, 0x05};
        boolean isRes = sendTrividiaCommand(REQUEST_FIRST_RECORD, datas, TrividiaServiceEnum.GLUCOSE);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }
    /**
     * 功能描述(三代bg5泰怡安数据):发送历史数据最后一条
     */
    public static void requestLastRecord() {
        byte[] datas = new byte[] {0x01, 0x06};
        boolean isRes = sendTrividiaCommand(REQUEST_LASST_RECORD, datas, TrividiaServiceEnum.GLUCOSE);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }
    /**
     * 功能描述(三代bg5泰怡安数据):发送历史数据所有条数据
     */
    public static void requestALLRecords() {
        byte[] datas = new byte[] {0x01, 0x01};
        boolean isRes = sendTrividiaCommand(REQUEST_ALL_RECORD, datas, TrividiaServiceEnum.GLUCOSE);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }
}
