/*
 * Turns raw bytes from a meter link into decoded command results. addRevBuffer copies incoming
 * chunks into a 1000-byte ring, or hands them straight to the Trividia parser for that protocol.
 * run polls the ring every 10 ms and passes each byte to the parser the factory returns for the
 * current protocol version. receiveParseByte rebuilds frames from 'S', 'N', a length byte, the
 * body and a checksum. A frame that passes is matched to a constant by its command byte and
 * becomes SN_MainMsg messages, history callbacks or database writes. All parser and ring state is
 * static, so every caller shares it.
 */
package com.dortano.services;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.common.Consts;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each constant pairs a nominal frame length with the command byte found at buf[3]. VALID_COMMAND
 * is the no-match fallback, and since (byte) 0xff is -1, a frame whose command byte is 0xFF also
 * maps to it and is ignored.
 */
public enum SN_ReceiveLib {

    HAND_CONNECT(8, (byte) 0x01),//连接握手
    ERROR_STATE(6, (byte) 0x02),//错误提示
    PENDING_TEST(6, (byte) 0x03),//等待检测
    READ_CURRENT_RESULT(16, (byte) 0x04),//读取当前数据
    READ_HISTORY_RESULT(255, (byte) 0x05),//读取历史数据
    SETTING_TIME(16, (byte) 0x06),//修改设置时间
    READ_MACHINEID(16, (byte) 0x07),//读取机器ID
    CLEAR_HISTORY_DATAS(6, (byte) 0x08),//清除历史数据
    MODIFY_CORRECTION_CODE(6, (byte) 0x09),//修改校正码
    START_TEST(6, (byte) 0x0A),//开始检测
    SHUTDOWN_MACHINE(6, (byte) 0x0B),//关机
    SHUTDOWN_BLUETOOTH(6, (byte) 0x0C),//关闭蓝牙
    DATA_SYNC(16, (byte) 0x0E),
    VALID_COMMAND(0xff, (byte) 0xff);

    private final byte libId;
    private final int libLen;

    /**
     * Arguments arrive as (length, id), the reverse of the field order above.
     */
    private SN_ReceiveLib(int len, byte id) {
        this.libId = id;
        this.libLen = len;
    }

    public int getLibLen()   //得到长度
    {
        return this.libLen;
    }

    public byte getLibId()  //得到Id
    {
        return this.libId;
    }

    /**
     * States of receiveParseByte, advanced one byte at a time; a bad byte or checksum returns to
     * SYN_FE to hunt for the next 'S'.
     */
    private enum ParseState {
        SYN_FE, // 帧起始  1
        SYN_VR, //           2
        LEN,    //长度     3
        PBODY,  //包体     4
        CHKSUM; //校验和   5
    }   //帧解析状态

    /**
     * Bytes 1 and 2 of the last frame that passed its checksum, as a big-endian 16-bit value.
     */
    private static int lastFrameValue;
    private static volatile boolean running = false;//线程运行标志

    private static ParseState parseState = ParseState.SYN_FE; //当前状态 初始化为FE

    /**
     * Holds the length byte at index 0 followed by the body; the LEN check rejects negative
     * lengths, so a frame holds at most 127 bytes, inside the 200 here.
     */
    private static byte[] frameBuffer = new byte[200];  //接收缓冲

    /**
     * Filled by addRevBuffer and drained by doParsingTask; the ring is empty when readIndex equals
     * writeIndex, and both indexes wrap at 1000.
     */
    private static byte[] ringBuffer = new byte[1000]; //静态缓冲

    public static byte mcount = 0x00;
    /**
     * Apart from the reset in run, writeIndex is moved only by addRevBuffer and readIndex only by
     * doParsingTask; volatile lets the polling thread see the producer's updates.
     */
    private static volatile int readIndex, writeIndex; //读缓冲索引 写缓冲索引

