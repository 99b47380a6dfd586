/*
 * Decodes a stream of framed protobuf messages one byte at a time and acts on three request
 * commands. parserReceivedBytes reads 0xFE, 0x01, a 2-byte length, a 2-byte command id and a
 * 2-byte sequence, then collects the payload. dispatchPayload then starts authentication, answers
 * an init challenge or passes send-data bytes to SN_ReportProtoBufLib. Parser state, command and
 * sequence live in static fields shared by all callers, so bytes must arrive in order from one
 * stream.
 */
package com.dortano.services;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dortano.Dao.AuthenticateUtils;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

/**
 * Command ids as read big-endian from each frame; VALID_COMMAND is returned for any unknown id and
 * has no handling.
 */
public enum SN_ReceiveProtobufLib {

    REQ_AUTH(0x2711),
    REQ_SENDDATA(0x2712),
    REQ_INIT(0x2713),
    RESQ_AUTH(0x4E21),
    RESQ_SENDDATA(0x4E22),
    RESQ_INIT(0x4E23),
    ECI_PUSH_DATA(0x7531),
    VALID_COMMAND(0xFFFF);

    private int id;

    private SN_ReceiveProtobufLib(int id) {
        this.id = id;
    }

    public int getLibId() {
        return this.id;
    }

    /**
     * An id that matches no constant yields VALID_COMMAND, which dispatchPayload ignores.
     */
    private static SN_ReceiveProtobufLib findCommandById(int commandId) {

        for (SN_ReceiveProtobufLib comLib : SN_ReceiveProtobufLib.values()) {
            if (commandId == comLib.getLibId()) {
                return comLib;
            }
        }

        return VALID_COMMAND;
    }

    private static SN_ReceiveProtobufLib currentCommand = VALID_COMMAND;
    /**
     * Total frame length from the LEN bytes; it includes the 8 header bytes, so the payload is
     * expectedLength - 8.
     */
    private static int expectedLength;
    private static int nseq;
    private static byte[] payloadBuffer = new byte[200];

    private enum ProtobufParseState {
        SYN_FE, // 帧起始
        SYN_VR, // 版本号
        LEN,    //长度
        CMDID,  //命令id
        NSEQ,   //序列号
        PBODY,  //包体
        CHKSUM; //校验和
    }

    private static ProtobufParseState parseState = ProtobufParseState.SYN_FE;
    /**
     * Byte counter shared by the 2-byte fields and PBODY; each state resets it to 0 when done, so
     * the next starts clean.
     */
    private static int counter = 0;
    /**
     * Sequence number of the frame being handled, passed back in auth and init replies.
     */
    private static int nseqholder = 0;

    /**
     * Example: FE 01 00 0C 27 13 00 05 followed by four payload bytes gives expectedLength 12,
     * command REQ_INIT, sequence 5 and a 4-byte payload.
     */
    public static void parserReceivedBytes(byte revByte) {
        switch (parseState) {
            case SYN_FE:
                if (revByte != (byte) 0xfe) {
                    return;
                }
                parseState = ProtobufParseState.SYN_VR;
                break;
            case SYN_VR:
                if (revByte != (byte) 0x01) {
                    parseState = ProtobufParseState.SYN_FE;
                    return;
                }
                parseState = ProtobufParseState.LEN;
                break;
            case LEN:
                counter++;
                if (counter == 1) {
                    expectedLength = revByte & 0xFF;
                } else if (counter == 2) {
                    counter = 0;
                    expectedLength <<= 8;
                    expectedLength += (revByte & 0xFF);

                    // A length below 8 cannot hold the header, so the hunt for 0xFE restarts.
                    if (expectedLength < 8) {
                        parseState = ProtobufParseState.SYN_FE;
                        return;
                    }
                    parseState = ProtobufParseState.CMDID;
                }
                break;
            case CMDID:
                counter++;
                if (counter == 1) {
                    // nseq holds the command id here as scratch and is cleared before the sequence
                    // is read.
                    nseq = revByte & 0xFF;
                } else if (counter == 2) {
                    counter = 0;
                    nseq <<= 8;
                    nseq += (revByte & 0xFF);
                    currentCommand = findCommandById(nseq);
                    nseq = 0;
                    parseState = ProtobufParseState.NSEQ;
                }
                break;
            case NSEQ:
                counter++;
                if (counter == 1) {
                    nseq = revByte & 0xFF;
                } else if (counter == 2) {
                    counter = 0;
                    nseq <<= 8;
                    nseq += (revByte & 0xFF);
                    nseqholder = nseq;
                    counter = 0;
                    // A frame of exactly 8 bytes has no payload and is dispatched with length 0.
                    if (expectedLength == 8) {
                        parseState = ProtobufParseState.SYN_FE;
                        dispatchPayload(payloadBuffer, 0);
                        return;
                    }
                    parseState = ProtobufParseState.PBODY;
                }
                break;
            case PBODY:
                // Checked before storing, so the 201st payload byte drops the frame.
                if (counter >= payloadBuffer.length) {
                    parseState = ProtobufParseState.SYN_FE;
                    counter = 0;
                    return;
                }
                payloadBuffer[counter++] = revByte;

                if (counter == expectedLength - 8) {
                    parseState = ProtobufParseState.SYN_FE;
                    int len = counter;
                    counter = 0;
                    dispatchPayload(payloadBuffer, len);
                }
            default:
                break;
        }
    }

    /**
     * Only len bytes are copied for protobuf parsing; a parse failure is printed and the frame is
     * otherwise ignored. Response and push ids do nothing.
     */
    private static void dispatchPayload(byte[] payload, int len) {

        byte[] buf;
        switch (currentCommand) {
            case REQ_AUTH:
                // Logs the whole 200-byte buffer, not just the len payload bytes.
                LogUtil.log("SN_ReceiveProtobufLib", SN_Math.byteArrayToHexString(payload));
                AuthenticateUtils.authHttpRequest(nseqholder);
                break;
            case REQ_INIT:
                try {
                    buf = new byte[len];
                    System.arraycopy(payload, 0, buf, 0, len);
                    SN_ReportProtoBufLib.InitResponse(SNProtobuf.InitRequest.parseFrom(buf).getChallenge().toByteArray(), nseqholder);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            case REQ_SENDDATA:
                try {
                    buf = new byte[len];
                    System.arraycopy(payload, 0, buf, 0, len);
                    SN_ReportProtoBufLib.paserByteStream(SNProtobuf.SendDataRequest.parseFrom(buf).getData().toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

}
