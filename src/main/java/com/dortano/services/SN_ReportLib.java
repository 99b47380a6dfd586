/*
 * Builds outgoing command frames and queues them in one static ring buffer. Each public command
 * method fills a payload and calls sendFrame, and posts MSG_COMMUNICATION_SEND_COMMAND through
 * SN_MainMsg only when it returns true. sendFrame prefixes the payload with "SN" and adds a
 * checksum. Under ProtocolVersion.WL_1 it queues that frame as is; otherwise it first wraps it
 * with SN_ReportProtoBufLib.pushDataToMC. SN_ReportProtoBufLib also queues into the same buffer
 * through addSendBuffer, so both share sendAddPointer.
 */
package com.dortano.services;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.utils.SN_Math;

import java.util.Calendar;
import java.util.Date;

public enum SN_ReportLib {
    // 查询HUD版本信息
    REQUEST_SN_VERSION(2, (byte)0),
    // 查询HUD硬件信息
    REQUEST_SN_MODEL(2, (byte)(0xFF & 0xFB)),
    // 下发HUD时间信息
    SEND_TIME_TO_SN(4, (byte)(0xFF & 0xEB)),
    // 握手信息
    HAND_CONNECT(8, (byte)1),
    // 读取当前结果
    READ_CURRENT_RESULT(6, (byte)4),
    // 读取历史结果
    READ_HISTORY_RESULT(6, (byte)5),
    // 设置时间的命令
    SETTING_TIME(9, (byte)6),
    // 读MC ID
    READ_MACHINEID(6, (byte)7),
    // 清除历史
    CLEAR_HISTORY_DATAS(6, (byte)8),
    // 修正CODE
    MODIFY_CORRECTION_CODE(6, (byte)9),
    // 关闭MC
    SHUTDOWN_MACHINE(6, (byte)11),
    // 关闭MC蓝牙
    SHUTDOWN_BLUETOOTH(6, (byte)12),
    // 同步命令
    SEND_SYC_CMD(7, (byte)14),
    // 收不到命令
    VALID_COMMAND(255, (byte)(0xFF & 0xFF));

    /**
     * Capacity of sendBuffer; addSendBuffer wraps its write position at this value.
     */
    public static final int MAX_SEND_BUFFER_LEN = 10000;

    /**
     * Command code. The fixed payloads built below repeat it in their fourth byte, for example
     * 0x04 for READ_CURRENT_RESULT and 0x0e for SEND_SYC_CMD.
     */
    private final byte libId;
    /**
     * Number of payload bytes sendFrame copies for this command, excluding the "SN" header and the
     * checksum.
     */
    private final int libLen;

    private SN_ReportLib(int libLen, byte libId) {
        this.libId = libId;
        this.libLen = libLen;
    }

    public int getLibLen() {
        return libLen;
    }

    public byte getLibId() {
        return libId;
    }

    public static int sendProcPointer = 0;
    /**
     * Next index addSendBuffer writes to. Because it is static, it carries over from one frame to
     * the next.
     */
    public static int sendAddPointer = 0;
    public static byte[] sendBuffer = new byte[MAX_SEND_BUFFER_LEN];

    /**
     * 功能描述：组帧（"SN"帧头 + 数据 + 校验和）并加入发送缓存
     *
     * @param libType
     * @param datas
     * @return boolean
     */
    private static boolean sendFrame(SN_ReportLib libType, byte[] datas) {
        // The token check applies only under WL_1, and the frame is built and queued whatever the
        // outcome of the refresh request.
        if (!SCDataBaseUtils.isTokenValid()
            && Consts.protocolVersion == ProtocolVersion.WL_1) {
          // 重新请求Token
          AuthenticateUtils.authHttpRequest();
        }

        int libLen = 0;
        libLen = libType.getLibLen();

        // A null payload becomes libLen zero bytes. This is how RequestSNVersion and
        // RequestSNModel send their two-byte payloads.
        if (datas == null) {
            datas = new byte[libLen];
        }
        // Payloads shorter than libLen are rejected; longer ones are cut to their first libLen
        // bytes.
        if (datas == null || libLen < 2 || libLen > datas.length) {
            return false;
        }

        // Example for READ_CURRENT_RESULT (libLen 6): an 11-byte array with 'S' and 'N' at 0 and
        // 1, the payload at 2 to 7, the checksum at 8, and indices 9 and 10 left zero.
        byte[] buffer = new byte[libLen + 5];

        buffer[0] = (byte) (0xFF & 'S');
        buffer[1] = (byte) (0xFF & 'N');
        for (int i = 0; i < libLen; i++) {
            buffer[i + 2] = datas[i];
        }
        // SN_Math.checkSum is given the payload range 2 to 2 + libLen, so the "SN" header is
        // outside it.
        buffer[2 + libLen] = SN_Math.checkSum(buffer, 2, 2 + libLen);
        // 判断当前协议版本
        if (Consts.protocolVersion.equals(ProtocolVersion.WL_1)) {
            addSendBuffer(buffer, buffer.length);
        } else {
          // Other protocol versions wrap the whole frame, header and checksum included, in a
          // protobuf push with its own 8-byte header before it is queued.
          byte[] protoMsg = SN_ReportProtoBufLib.pushDataToMC(buffer);
          addSendBuffer(protoMsg, protoMsg.length);
        }

        return true;
    }

