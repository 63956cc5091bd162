/*
 * Imitates a SIP engine over one TCP connection that carries plain text lines of its own
 * word-based protocol to SipRelay, in place of SIP messages, so nothing is parsed as SIP and no
 * media is set up. Calls into the engine write lines while holding the object lock. A daemon
 * reader thread reads the relay's replies under the same lock and turns them into numbered events.
 * A single-thread executor hands those events to the sink in the order they were queued. Call
 * handles come from a counter that starts above 1000, and each handle is mapped to its call id and
 * back, with a flag for video.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native SIP/media engine (libqnUCSipSdk): registration, calls, call controls
 * and short messages over one connection to the {@link SipRelay}. No media flows. Events go to a
 * {@link Sink} in order, on the engine's own thread, never from inside a call into the engine.
 * The app's engine is reached through {@link ShadowUCSipSdkJni}; a test makes another one as the
 * far end.
 */
public class SipEngine {

    public interface Sink {
        void onEvent(long handle, int eventId, int reason, String data);
    }

    /** Server network error: the bootstrap address cannot be reached. */
    static final int SERVER_UNREACHABLE = 2101;

    private final Sink sink;
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    private final AtomicLong handles = new AtomicLong(1000);
    private final Map<Integer, Integer> intProperties = new HashMap<Integer, Integer>();
    private final Map<Long, String> callIds = new HashMap<Long, String>();
    private final Map<String, Long> handlesById = new HashMap<String, Long>();
    private final Map<Long, Boolean> videoCalls = new HashMap<Long, Boolean>();
    private String nickName = "";
    private int messageSeq = 0;
    private String user;
    private Socket socket;
    private OutputStream out;

    public SipEngine(Sink sink) {
        this.sink = sink;
    }

    private void emit(final long handle, final int eventId, final int reason, final String data) {
        events.execute(new Runnable() {
            @Override
            public void run() {
                sink.onEvent(handle, eventId, reason, data);
            }
        });
    }

    public boolean start() {
        emit(0, 1025, 0, "");
        emit(0, 8200, 0, "");
        return true;
    }

    public boolean stop() {
        close();
        emit(0, 1027, 0, "");
        return true;
    }

    public synchronized void setIntProperty(int id, int value) {
        intProperties.put(id, value);
    }

    public synchronized int getIntProperty(int id, int defaultValue) {
        Integer value = intProperties.get(id);
        return value == null ? defaultValue : value;
    }

    public synchronized void setNickName(String nick) {
        nickName = nick;
    }

    /** Registers the user at the relay on ip:port; only this machine's addresses are contacted. */
    public synchronized int register(String user, String token, String ip, int port, boolean force) {
        try {
            if (socket == null || socket.isClosed()) {
                if (!InetAddress.getByName(ip).isLoopbackAddress()) {
                    emit(0, 2050, SERVER_UNREACHABLE, "");
                    return 0;
                }
                socket = new Socket();
                socket.connect(new InetSocketAddress(ip, port), 2000);
                out = socket.getOutputStream();
                startReader(socket);
            }
        } catch (IOException e) {
            close();
            emit(0, 2050, SERVER_UNREACHABLE, "");
            return 0;
        }
        this.user = user;
        send("REG " + user + " " + (token.isEmpty() ? "-" : token) + " " + (force ? 1 : 0));
        return 0;
    }

    public synchronized int unregister() {
        send("UNREG");
        return 0;
    }

    public synchronized long makeCall(int media, String callee) {
        long handle = handles.incrementAndGet();
        String callId = user + "-" + handle;
        track(handle, callId, media == 102);
        send("INVITE " + callId + " " + callee + " " + media + " " + getIntProperty(59, 4) + " " + encode(nickName));
        return handle;
    }

    public synchronized int answer(long handle) {
        String callId = callIds.get(handle);
        if (callId == null) {
            return -1;
        }
        boolean video = getIntProperty(58, 1) != 0 && getIntProperty(70, 1) != 0;
        send("ANSWER " + callId + " " + getIntProperty(59, 4) + " " + (video ? 1 : 0));
        return 0;
    }