    /**
     * Next free slot in frameBuffer, which is also the count of bytes stored so far, including the
     * length byte.
     */
    private static int bodyPosition; //包体当前处理索引



    /**
     * The length byte counts itself and the body but not 'S', 'N' or the checksum. So a length of
     * 6 stores that byte plus five more, and the next byte is taken as the checksum over all six
     * stored bytes. On a match the frame goes to checkHeaderAndDispatch; on any mismatch the byte
     * is dropped and parsing restarts at SYN_FE.
     */
    public static void receiveParseByte(byte revbyte) //解析包
    {
        switch (parseState) {
            case SYN_FE:         //帧起始  第一个字节为'S'
                if (revbyte != 'S') return;
                parseState = ParseState.SYN_VR; //修改当前状态为下一个
                break;

            case SYN_VR:        //第二个字节为'N'
                if (revbyte != 'N') {
                    parseState = ParseState.SYN_FE;
                    return;
                }

                parseState = ParseState.LEN;
                break;

            case LEN:           //长度
                // As a signed byte, any length of 0x80 or more reads as negative and is rejected
                // here, along with 0 to 3.
                if (revbyte < 4) {
                    parseState = ParseState.SYN_FE;
                    return;
                }  //包体长度判断，最小为4

                bodyPosition = 0;
                frameBuffer[bodyPosition++] = revbyte; //存放包体长度
                parseState = ParseState.PBODY;   //改变状态至包体
                break; //把长度放在第一位 并递加索引

            case PBODY:         //包体
                frameBuffer[bodyPosition++] = revbyte;
                // bodyPosition started at 1, so this stops after length minus one body bytes.
                if (bodyPosition >= frameBuffer[0]) //判断是否结束
                    parseState = ParseState.CHKSUM;
                break;

            case CHKSUM:        //校验和
                // Reset first, so the next byte starts a new frame whether or not this checksum
                // matches.
                parseState = ParseState.SYN_FE;
                // The sum wraps modulo 256 because it is kept in a byte, e.g. 0xF0 + 0x20 gives
                // 0x10.
                byte checksum = computeChecksum(frameBuffer, 0, bodyPosition);   //得到字节累加值
                if (revbyte != checksum) {
                    return;
                } //与最后一个字节CheckSum比较，结果不相等出错

                // The masks keep the high byte in bits 8-15 and stop the low byte's sign from
                // spreading, so 0x01, 0xFF gives 0x01FF (511).
                lastFrameValue = (frameBuffer[1] << 8) & 0xFF00 | frameBuffer[2] & 0xFF;
                checkHeaderAndDispatch(frameBuffer, bodyPosition); //分析并分发
                break;

            default:
                break;
        }
    }

    /**
     * Adds len bytes from start into a byte, so the result is the low 8 bits of the sum; an empty
     * range gives 0.
     */
    private static byte computeChecksum(byte[] buf, int start, int len) {
        int i;
        byte sum = 0;
        for (i = start; i < (start + len); i++) {
            sum += buf[i];
        }
        return sum;
    }

    /**
     * Dispatches only when the stored byte count, cut to a byte, equals the length byte. The
     * result of dispatchCommand is not passed on, so true means only that the length matched.
     */
    private static boolean checkHeaderAndDispatch(byte[] buf, int i) {
        if ((byte) i != buf[0]) return false;

        dispatchCommand(buf);
        return true;
    }

