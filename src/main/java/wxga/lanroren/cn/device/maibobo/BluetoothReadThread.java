/*
 * Runs the whole command exchange with the device over one connected Bluetooth socket and reports
 * each outcome to a Handler. run sends startCommand and waits for the 0x01 reply, sends
 * stopCommand and waits for the 0x02 reply, and then polls for a data frame or a failure frame.
 * readAvailableBytes appends whatever has arrived to receivedBytes, which is cleared between
 * stages. Each reply is checked with getCheckSum. closeStreams runs in the finally block whether
 * run ends normally or through an exception.
 */
package wxga.lanroren.cn.device.maibobo;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.lanroren.bluetooth.BTTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

class BluetoothReadThread extends Thread {
    BluetoothReadThread(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
    }

    /**
     * 当线程开始执行时初始化I/O流并进行状态变量的传入
     */
    @Override
    public void run() {
        super.run();
        try {
            inputStream = socket.getInputStream();// 声明输入流，用于读socket中的数据
            outputStream = socket.getOutputStream();// 声明输出流，用于向socket中写入数据
            if ((null == socket) || null == inputStream || null == outputStream) {
                sendStatus(BTTools.CONNECT_FAIL);
                return;
            }
            // 发送第一条指令并等待应答
            outputStream.write(startCommand);
            // Spins without sleeping until at least 8 bytes are buffered and byte 5 is 0x01.
            while (true) {
                readAvailableBytes();
                if (receivedBytes.size() >= 8 && receivedBytes.get(5) == 0x01) {
                    break;
                }
            }
            // Status 9805 is sent when byte 6 is 0x00, and 9806 when it is 0x01. On a checksum
            // mismatch no status is sent, and the exchange still moves on to the stop command.
            if (receivedBytes.get(7) == getCheckSum(receivedBytes, 2, 6)) {
                if (receivedBytes.get(6) == 0x00) {
                    sendStatus(9805);
                } else if (receivedBytes.get(6) == 0x01) {
                    sendStatus(9806);
                }
            }
            // Clearing the buffer here makes the next stage read index 5 of its own reply rather
            // than the previous one.
            receivedBytes.clear();
            outputStream.write(stopCommand);
            while (true) {
                readAvailableBytes();
                if (receivedBytes.size() >= 8 && receivedBytes.get(5) == 0x02) {
                    break;
                }
            }
            if (receivedBytes.get(7) == getCheckSum(receivedBytes, 2, 6)) {
                if (receivedBytes.get(6) == 0x00) {
                    sendStatus(9807);
                } else if (receivedBytes.get(6) == 0x01) {
                    sendStatus(9808);
                }
            }
            receivedBytes.clear();
            // Polls every 50 ms. A 20-byte frame of type 0x06 carries the reading, with the
            // checksum of bytes 2 to 18 in byte 19. An 8-byte frame of type 0x07 reports failure.
            // Bytes are kept across polls until at least 20 have arrived without a match, then discarded.
            while (true) {
                readAvailableBytes();
                Log.e("A", String.valueOf(receivedBytes.size()));
                sleep(50);
                if (receivedBytes.size() >= 20 && receivedBytes.get(5) == 0x06) {
                    if (receivedBytes.get(19) == getCheckSum(receivedBytes, 2, 18)) {
                        // 将测量数据发送给界面
                        Message message = handler.obtainMessage();
                        message.what = BTTools.GET_DATA;
                        // The list itself is handed over, not a copy. run breaks right afterwards
                        // and never touches the list again, so the handler can read it after this
                        // thread ends.
                        message.obj = receivedBytes;
                        handler.sendMessage(message);
                    }
                    break;
                } else if (receivedBytes.size() >= 8 && receivedBytes.get(5) == 0x07) {
                    if (receivedBytes.get(7) == getCheckSum(receivedBytes, 2, 6)) {
                        sendStatus(9809);
                    }
                    break;
                } else if (receivedBytes.size() >= 20) {
                    receivedBytes.clear();
                }

            }


        } catch (IOException | InterruptedException e) {
            // Any failed read or write, or an interrupted sleep, is reported as CONNECT_FAIL.
            e.printStackTrace();
            sendStatus(BTTools.CONNECT_FAIL);
        } finally {
            closeStreams();
        }
    }

    /**
     * 校验和
     */
    private byte getCheckSum(List<Byte> reply, int begin, int end) {
        // Computes the XOR of reply[begin..end], both ends included. For startCommand, bytes 2 to
        // 6 are 02, 03, 01, 01, 00: 02^03=01, then ^01=00, ^01=01, ^00=01. That matches its byte 7
        // of 0x01, and stopCommand yields its byte 7 of 0x02 the same way.
        byte sum = 0;
        for (int i = begin; i <= end; i++) {
            if (i == begin) {
                sum = reply.get(i);
            } else {
                sum ^= reply.get(i);
            }
        }
        return sum;
    }

    /**
     *  发送状态消息
     */
    private void sendStatus(int status) {
        Message message = handler.obtainMessage();
        message.what = status;
        handler.sendMessage(message);
    }

    /**
     *  关闭数据流和套接字
     */
    private void closeStreams() {
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
        if (null != socket) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
        // The thread interrupts itself last, so its interrupt flag is set when run returns.
        interrupt();
    }
    private void readAvailableBytes() throws IOException {
        // Reads only as many bytes as available() reports, so the call does not wait for data.
        // That is why the callers loop until a full reply has built up.
        if (inputStream.available() > 0) {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            for (byte b : buffer) {
                receivedBytes.add(b);
            }
        }
    }
    private BluetoothSocket socket = null;
    private Handler handler = null;
    private InputStream inputStream = null;// 声明接收消息流对象
    private OutputStream outputStream = null;// 声明发送消息流对象
    /**
     * Both commands are 8 bytes laid out like the 8-byte replies: byte 5 selects the command, and
     * byte 7 is the XOR of bytes 2 to 6.
     */
    private byte[] startCommand = {(byte) 0xCC, (byte) 0x80, 0x02, 0x03, 0x01, 0x01, 0x00, 0x01};
    private byte[] stopCommand = {(byte) 0xCC, (byte) 0x80, 0x02, 0x03, 0x01, 0x02, 0x00, 0x02};
    /**
     * Grows across reads within a stage. Every frame is matched from index 0, which is why it is
     * cleared between stages.
     */
    private List<Byte> receivedBytes = new ArrayList<>();
}