    public synchronized int reject(long handle) {
        String callId = forget(handle);
        if (callId != null) {
            send("REJECT " + callId);
        }
        return 0;
    }

    public synchronized int hangup(long handle, int reason) {
        boolean video = Boolean.TRUE.equals(videoCalls.get(handle));
        String callId = forget(handle);
        if (callId == null) {
            return 0;
        }
        send("BYE " + callId + " " + reason);
        ended(handle, video, reason >= 6000 ? reason : 0);
        return 0;
    }

    /** Tells the peer of the current call that the local camera is open (1) or closed (0). */
    public synchronized int updateLocalCamera(int open) {
        for (String callId : callIds.values()) {
            send("CAM " + callId + " " + open);
        }
        return 0;
    }

    /** Sends a short message; the receipt (8205 sent, 8206 not) carries the returned sequence id. */
    public synchronized int sendShortMessage(String dst, String text) {
        int seq = ++messageSeq;
        send("MSG " + seq + " " + dst + " " + encode(text));
        return seq;
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    private void track(long handle, String callId, boolean video) {
        callIds.put(handle, callId);
        handlesById.put(callId, handle);
        videoCalls.put(handle, video);
    }

    private String forget(long handle) {
        String callId = callIds.remove(handle);
        if (callId != null) {
            handlesById.remove(callId);
        }
        videoCalls.remove(handle);
        return callId;
    }

    private void ended(long handle, boolean video, int reason) {
        if (video) {
            emit(handle, 8198, 0, "");
        }
        emit(handle, 4103, reason, "");
    }

    private void send(String line) {
        if (out == null) {
            return;
        }
        try {
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    private void startReader(final Socket connection) throws IOException {
        final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        Thread reader = new Thread("sip-engine") {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        synchronized (SipEngine.this) {
                            received(line.split(" "));
                        }
                    }
                } catch (IOException e) {
                    // connection closed
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void received(String[] w) {
        String cmd = w[0];
        if ("REG_OK".equals(cmd)) {
            emit(0, 2049, 0, "");
        } else if ("REG_FAIL".equals(cmd)) {
            emit(0, 2050, Integer.parseInt(w[1]), "");
        } else if ("KICKED".equals(cmd)) {
            emit(0, 2050, SipRelay.KICKED, "");
        } else if ("UNREG_OK".equals(cmd)) {
            emit(0, 2051, 0, "");
        } else if ("MSG_IN".equals(cmd)) {
            emit(0, 8202, 0, decode(w[2]));
        } else if ("MSG_ACK".equals(cmd)) {
            emit(0, "0".equals(w[2]) ? 8205 : 8206, Integer.parseInt(w[1]), "");
        } else if ("INCOMING".equals(cmd)) {
            long handle = handles.incrementAndGet();
            int media = Integer.parseInt(w[3]);
            track(handle, w[1], media == 102);
            emit(handle, 4097, media, "sip:" + w[2] + "@127.0.0.1;" + decode(w[4]));
            send("RINGING " + w[1]);
        } else {
            Long handle = handlesById.get(w[1]);
            if (handle == null) {
                return;
            }
            if ("TRYING".equals(cmd)) {
                emit(handle, 4098, 0, "");
                emit(handle, 8213, 0, "");
            } else if ("RINGING".equals(cmd)) {
                emit(handle, 4104, 0, "");
            } else if ("ANSWERED".equals(cmd)) {
                int format = Integer.parseInt(w[2]);
                videoCalls.put(handle, format > 0);
                emit(handle, 4101, format, "");
                if (format > 0) {
                    emit(handle, 8197, 0, "");
                }
            } else if ("END".equals(cmd)) {
                boolean video = Boolean.TRUE.equals(videoCalls.get(handle));
                forget(handle);
                ended(handle, video, Integer.parseInt(w[2]));
            } else if ("CAM".equals(cmd)) {
                emit(handle, 32772, Integer.parseInt(w[2]), "");
            }
        }
    }

    private static String encode(String text) {
        try {
            return text.isEmpty() ? "-" : URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            return "-";
        }
    }

    private static String decode(String text) {
        try {
            return "-".equals(text) ? "" : URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