    //匹配收到消息包
    private static boolean dispatchCommand(byte[] buf) {
        // Under protocol WL_1 with an invalid token, an authentication request is started first;
        // the frame is handled either way.
        if (!SCDataBaseUtils.isTokenValid()&&Consts.protocolVersion == ProtocolVersion.WL_1) {
            AuthenticateUtils.authHttpRequest();
        }
        // Layout seen by every case: buf[0] is the length, buf[1..2] is the value saved in
        // lastFrameValue, buf[3] is the command byte, and the payload starts at buf[4].
        byte commandId = buf[3]; //得到命令字ID
        SN_ReceiveLib revcmd = VALID_COMMAND;// 初始化为无效命令
        // The first constant whose id equals the command byte wins; with no match VALID_COMMAND
        // stays, and the default branch returns false.
        for (SN_ReceiveLib comid : values()) {
            if (commandId == comid.getLibId()) {
                revcmd = comid;
                break;
            }   //消息I=命令字ID，退出
        }

        switch (revcmd) {
            case HAND_CONNECT: //handShake握手连接
                // Connected is reported only when the payload spells CARE in ASCII; any other four
                // bytes report failure.
                if (buf[4] == 0x43 && //C
                        buf[5] == 0x41 &&//A
                        buf[6] == 0x52 &&//R
                        buf[7] == 0x45) { //E
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND, 1);//开启异步回调；连接成功
                } else {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND, 0); //连接失败
                }
                 return true;

