package com.valmezo.udp.server;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPServerSendBroadcastData {
	public class BroadCastUdp extends Thread {
		private DatagramSocket udpSocket;
		private String dataString = "";

		public BroadCastUdp(String dataString) {
			super();
			this.dataString = dataString;
		}

		@Override
		public void run() {
			DatagramPacket dataPacket = null;
			try {
				udpSocket = new DatagramSocket(DEFAULT_PORT);
				// setData below swaps in the message bytes, so this 80-byte buffer only seeds the
				// constructor and does not cap the message length.
				dataPacket = new DatagramPacket(buffer, buffer.length);
				byte[] data = dataString.getBytes();
				dataPacket.setData(data);
				dataPacket.setLength(data.length);
				dataPacket.setPort(DEFAULT_PORT);
				InetAddress broadcastAddr = InetAddress
						.getByName("255.255.255.255");
				dataPacket.setAddress(broadcastAddr);
			} catch (Exception e) {
				// Without a socket and packet there is nothing to send, e.g. when the port is taken.
				Log.e(LOG_TAG, e.toString());
				if (udpSocket != null) {
					udpSocket.close();
				}
				return;
			}
			Log.d(LOG_TAG, "data>>>>>>>>>>>>"+data);
			// bStop is static, so setStop(true) ends every running sender once its current send
			// and sleep finish.
			while (!bStop) {
				try {
					udpSocket.send(dataPacket);
					// The interval is read on each pass, so setUdp_broadcast_interval takes effect
					// on the next sleep; a failed send or interrupted sleep is only logged and the
					// loop retries.
					sleep(udp_broadcast_interval);
					Log.d(LOG_TAG, "send broadcast >>>>>>>>>>>>"+data);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.toString());
				}
			}
			if (udpSocket != null) {
				udpSocket.close();
			}
		}
	}

	public static final int DEFAULT_PORT = 4567;
	private static final int MAX_DATA_PACKET_LENGTH = 80;
	private static String LOG_TAG = "UDPServerSendBroadcastData";

	private static volatile boolean bStop = false;
	private static int UDP_BC_INTERVAL_MS = 500;
	private static int UDP_BC_INTERVAL_S = 2000;
	private static int udp_broadcast_interval = UDP_BC_INTERVAL_MS;
	private byte buffer[] = new byte[MAX_DATA_PACKET_LENGTH];
	private String data = "";

	public UDPServerSendBroadcastData(String segmentData) {
		data = segmentData;
		bStop = false;
	}

	public static int getUdp_broadcast_interval() {
		return udp_broadcast_interval;
	}

	public static void setUdp_broadcast_interval(int udp_broadcast_interval) {
		UDPServerSendBroadcastData.udp_broadcast_interval = udp_broadcast_interval;
	}

	public void sendBroadcast() {
		Log.d("", "data>>>>>>>>>>>>>" + data);

		new BroadCastUdp(data).start();
	}

	public static boolean isStop() {
		return bStop;
	}

	public static void setStop(boolean bStop) {
		UDPServerSendBroadcastData.bStop = bStop;
	}
}
