/*
 * Connects to a fixed TCP port on the given host and lets callers send framed commands over that
 * connection. The constructor starts a background thread that connects and wraps the socket in a
 * SocketThread. That same thread then runs the SocketThread's read loop, so it lives as long as
 * the connection. client and socket are set from that thread, and until they are, sendData2Server
 * returns false.
 */
package com.valmezo.udp.cilent;

import android.content.Context;
import android.util.Log;

import com.valmezo.udp.SocketThread;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class CilentSocketManager {
    
    public static final int SERVERPORT = 5678; 
    
    private SocketThread client = null;
    private Socket socket = null;
    private Context context = null;
    private SocketThread.SocketThreadListener socketThreadListener = null;
    private String host = "";
    
    public CilentSocketManager(Context context, String ip) {
        this.context = context;
        this.host = ip;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getClientSocket();
            }
        }).start();
    }
    
    /**
     * 给外部类注册事件：已发送数据和已接收数据
     * @param listener
     */
    public void setSocketThreadListener(SocketThread.SocketThreadListener listener) {
        // Stored so that a SocketThread created later by getClientSocket picks it up; if one
        // already exists, it is updated at once.
        socketThreadListener = listener;
        if (client != null) {
            client.setSocketThreadListener(listener);
        }
    }
    
    /**
     * 发送数据给TCP服务端
     */
    public boolean sendData2Server(byte cmd , String data) {
        if (client == null 
            || socket == null 
            || socket.isClosed() 
            || !socket.isConnected() 
            || socket.isOutputShutdown()) {
            return false;
        } else {
            // data must be non-null and is encoded in the platform charset. True only means the
            // frame was handed to the writer; a failed write shows up through afterSendData.
            client.sendResponseDataToClient(cmd, data.getBytes());
        }
        
        return true;
    }
    
    /**
     * 关闭socket连接
     */
    public void closeSocket() {
        // Closing runs on its own thread because an SO_LINGER of 60 s can make close block while
        // unsent data drains. Closing also makes the blocked read in the SocketThread fail, which
        // ends its loop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (socket!=null && !socket.isClosed()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                socket = null;
            }
        }).start();
        
    }
    
    /**
     * 创建socket连接
     * 开启线程监听，等待交互
     */
    private SocketThread getClientSocket() {
        // Called only from the constructor's thread. If connecting fails, socket and client stay
        // null and no further attempt is made.
        if (client == null) {
            Log.d("", "ip>>>>>>>>>>" + host);
            try {
                socket = new Socket();
                // Gives up after 30000 ms if the connection is not established.
                socket.connect(new InetSocketAddress(host, SERVERPORT), 30000);
                
                socket.setTcpNoDelay(true); // 设置不延时
                socket.setSoLinger(true, 60); // 设置关闭时保留60秒
                socket.setSendBufferSize(8096); // 设置发送缓冲区大小
                socket.setReceiveBufferSize(8096); // 设置读取缓冲区大小
                socket.setKeepAlive(true); // 设置保持连接
            } catch (IOException e) {
                e.printStackTrace();
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    socket = null;
                }
            }
            if (socket != null) {
                client = new SocketThread(context, socket);
                client.setbExit(false);
                client.setSocketThreadListener(socketThreadListener);
                startServerListener();
            }
        }

        return client;
    }
    
    /**
     * 开启socket监听
     * 处理类为SocketThread
     */
    public void startServerListener() {
        // Calls run directly, so this blocks the calling thread for as long as the read loop
        // lasts.
        client.run();
    }
    
}
