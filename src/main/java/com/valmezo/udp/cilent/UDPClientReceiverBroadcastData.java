/*
 * Receives UDP datagrams on port 4567 on a background thread and reports each sender's IP address
 * and text to a listener. The constructor takes a Wi-Fi multicast lock and clears the stop flag.
 * startReceiverThread then binds the socket and loops on receive until the static flag is set.
 */
package com.valmezo.udp.cilent;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP客户端
 **/
public class UDPClientReceiverBroadcastData {
    /** default port */
    public static final int  DEFAULT_PORT = 4567;
    
    public static String TAG = "UDPClientTransceiver";
    /** max length of data packet */
    private static final int MAX_DATA_PACKET_LENGTH = 80;
    
    /**
     * Static, so it is shared by every instance. Setting it stops a receiver only after its
     * blocking receive returns with another datagram.
     */
    public static volatile boolean bExit = false;

    /** UDP socket */
    private DatagramSocket   socket;

    UdpClientTransceiverListener transceiverListener = null;  
    
    public UDPClientReceiverBroadcastData(Context context) {
        
        // Android Wi-Fi filters multicast packets unless a multicast lock is held, so taking the
        // lock lets the receiver see them.
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        WifiManager.MulticastLock lock = manager.createMulticastLock("multicast.test");  
        lock.acquire();  
        // Clears a stop request left by an earlier instance, since the flag is shared.
        bExit = false;
    }
    
    public void startReceiverThread() {
        Log.d(TAG, "startReceiverThread>>>>>>>>>>>>>>>>");
        new Thread(new ReceiverRunnable()).start();
    }

    public static boolean isbExit() {
        return bExit;
    }

    public static void setbExit(boolean bExit) {
        UDPClientReceiverBroadcastData.bExit = bExit;
    }


    /*接收广播线程*/
     class ReceiverRunnable implements Runnable {
        @Override
        public void run() {
            // Datagrams longer than 80 bytes are truncated to fit.
            byte[] inData = new byte[MAX_DATA_PACKET_LENGTH];
            try {
                // Binding fails with a SocketException if the port is in use, which ends the
                // thread through the catch.
                socket = new DatagramSocket(DEFAULT_PORT);
                DatagramPacket in;
                while (!isbExit()) {
                    in = new DatagramPacket(inData, inData.length);
                    socket.receive(in);
                    InetAddress senderIP = in.getAddress();
                    String ipAddrStr = senderIP.getHostAddress();
                    int senderPort = in.getPort();
                    // Decodes only the received length, in the platform charset.
                    String data = new String(in.getData(), 0, in.getLength());
                    Log.d(TAG, "aa Get data from " + ipAddrStr + ":" + senderPort + " data:"
                            + data);
                    if (transceiverListener!=null) {
                        // Runs on the receiver thread.
                        transceiverListener.receivedDiffAddress(ipAddrStr, data);
                    }
                }

            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the socket on every exit path, so the port is free for a later thread.
                if (socket!=null) {
                    socket.close();
                    socket = null;
                }
                Log.d(TAG, "ReceiverRunnable exit>>>>>>>>>>>>>>>>.");
            }

        }
    }

    /**
     * 接口监听
     *
     */
    public interface UdpClientTransceiverListener {  
        
        /**
         * 客户端接收到不同的地址
         * @param ipAddr 服务端ip地址
         * @param data 服务端发送消息内容
         */
        void receivedDiffAddress(String ipAddr, String data);
    }  
    
    public void setUdpClientTransceiverListener(UdpClientTransceiverListener transceiverListener) {
        this.transceiverListener = transceiverListener;
    }  

}
