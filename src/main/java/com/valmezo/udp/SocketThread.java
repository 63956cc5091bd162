/*
 * Drives one framed protocol over a connected TCP socket in both directions. run loops in
 * receiveDataFromClient and hands each frame's command and body to the listener. A frame is 0x01
 * 0x01, a four-byte little-endian length, four skipped bytes, 0x01, a command byte, the body and
 * 0x04 0x04. sendResponseDataToClient writes frames in the same layout through
 * sendDataThroughBindSocket, which reports each result to the listener. The reader thread and any
 * sending thread share the socket's streams and the listener.
 */
package com.valmezo.udp;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 客户端监听线程,用来发送和接收客户端TCP请求
 */
public class SocketThread implements Runnable {

    private final static String TAG = "SocketThread";

    // Longest frame body taken; a longer declared length is treated like an invalid one.
    private final static int MAX_BODY_LENGTH = 1024 * 1024;

    /**
     * Volatile so that a stop requested from another thread is seen by the read loop. It also
     * becomes true on end of stream or an IOException.
     */
    private volatile boolean bExit = false;
    private SocketThreadListener socketThreadListener = null; 

    private Socket socket = null;
    private OutputStream out = null;
    private InputStream in = null;
    /**
     * Kept as an int so that a -1 end of stream can be told apart from a command byte before the
     * cast.
     */
    private int reqCmd = 0;