    // 查询HUD版本信息
    public static void RequestSNVersion() {
        boolean isRes = sendFrame(REQUEST_SN_VERSION, null);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, "查询HUD VERSION");
        }
    }

    public static void RequestSNModel() {
        boolean isRes = sendFrame(REQUEST_SN_MODEL, null);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, "查询HUD MODEL");
        }
    }

    // 下发HUD时间信息
    public static void SendTimeToSN(int hour, int min, int second) {

        byte[] datas = new byte[3];

        if (hour >= 24 || min >= 60 || second >= 60) {
            return;
        }

        datas[0] = (byte) (0xFF & hour);
        datas[1] = (byte) (0xFF & min);
        datas[2] = (byte) (0xFF & second);
        boolean isRes = sendFrame(SEND_TIME_TO_SN, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND,
                "同步时间 " + hour + ":" + min + ":" + second);
        }
    }

    /**
     * 功能描述：连接硬件请求命令
     */
    public static void sendIsConnectedCmd() {
        byte[] datas = new byte[] { 0x08, 0x00, 0x04, 0x01, 0x53, 0x49, 0x4E, 0x4F };

        boolean isRes = sendFrame(HAND_CONNECT, datas);
        if (isRes) {
            // Posts the raw payload bytes rather than the text labels the query methods post.
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：读取血糖当前数据命令
     */
    public static void ReadCurrentDataCmd() {
        // Layout shared by the fixed commands: byte 0 equals libLen, bytes 1 and 2 are 0x00 and
        // 0x04, byte 3 is the command code, and the remaining bytes are arguments.
        byte[] datas = new byte[] { 0x06, 0x00, 0x04, 0x04, 0x00, 0x00 };

        boolean isRes = sendFrame(READ_CURRENT_RESULT, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：读取血糖历史数据命令
     */
    public static void ReadHistoryDatasCmd() {

        byte[] datas = new byte[] { 0x06, 0x00, 0x04, 0x05, 0x00, 0x00 };

        boolean isRes = sendFrame(READ_HISTORY_RESULT, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：时间同步命令
     */
    public static void setTimeCmd(Date datetime) {

        // Nine bytes to match SETTING_TIME's libLen; seconds are not sent.
        byte[] datas = new byte[9];
        datas[0] = 0x09;
        datas[1] = 0x00;
        datas[2] = 0x04;
        datas[3] = 0x06;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The year is sent as an offset from 2000 in one unsigned byte, so only years 2000 to 2255
        // fit. Calendar's zero-based month is shifted to 1-based.
        datas[4] = (byte) (0xFF & (year - 2000));
        datas[5] = (byte) (0xFF & (month + 1));
        datas[6] = (byte) (0xFF & day);
        datas[7] = (byte) (0xFF & hour);
        datas[8] = (byte) (0xFF & minute);
        System.out.println(datas[4] + "m:" + datas[5] + "D:" + datas[6] + "H:" + datas[7] + "M:"
            + datas[8]);
        boolean isRes = sendFrame(SETTING_TIME, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：同步命令反馈
     */
    public static void sendSycCmdFeedback(int times) {
        // Shift binds tighter than &, so this splits the low 16 bits of times big-endian: 300
        // becomes 0x01, 0x2C. The final byte is always zero.
        byte[] datas = new byte[] { 0x07, 0x00, 0x04, 0x0e, (byte) (0xFF & times >> 8),
            (byte) (0xFF & times), (byte) (0xFF & 0x00) };

        boolean isRes = sendFrame(SEND_SYC_CMD, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：读机器ID
     */
    public static void ReadMcIDCmd() {

        byte[] datas = new byte[] { 0x06, 0x00, 0x04, 0x07, 0x00, 0x00 };
        boolean isRes = sendFrame(CLEAR_HISTORY_DATAS, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：清除历史数据命令
     */
    public static void ClearHistoryDatasCmd() {

        byte[] datas = new byte[] { 0x06, 0x00, 0x04, 0x08, 0x00, 0x00 };
        boolean isRes = sendFrame(CLEAR_HISTORY_DATAS, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：修改校正码命令
     */
    public static void ModifyCodeCmd(byte codeNum) {

        // The correction code fills the last payload byte.
        byte[] datas = new byte[] { 0x06, 0x00, 0x04, 0x09, 0x00, codeNum };
        boolean isRes = sendFrame(MODIFY_CORRECTION_CODE, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：关闭MC命令
     */
    public static void shutdowmMcCmd() {

        byte[] datas = new byte[] { 0x06, 0x00, 0x04, 0x0b, 0x02, 0x00 };
        boolean isRes = sendFrame(SHUTDOWN_MACHINE, datas);
        if (isRes) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, datas);
        }
    }

    /**
     * 功能描述：增加发送缓存（环形缓冲区，超出末尾时回绕到开头）
     */
    public static void addSendBuffer(byte[] buffer, int bufferLen) {
        try {
            // When the data would reach the end, it is split and the remainder wraps to the start.
            // E.g. pointer 9995 with 11 bytes: 5 bytes go at the end, 6 at the start, and the
            // pointer becomes 6. Nothing here checks whether unread data is overwritten.
            if (sendAddPointer + bufferLen < MAX_SEND_BUFFER_LEN) {

                System.arraycopy(buffer, 0, sendBuffer, sendAddPointer, bufferLen);
                sendAddPointer += bufferLen;
            } else {

                int len = sendAddPointer + bufferLen - MAX_SEND_BUFFER_LEN;

                System.arraycopy(buffer, 0, sendBuffer, sendAddPointer, bufferLen - len);

                System.arraycopy(buffer, bufferLen - len, sendBuffer, 0, len);

                sendAddPointer = len;

            }
        } catch (Exception e) {
            // Copy failures, such as bufferLen exceeding buffer's length, are printed and
            // swallowed here, so sendFrame still returns true.
            System.out.println(
                "addSendBuffer Exception:"
                    + e
                    + "\nsendAddPointer:"
                    + sendAddPointer
                    + "\nbufferLen:"
                    + bufferLen);
        }
    }
}
