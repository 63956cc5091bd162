/*
 * Tests the socket library under Robolectric, which supplies the Application context its managers
 * need. The tests cover a TCP round trip between ServerSocketManager and CilentSocketManager, a
 * UDP datagram reaching UDPClientReceiverBroadcastData, a Package buffer growing, and a
 * SocketThread reader ending when its peer drops. The library does its network work on its own
 * threads, so each test gets results back through a blocking queue, polls with a timeout, and
 * retries sends while the other side may still be starting. Received serves both ends of the TCP
 * test and also records which SocketThread delivered a frame, so the test can watch that worker
 * stop.
 */
package com.valmezo.udp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valmezo.udp.cilent.CilentSocketManager;
import com.valmezo.udp.cilent.UDPClientReceiverBroadcastData;
import com.valmezo.udp.server.ServerSocketManager;
import com.valmezo.udp.server.UDPServerSendBroadcastData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketLibraryTest {

    /** Records what a SocketThread hands to its listener. */
    static class Received implements SocketThread.SocketThreadListener {
        /**
         * Socket threads add to this queue and the test thread polls it with a timeout, so a frame
         * that never arrives ends as null instead of a hang.
         */
        final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();
        /**
         * Written on a socket thread and read on the test thread, hence volatile; holds the worker
         * that delivered the latest frame.
         */
        volatile SocketThread from;

        @Override
        public void afterSendData(SocketThread socketThread, boolean success, String desc) {
        }

        /**
         * Only the byte[] overload records anything; frames handed over as a ByteBuffer are
         * ignored by this listener.
         */
        @Override
        public void processReceivedDataFromClient(SocketThread socketThread, byte reqCmd, ByteBuffer content) {
        }

        @Override
        public void processReceivedDataFromClient(SocketThread socketThread, byte reqCmd, byte[] body) {
            from = socketThread;
            // The byte command is concatenated as a decimal number, so command 16 with body
            // "contacts please" becomes "16:contacts please". The body is decoded with the
            // platform default charset.
            frames.add(reqCmd + ":" + new String(body));
        }
    }

    @Test
    public void clientAndServerExchangeFramesOverTcp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final ServerSocketManager server = new ServerSocketManager(app);
        Received atServer = new Received();
        server.setSocketThreadListener(atServer);
        // startServer runs on its own thread; the 300 ms pause and the retry loop below give it
        // time to listen before the client's sends are counted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                server.startServer();
            }
        }).start();
        Thread.sleep(300);

        CilentSocketManager client = new CilentSocketManager(app, "127.0.0.1");
        Received atClient = new Received();
        client.setSocketThreadListener(atClient);
        boolean sent = false;
        // Up to 50 tries, 100 ms apart (about 5 s), until sendData2Server reports true.
        for (int i = 0; i < 50 && !sent; i++) {
            sent = client.sendData2Server(InstructionPacket.CMD_CONTACTS_REQUEST, "contacts please");
            Thread.sleep(100);
        }
        assertTrue(sent);
        assertEquals("16:contacts please", atServer.frames.poll(5, TimeUnit.SECONDS));

        // The reply reaches the client as a frame with command byte 17, which the client's
        // listener records.
        server.responseAllClients("Alice;Bob");
        assertEquals("17:Alice;Bob", atClient.frames.poll(5, TimeUnit.SECONDS));

        // After the client goes away, the server's worker stops and is skipped by later replies.
        client.closeSocket();
        // from is non-null here because the server already delivered the first frame. The test
        // waits up to 5 s for that worker to set its exit flag after the client closes.
        for (int i = 0; i < 50 && !atServer.from.isbExit(); i++) {
            Thread.sleep(100);
        }
        assertTrue(atServer.from.isbExit());
        server.destroySocket();
    }

    @Test
    public void receiverReportsDatagramSenderAndText() throws Exception {
        UDPClientReceiverBroadcastData receiver =
                new UDPClientReceiverBroadcastData(RuntimeEnvironment.getApplication());
        final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        receiver.setUdpClientTransceiverListener(new UDPClientReceiverBroadcastData.UdpClientTransceiverListener() {
            @Override
            public void receivedDiffAddress(String ipAddr, String data) {
                got.add(ipAddr + " " + data);
            }
        });
        receiver.startReceiverThread();
        DatagramSocket sender = new DatagramSocket();
        byte[] data = "server-here".getBytes();
        String first = null;
        // A datagram sent before the receiver is bound is lost, so up to 20 are sent, and the test
        // waits 200 ms for a report after each one.
        for (int i = 0; i < 20 && first == null; i++) {
            sender.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"),
                    UDPClientReceiverBroadcastData.DEFAULT_PORT));
            first = got.poll(200, TimeUnit.MILLISECONDS);
        }
        sender.close();
        // a broadcaster that cannot bind its port (the receiver holds it here) ends
        Thread broadcaster = new UDPServerSendBroadcastData("server-here").new BroadCastUdp("server-here");
        broadcaster.start();
        broadcaster.join(2000);
        assertFalse(broadcaster.isAlive());
        // The flag is set through a static method, before the last assertion, so it is set even
        // when no datagram was reported.
        UDPClientReceiverBroadcastData.setbExit(true);
        assertEquals("127.0.0.1 server-here", first);
    }

    @Test
    public void packageGrowsPast512BytesKeepingEveryByte() throws Exception {
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 600; i++) {
            longText.append((char) ('a' + i % 26));
        }
        // Byte count: "id:" is 3 bytes, "中" is 2 in GB2312, then ',' and the byte 7, then 600
        // letters, 607 in all. That is past 512, and the test expects a capacity of 1024.
        Package p = new Package().append("id:").appendGbkStr("中").append(',').append((byte) 7)
                .append(longText.toString());
        byte[] bytes = p.getContentBytes();

        // The offsets below follow from this length: the GB2312 bytes sit at 3..4, ',' at 5, 7 at
        // 6, and the letters at 7..606.
        byte[] gb = "中".getBytes("gb2312");
        assertEquals(3 + gb.length + 2 + 600, bytes.length);
        assertEquals(1024, p.getContent().capacity());
        assertArrayEquals(gb, java.util.Arrays.copyOfRange(bytes, 3, 3 + gb.length));
        assertEquals(',', bytes[3 + gb.length]);
        assertEquals(7, bytes[4 + gb.length]);
        assertEquals(longText.toString(), new String(bytes, 5 + gb.length, 600));
    }

    @Test
    public void readerEndsWhenThePeerGoesAwayMidFrame() throws Exception {
        // Port 0 lets the system choose a free port; each peer connects to the port actually
        // bound.
        ServerSocket listen = new ServerSocket(0);
        // First pass: an ordinary close, so the reader sees end of stream. Second pass: linger on
        // with a 0 timeout makes close send a reset, so the reader gets an I/O error.
        for (boolean reset : new boolean[] { false, true }) {
            Socket peer = new Socket("127.0.0.1", listen.getLocalPort());
            Thread reader = new Thread(new SocketThread(RuntimeEnvironment.getApplication(), listen.accept()));
            reader.start();
            // a header up to half of its type and reserved bytes, then the peer closes or resets
            peer.getOutputStream().write(new byte[] { 1, 1, 10, 0, 0, 0, 0, 0 });
            Thread.sleep(200);
            peer.setSoLinger(reset, 0);
            peer.close();
            // The reader has 5 s to notice the lost peer in the middle of a header and return.
            reader.join(5000);
            assertFalse(reader.isAlive());
        }
        listen.close();
    }
}
