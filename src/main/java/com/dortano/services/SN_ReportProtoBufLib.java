/*
 * Wraps protobuf messages in an 8-byte header: 0xFE, 0x01, a big-endian total length, a two-byte
 * command field and a two-byte sequence field. AuthResponse and InitResponse build their messages
 * and go through sendProtoFrame, which queues the frame via SN_ReportLib.addSendBuffer.
 * pushDataToMC only returns its frame, so that SN_ReportLib.sendFrame can queue it.
 * paserByteStream handles the incoming direction, feeding received bytes one at a time to
 * SN_ReceiveLib.receiveParseByte.
 */
package com.dortano.services;

import com.google.protobuf.ByteString;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

import java.util.zip.CRC32;

public enum SN_ReportProtoBufLib {
    RESQ_AUTH(20001),
    RESQ_SENDDATA(20002),
    RESQ_INIT(20003),
    ECI_PUSH_DATA(30001),
    // 收不到命令
    VALID_COMMAND(0xFFFF);

    private int libId;

    private SN_ReportProtoBufLib(int libId) {
        this.libId = libId;
    }

    public int getLibId() {
        return libId;
    }

    /**
     * 功能描述：组帧（包头 + 长度 + 命令ID + 序号 + 数据）并加入发送缓存
     *
     * @param libType
     * @param datas
     * @param mark
     * @return boolean
     */
    private static boolean sendProtoFrame(SN_ReportProtoBufLib libType, byte[] datas, int mark) {
        int libId = 0;
        libId = libType.getLibId();

        // Null is the only rejected input; an empty message still yields an 8-byte, header-only
        // frame.
        if (datas == null) {
            return false;
        }

        // The length field counts the header too. A 10-byte message gives 18, written as 0x00,
        // 0x12, and lengths above 65535 keep only their low 16 bits.
        byte[] buffer = new byte[8 + datas.length];

        buffer[0] = (byte) (0xFF & 0xfe);
        buffer[1] = (byte) (0xFF & 0x01);
        buffer[2] = (byte) (0xFF & (buffer.length >> 8));
        buffer[3] = (byte) (0xFF & buffer.length);
        buffer[4] = (byte) (0xFF & (libId >> 8));
        buffer[5] = (byte) (0xFF & libId);
        buffer[6] = (byte) (0xFF & (mark >> 8));
        buffer[7] = (byte) (0xFF & mark);
        for (int i = 0; i < buffer.length - 8; i++) {
            buffer[i + 8] = datas[i];
        }
        SN_ReportLib.addSendBuffer(buffer, buffer.length);

        LogUtil.log("SN_ReportProtoBufLib", SN_Math.byteArrayToHexString(buffer));
        return true;
    }
    /**
     * 功能描述（SN）：发送鉴权响应
     */
    public static void AuthResponse(int mark) {
        // The UTF-8 conversion and the message building both sit inside the try, so any failure is
        // printed and nothing is queued.
        try {
            SNProtobuf.AuthResponse authResponse =
                SNProtobuf.AuthResponse.newBuilder()
                    .setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0).build())
                    .setAesSessionKey(ByteString.copyFrom("", "UTF-8"))
                    .build();

            LogUtil.log("SN_ReportProtoBufLib", authResponse.toByteArray() + "");

            sendProtoFrame(RESQ_AUTH, authResponse.toByteArray(), mark);
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    /** 功能描述（SN） 发送用户ID信息 */
    public static void InitResponse(byte[] rndText, int mark) {
        try {
            // The challenge answer is the CRC32 of rndText. getValue returns 0 to 2^32-1 as a
            // long, and the int cast keeps the same 32 bits, so values from 2^31 up become
            // negative. A null rndText makes update throw, and the catch prints it without
            // sending.
            CRC32 crc32 = new CRC32();
            crc32.update(rndText);
            SNProtobuf.InitResponse initResponse =
                SNProtobuf.InitResponse.newBuilder()
                    .setUserIdHigh(0x1234)
                    .setUserIdLow(0x5678)
                    .setChalleangeAnswer((int) crc32.getValue())
                    .setBaseResponse(SNProtobuf.BaseResponse.newBuilder().setErrCode(0))
                    .build();

            sendProtoFrame(RESQ_INIT, initResponse.toByteArray(), mark);

        } catch (Exception e) {
          e.printStackTrace();

        }
    }

    /**
     * 功能描述： 串码解析
     */
    public static void paserByteStream(byte[] datas) {
        // datas must not be null; each byte goes to the parser in arrival order.
        for (int i = 0; i < datas.length; i++) {
            SN_ReceiveLib.receiveParseByte(datas[i]);
        }
    }

    public static byte[] pushDataToMC(byte[] datas) {
        SNProtobuf.RecvDataPush pushMsg =
                SNProtobuf.RecvDataPush.newBuilder()
                    .setBasePush(SNProtobuf.BasePush.newBuilder().build())
                    .setData(ByteString.copyFrom(datas))
                    .setType(SNProtobuf.EmDeviceDataType.EDDT_manufatureSvr)
                    .build();
        byte[] msg = pushMsg.toByteArray();
        byte[] buffer = new byte[msg.length + 8];
        buffer[0] = (byte) (0xFF & 0xfe);
        buffer[1] = (byte) (0xFF & 0x01);
        buffer[2] = (byte) (0xFF & ((0xffff & buffer.length) >> 8));
        buffer[3] = (byte) (0xFF & buffer.length);
        // Instead of a command ID, bytes 4 and 5 hold the characters 'u' and '1'. The sequence
        // bytes are always zero, unlike the caller-supplied mark in sendProtoFrame.
        buffer[4] = (byte) (0xFF & 'u');
        buffer[5] = (byte) (0xFF & '1');
        buffer[6] = (byte) (0xFF & 0x00);
        buffer[7] = (byte) (0xFF & 0x00);
        System.arraycopy(msg, 0, buffer, 8, msg.length);

        LogUtil.log("SN_ReportProtoBufLib", SN_Math.byteArrayToHexString(buffer));
        return buffer;
    }
}