    /**
     * If the streams cannot be obtained, in and out stay null: the read loop then does nothing and
     * sends are skipped.
     */
    public SocketThread(Context context, Socket socket) {
        this.socket = socket;
        try {
            this.out = this.socket.getOutputStream();
            this.in = this.socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isbExit() {
        return bExit;
    }

    public void setbExit(boolean bExit) {
        this.bExit = bExit;
    }

    /**
     * 根据入参构建相应的数据包，并发送给TCP服务端
     * @param respCmd 响应命令
     * @param byteStr 发送消息内容
     */
    public void sendResponseDataToClient(byte respCmd, byte[] byteStr) {
        // The frame size is the body plus 14 fixed bytes: two start bytes, four length bytes, the
        // type, three zeros, 0x01, the command and two end bytes.
        int buffLen;
        if (byteStr == null) {
            // 数据包规范最小值：8+6
            buffLen = 14;
        } else {
           buffLen =  byteStr.length+12+2;
        }
        ByteBuffer writeBuffer = ByteBuffer.allocate(buffLen);
        writeBuffer.order(ByteOrder.LITTLE_ENDIAN); // 必须设置
        byte[] sendByteBuf;
        // 包头第一个字节
        writeBuffer.put((byte) 0x01);
        writeBuffer.put((byte) 0x01);
        // 包体长度4个字节
        ByteBuffer bf = ByteBuffer.allocate(4);
        bf.order(ByteOrder.LITTLE_ENDIAN); // 必须设置
        // For a 3-byte body buffLen is 17, so the length field holds 11, which is the body plus 8.
        bf.putInt(buffLen - 6); // 不含包头两个字节和包体长度四个字节
        writeBuffer.put(bf.array());
        // 系统类型一个字节
        writeBuffer.put((byte) 0);
        // 保留值四个字节
        writeBuffer.put((byte) 0);
        writeBuffer.put((byte) 0);
        writeBuffer.put((byte) 0);
        writeBuffer.put((byte) 0x01);
        writeBuffer.put( respCmd);
        if (byteStr != null) {
            writeBuffer.put( byteStr);
        }
        // TAG一个字节
        writeBuffer.put((byte) 0x04);
        writeBuffer.put((byte) 0x04);

        sendByteBuf = writeBuffer.array();
        // When out is null the frame is dropped without a listener callback.
        if (out != null) {
            sendDataThroughBindSocket(sendByteBuf);
        }
    }

    /**
     * 通过TCP发送响应消息内容
     * @param sendBuf 响应消息内容
     */
    private void sendDataThroughBindSocket(byte[] sendBuf) {
        // Runs on the caller's thread. afterSendData then gets true with "success", or false with
        // either the IOException message or a fixed text when there is no stream or no data.
        boolean success;
        String desc;
        if (out != null && sendBuf != null) {
            try {
                out.write(sendBuf, 0, sendBuf.length);
                out.flush();
                success = true;
                desc = "success";
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
                desc = e.getMessage();
            }
        } else {
            success = false;
            desc = "socket out is null OR sending data is null";
        }
        if (socketThreadListener != null) {
            socketThreadListener.afterSendData(this, success, desc);
        }
    }

    /**
     * 读取客户端请求
     */
    @SuppressWarnings("unused")
    private void receiveDataFromClient() {
        if (in != null) {
            char[] cs = new char[2];
            char[] standTail = new char[2];
            cs[0] = (char) 0x01;
            cs[1] = (char) 0x01;
            standTail[0] = (char) 0x04;
            standTail[1] = (char) 0x04;
            int readInt;
            byte[] bReadedBuf;
            int frameLen;
            ByteBuffer byteBuf;

            byteBuf = ByteBuffer.allocate(4);
            byteBuf.order(ByteOrder.LITTLE_ENDIAN);
            while (!bExit) {
                try {
                    // Zero means no timeout, so each read blocks until data arrives or the
                    // connection ends.
                    socket.setSoTimeout(0);
                    if (-1 == (readInt = in.read())) {
                        // the peer has closed the connection
                        bExit = true;
                        continue;
                    }
                    Log.d(TAG, "1st char is " +  readInt );
                    // Every failed check below also uses continue, dropping whatever was read; the
                    // loop then scans the stream byte by byte until it meets another 0x01. A -1 in
                    // mid-frame is only logged, and the next read at the top ends the loop.
                    if (1 != readInt) {
                        Log.d(TAG, "1st char is %02X not 0x01");
                        continue;
                    }                

                    if (!readSocketExpect(1)) {
                        Log.d(TAG, "2nd char is not 0x01");
                        continue;
                    }

                    if (-1 == (readInt = in.read())) {
                        Log.d(TAG, "3rd char read error");
                        continue;
                    }
                    
                    // The length arrives lowest byte first. The last mask clears the top bit, so
                    // frameLen is never negative: bytes 0A 00 00 00 give 10, which leaves a 2-byte
                    // body after 8 is subtracted.
                    frameLen = readInt & 0x000000FF;
                    if (-1 == (readInt = in.read())) {
                        Log.d(TAG, "4th char read error");
                        continue;
                    }
                    frameLen += (readInt << 8) & 0x0000FFFF;

                    if (-1 == (readInt = in.read())) {
                        Log.d(TAG, "5th char read error");
                        continue;
                    }
                    frameLen += (readInt <<16) & 0x00FFFFFF;

                    if (-1 == (readInt = in.read())) {
                        Log.d(TAG, "6th char read error");
                        continue;
                    }
                    frameLen += (readInt << 24) & 0x7FFFFFFF;
                    
                    Log.d(TAG, "frameLen>>>>>>>>>>>>" + frameLen);
                    
                    // 跳过四个字节
                    int len = 4;
                    long skipped;
                    // skip may skip fewer bytes than asked, so it repeats until all four are gone,
                    // or until it skips none because the stream has ended; the next read then
                    // sees the end. These are the type and reserved bytes written by the sender.
                    do {
                        skipped = in.skip(len);
                        len -= skipped;
                    } while (len > 0 && skipped > 0);
                    
                    
                    if (!readSocketExpect(1)) {
                        Log.d(TAG, "11st char is not 0x01");
                        continue;
                    }

                    if (-1 == (reqCmd = in.read())) {
                        Log.d(TAG, "12st char is not requestCmd");
                        continue;
                    }

                    // Besides the body, the length field counts the type, three zeros, 0x01, the
                    // command and the two end bytes, 8 in all, so this leaves the body length.
                    frameLen = frameLen - 8;
                    if (frameLen < 0 || frameLen > MAX_BODY_LENGTH) {
                        Log.d(TAG, "frameLen is invalid");
                        continue;
                    }
                    bReadedBuf = readFrameBody(frameLen);
                    if (bReadedBuf == null) {
                        Log.d(TAG, "frame body read error");
                        continue;
                    }

                    // Both end bytes must be 0x04. A frame whose body was read but whose tail is
                    // wrong is discarded without reaching the listener.
                    if (!readSocketExpect(4)) {
                        Log.d("", "Last 2nd char is not 0x04");
                        continue;
                    }

                    if (!readSocketExpect(4)) {
                        Log.d("", "Last 1st char is not 0x04");
                        continue;
                    }

                    Log.d("", "*******readBuffer content: "
                            + ByteUtilities.asHex(bReadedBuf, " "));

                    socketThreadListener.processReceivedDataFromClient(this, (byte) reqCmd, bReadedBuf);

                } catch (IOException e) {
                    e.printStackTrace();
                    bExit = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads one byte and reports whether it equals b; an end of stream gives -1 and so false.
     */
    private boolean readSocketExpect(int b) throws Exception {
        int i = in.read();
        return (i == b);
    }

    /**
     * Reads exactly length bytes in pieces of at most 8192, because one read may return fewer
     * bytes than asked; 20000 bytes take at least three reads. Returns null if the stream ends
     * first, and an empty array for length 0.
     */
    private byte[] readFrameBody(int length) throws IOException {
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n == -1) {
                return null;
            }
            body.write(chunk, 0, n);
            remaining -= n;
        }
        return body.toByteArray();
    }
    
    /**
     * afterSendData runs on whichever thread sent, and the byte[] processReceivedDataFromClient
     * runs on the thread running run, so an implementation may be called from two threads at once.
     */
    public interface SocketThreadListener {
        void afterSendData(SocketThread socketThread, boolean success, String desc);

        void processReceivedDataFromClient(SocketThread socketThread, byte reqCmd,
                ByteBuffer content);

        void processReceivedDataFromClient(SocketThread socketThread, byte reqCmd,
                byte[] byteBuffer);
    }
    
    /**
     * Must be set before run delivers a frame, since the receive callback is invoked directly;
     * afterSendData is skipped while this is null.
     */
    public void setSocketThreadListener(SocketThreadListener socketThreadListener) {
        this.socketThreadListener = socketThreadListener;
    }
    
    @Override
    public void run() { 
        // Blocks in the read loop until bExit is set and a read returns, the peer closes, or an
        // IOException occurs.
        receiveDataFromClient();
    }
}