            case ERROR_STATE: //ERROR_STATE 错误通知
                // Builds one error code from two bytes: a first byte of 0x01 adds 0x10, so 0x01,
                // 0x03 is reported as 0x13 and 0x00, 0x03 as 0x03.
                byte errorH = buf[4] == 0x01 ? (byte) 0x10 : 0x00;
                byte errorL = buf[5];
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ERROR_STATUS, (byte) (errorH + errorL));

             return true;

            case PENDING_TEST: //等待检测
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_PEEDING);
           return true;

            case READ_CURRENT_RESULT: {
                // The length byte picks the record layout: 16 carries seconds, temperature and a
                // code, while 14 and any other length carry minute time and the value only.
                if ((buf[0] & 0xff) == 16) {
                    byte[] temp = new byte[12];
                    System.arraycopy(buf, 4, temp, 0, 12);

                    // The year is stored as an offset from 2000, while java.util.Date's deprecated
                    // constructor counts from 1900, hence +100: 24 becomes 124 for 2024. The month
                    // byte is 1-based and becomes 0-based below.
                    int year = (temp[0] & 0xff) + 100;
                    int month = (temp[1] & 0xff);
                    int day = (temp[2] & 0xff);
                    int hour = (temp[3] & 0xff);
                    int minute = (temp[4] & 0xff);
                    int second = (temp[5] & 0xff);

                    Date creatTime = new Date(year, month - 1, day, hour, minute, second);
                    // The value is a big-endian 16-bit count of tenths, e.g. 0x00, 0x5A is 90 and
                    // becomes 9.0; temp[8] lies between value and temperature and is not read.
                    float bloodSugarValue = (float) ((((temp[6] & 0xff) << 8) + (temp[7] & 0xff)) / 10.0);
                    float temperature = (float) ((((temp[9] & 0xff) << 8) + (temp[10] & 0xff)) / 10.0);
                    byte code = temp[11];
                    BloodSugarData sugarData = new BloodSugarData();
                    sugarData.setCreatTime(creatTime);
                    sugarData.setBloodSugarValue(bloodSugarValue);
                    sugarData.setCode(code);
                    sugarData.setTemperature(temperature);
                    sugarData.setIsHistory("-1");

                    // The message goes out first. The one-second sleep then blocks this thread,
                    // and any further parsing on it, before the record is stored in modes 0 and 3.
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND, sugarData);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Consts.mode == 0 || Consts.mode == 3) {
                        SCDataBaseUtils.addCurrentDataToDataBase(sugarData, false, null);
                    }
                } else if ((buf[0] & 0xff) == 14) {
                    // Same date and value decoding as above but without seconds; temperature and
                    // code are set to zero.
                    byte[] temp = new byte[11];
                    System.arraycopy(buf, 4, temp, 0, 11);

                    int year = (temp[0] & 0xff) + 100;
                    int month = (temp[1] & 0xff);
                    int day = (temp[2] & 0xff);
                    int hour = (temp[3] & 0xff);
                    int minute = (temp[4] & 0xff);

                    Date creatTime = new Date(year, month - 1, day, hour, minute, 0);
                    float bloodSugarValue = (float) ((((temp[5] & 0xff) << 8) + (temp[6] & 0xff)) / 10.0);
                    float temperature = 0;
                    byte code = 0x00;
                    BloodSugarData sugarData = new BloodSugarData();
                    sugarData.setCreatTime(creatTime);
                    sugarData.setBloodSugarValue(bloodSugarValue);
                    sugarData.setCode(code);
                    sugarData.setTemperature(temperature);
                    sugarData.setIsHistory("-1");

                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND, sugarData);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Consts.mode == 0 || Consts.mode == 3) {
                        SCDataBaseUtils.addCurrentDataToDataBase(sugarData, false, null);
                    }
                } else {
                    // Taken for any other length, this reads only seven payload bytes, however
                    // many the frame holds.
                    byte[] temp = new byte[7];
                    System.arraycopy(buf, 4, temp, 0, 7);

                    int year = (temp[0] & 0xff) + 100;
                    int month = (temp[1] & 0xff);
                    int day = (temp[2] & 0xff);
                    int hour = (temp[3] & 0xff);
                    int minute = (temp[4] & 0xff);

                    Date creatTime = new Date(year, month - 1, day, hour, minute, 0);
                    float bloodSugarValue = (float) ((((temp[5] & 0xff) << 8) + (temp[6] & 0xff)) / 10.0);
                    float temperature = 0;
                    byte code = 0x00;
                    BloodSugarData sugarData = new BloodSugarData();
                    sugarData.setCreatTime(creatTime);
                    sugarData.setBloodSugarValue(bloodSugarValue);
                    sugarData.setCode(code);
                    sugarData.setTemperature(temperature);
                    sugarData.setIsHistory("-1");

                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND, sugarData);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Consts.mode == 0 || Consts.mode == 3) {
                        SCDataBaseUtils.addCurrentDataToDataBase(sugarData, false, null);
                    }
                }
            }
            return true;

            case READ_HISTORY_RESULT:
                ArrayList<BloodSugarData> historyData = new ArrayList<BloodSugarData>();

                // A zero in buf[4] means no records: the callback gets an empty list with counts
                // 0, 0, and nothing is stored.
                if (buf[4] == 0x00) {
                    historyData.clear();
                    SN_MainHandler.historyCallBack.onReceiveSucess(historyData, 0, 0);
                    return true;
                }
                // buf[4] and buf[5] are compared below to detect the last frame, and buf[6] is the
                // number of 8-byte records that follow; all three are signed bytes.
                byte totalCount = buf[4];
                byte currentCount = buf[5];
                byte count = buf[6];
                // Rejects a record count that would read past the frame: a length of 31 allows at
                // most 3 records, since 7 + 8*3 = 31. A negative count from a byte above 127 is
                // rejected too.
                if (count < 0 || 7 + 8 * count > (buf[0] & 0xff)) {
                    return false;
                }
                byte[] data = new byte[8 * count];
                historyData.clear();
                System.arraycopy(buf, 7, data, 0, 8 * count);
                // Each 8-byte slice is decoded by byteArrayToBean, which marks it as history.
                for (int index = 0; index < count; index++) {
                    byte[] temp = new byte[8];
                    System.arraycopy(data, index * 8, temp, 0, 8);
                    historyData.add(byteArrayToBean(temp));
                }
                // The callback is told only while the token is valid and a callback is set, but
                // the records are still stored in modes 0 and 3.
                if (SCDataBaseUtils.isTokenValid()&&SN_MainHandler.historyCallBack!=null) {
                    SN_MainHandler.historyCallBack.onReceiveSucess(historyData, currentCount, totalCount);
                }
                if (Consts.mode == 0 || Consts.mode == 3) {
                    SCDataBaseUtils.addHistoryToDataBase(historyData, true, null);
                }
                // When currentCount equals totalCount the transfer is over and the callback is
                // dropped, so later non-empty history frames skip it until one is set again.
                if (currentCount == totalCount) {
                    SN_MainHandler.historyCallBack = null;
                }
                return true;

            case SETTING_TIME://时间设置
                // Acknowledgement only; nothing is read from the frame.
                return true;

            case READ_MACHINEID://读取机器ID
                // Only buf[11..15] are forwarded; buf[4..10] of this reply are skipped.
                byte[] macId = new byte[5];
                System.arraycopy(buf, 11, macId, 0, 5);
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_TIMER_SET_COMMAND, macId);
                return true;

            case CLEAR_HISTORY_DATAS://清除历史数据
                // Success is read from buf[5] here, while the other confirmations read buf[4].
                if (buf[5] == 0x01) //确认接受正常
                {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND, 1);
                } //开始异步会掉，发送成功
                else {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND, 0);
                } //回调失败
                return true;

            case MODIFY_CORRECTION_CODE://修改矫正码
                if (buf[4] == 0x01) //确认接受正常
                {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND, 1);
                } //开始异步会掉，发送成功
                else {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND, 0);
                } //回调失败
                return true;

            case START_TEST://开始测试
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_START_TESTING);                //开启异步会掉
                return true;

            case SHUTDOWN_MACHINE://关机
                if (buf[4] == 0x01) //确认接受正常
                {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND, 1);
                } //开始异步会掉，发送成功
                else {
                    SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND, 0);
                } //回调失败
                return true;

            case DATA_SYNC: { //数据同步
                int dataNum;
                float bloodSugarValue;
                Date creatTime;
                // Length 16 adds seconds and puts the value at temp[8..9]. Any other length reads
                // ten bytes with minute time and the value at temp[7..8].
                if ((buf[0] & 0xff) == 16) {
                    byte[] temp = new byte[12];
                    System.arraycopy(buf, 4, temp, 0, 12);

                    // The record number is a big-endian 16-bit value, e.g. 0x01, 0x02 gives 258;
                    // year and month are adjusted as in READ_CURRENT_RESULT.
                    dataNum = ((temp[0] & 0xff) << 8) + (temp[1] & 0xff);
                    int year = (temp[2] & 0xff) + 100;
                    int month = (temp[3] & 0xff);
                    int day = (temp[4] & 0xff);
                    int hour = (temp[5] & 0xff);
                    int minute = (temp[6] & 0xff);
                    int second = (temp[7] & 0xff);

                    creatTime = new Date(year, month - 1, day, hour, minute, second);
                    bloodSugarValue = (float) ((((temp[8] & 0xff) << 8) + (temp[9] & 0xff)) / 10.0);
                } else {
                    byte[] temp = new byte[10];
                    System.arraycopy(buf, 4, temp, 0, 10);

                    dataNum = ((temp[0] & 0xff) << 8) + (temp[1] & 0xff);
                    int year = (temp[2] & 0xff) + 100;
                    int month = (temp[3] & 0xff);
                    int day = (temp[4] & 0xff);
                    int hour = (temp[5] & 0xff);
                    int minute = (temp[6] & 0xff);

                    creatTime = new Date(year, month - 1, day, hour, minute);
                    bloodSugarValue = (float) ((((temp[7] & 0xff) << 8) + (temp[8] & 0xff)) / 10.0);
                }
                // Unlike the current result, no code or temperature is set and nothing is stored;
                // the record only goes out as a message.
                BloodSugarData sugarData = new BloodSugarData();
                sugarData.setCreatTime(creatTime);
                sugarData.setBloodSugarValue(bloodSugarValue);
                sugarData.setIsHistory("-1");
                sugarData.setDataNum(dataNum);
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_DATA_SYNC, sugarData);
            }
            return true;

            default:
                break;
        }

        // Reached for VALID_COMMAND, which has no case.
        return false;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Ends the run loop after its current pass; unread ring contents stay until run resets the
     * indexes.
     */
    public static void stop() {
        running = false;
    }

    /**
     * Blocks the calling thread. It resets both indexes, which discards unread bytes, then drains
     * the ring every 10 ms until stop clears the flag. An interrupt only cuts one sleep short.
     */
    public static void run() {
        running = true;
        writeIndex = 0;
        readIndex = 0;
        while (running) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }

            doParsingTask();
        }
    }

    private static void doParsingTask() {
        // writeIndex is read again at each check, so bytes added during the pass are handled in
        // the same pass.
        while (readIndex != writeIndex) { //缓冲区为空时继续等待，否则读完为止
            SN_BlueToothBleFactory.getInstance(Consts.protocolVersion).parserDatas(ringBuffer[readIndex++]);
            // Wraps at the same 1000-byte size that addRevBuffer uses.
            if (readIndex >= 1000) readIndex = 0; //读缓冲指针到末尾，归0
        }
    }

    /**
     * Expects len no larger than buffer.length; the chunk is logged as hex before anything else.
     */
    public static void addRevBuffer(byte buffer[], int len, String uuid) {

        LogUtil.log("SN_ReceiveLib", SN_Math.byteArrayToHexString(buffer));
        if (!Consts.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)) {
            // Strict less-than means a chunk ending exactly at slot 1000 takes the split path with
            // backLength 0, so writeIndex wraps to 0 and never equals 1000.
            if (writeIndex + len < 1000)    //当前包剩余长度是否到末尾
            {
                System.arraycopy(buffer, 0, ringBuffer, writeIndex, len);  //拷贝数据至静态缓冲区最后处
                writeIndex += len;                        //缓冲区写指针重新设置
            } else                                   //数据超出静态缓冲区返回，需要分段拷贝
            {
                // Example: writeIndex 990 and len 20 give backLength 10 and restLength 10, so
                // slots 990-999 and 0-9 are filled and writeIndex becomes 10.
                int backLength = writeIndex + len - 1000; //末尾缓冲不够,从末尾开始写，重新设置索引号
                int restLength = len - backLength;        //剩余长度从头缓冲区开始写
                System.arraycopy(buffer, 0, ringBuffer, writeIndex, restLength); //拷贝restLength字节至最后
                System.arraycopy(buffer, restLength, ringBuffer, 0, backLength); //拷贝剩余的backLength字节到起始位置
                writeIndex = backLength; //写索引从头开始
            }
        } else {
            // Trividia BLE data skips the ring and is parsed at once on this thread, together with
            // uuid.
            SN_ReceiveTrividiaLib.parserReceiveDatas(buffer, uuid);
        }
    }

    /**
     * Decodes one 8-byte record: year offset, 1-based month, day, hour, minute, then a big-endian
     * value in tenths; the eighth byte is copied but not read. Code and temperature are left
     * unset, and isHistory is "1" against "-1" for live results.
     */
    public static BloodSugarData byteArrayToBean(byte[] val) {
        byte[] temp = new byte[8];
        System.arraycopy(val, 0, temp, 0, 8);

        int year = (temp[0] & 0xff) + 100;
        int month = (temp[1] & 0xff);
        int day = (temp[2] & 0xff);
        int hour = (temp[3] & 0xff);
        int minute = (temp[4] & 0xff);

        Date creatTime = new Date(year, month - 1, day, hour, minute);
        float bloodSugarValue = (float) ((((temp[5] & 0xff) << 8) + (temp[6] & 0xff)) / 10.0);

        BloodSugarData sugarData = new BloodSugarData();
        sugarData.setCreatTime(creatTime);
        sugarData.setBloodSugarValue(bloodSugarValue);
        sugarData.setIsHistory("1");
        return sugarData;
    }
}
