package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SIP servers (bootstrap, route centre and media relay) that the native engine
 * talks to: a line-based relay on 127.0.0.1 that registers users (their tokens are checked against
 * the user centre, {@link Cloud}) and carries calls and short messages between them. Each engine
 * ({@link SipEngine}) keeps one connection. Lines are words separated by spaces; free text is
 * URL-encoded.
 *
 * <pre>
 * REG user token force        -> REG_OK | REG_FAIL reason      (another login of the user: KICKED)
 * UNREG                       -> UNREG_OK
 * INVITE id callee media caps nick -> caller TRYING id | END id reason; callee INCOMING id caller media nick
 * RINGING id / ANSWER id caps video -> caller RINGING id / both ANSWERED id format
 * BYE id reason / REJECT id   -> peer END id reason
 * CAM id 0|1                  -> peer CAM id 0|1
 * MSG seq dst text            -> dst MSG_IN src text; sender MSG_ACK seq 0|1
 * </pre>
 */
public class SipRelay {

    public static final int PORT = LocalServer.PORT + 1;

    static final int OFFLINE = 4850;
    static final int BUSY = 4860;
    static final int DECLINED = 4866;
    static final int CANCELLED = 6031;
    static final int NO_ANSWER = 6033;
    static final int PEER_NETWORK = 4862;
    static final int TOKEN_INVALID = 2114;
    static final int KICKED = 2020;
    static final int LOGGED_IN_ELSEWHERE = 2068;

    static class Call {
        Conn caller;
        Conn callee;
        boolean video;
        int callerCaps;
        boolean connected;

        Conn peer(Conn side) {
            return side == caller ? callee : caller;
        }
    }

    class Conn extends Thread {
        final Socket socket;
        final OutputStream out;
        String user;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(String line) {
            try {
                synchronized (out) {
                    out.write((line + "\n").getBytes("UTF-8"));
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (SipRelay.this) {
                        handle(this, line.split(" "));
                    }
                }
            } catch (IOException e) {
                // connection lost
            }
            synchronized (SipRelay.this) {
                leave(this, PEER_NETWORK);
            }
        }
    }

    private final Map<String, Conn> users = new HashMap<String, Conn>();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private ServerSocket server;

    static void start() throws IOException {
        final SipRelay relay = new SipRelay();
        relay.server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("sip-relay") {
            @Override
            public void run() {
                try {
                    while (true) {
                        Conn conn = relay.new Conn(relay.server.accept());
                        conn.setDaemon(true);
                        conn.start();
                    }
                } catch (IOException e) {
                    // server closed
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void handle(Conn from, String[] w) {
        String cmd = w[0];
        if ("REG".equals(cmd)) {
            register(from, w[1], w[2], "1".equals(w[3]));
            return;
        }
        if (from.user == null) {
            return;
        }
        if ("UNREG".equals(cmd)) {
            leave(from, PEER_NETWORK);
            from.user = null;
            from.send("UNREG_OK");
        } else if ("INVITE".equals(cmd)) {
            invite(from, w[1], w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[5]);
        } else if ("MSG".equals(cmd)) {
            Conn dst = users.get(w[2]);
            if (dst != null) {
                dst.send("MSG_IN " + from.user + " " + w[3]);
            }
            from.send("MSG_ACK " + w[1] + " " + (dst != null ? 0 : 1));
        } else {
            Call call = calls.get(w[1]);
            if (call == null || (call.caller != from && call.callee != from)) {
                return;
            }
            Conn peer = call.peer(from);
            if ("RINGING".equals(cmd)) {
                peer.send("RINGING " + w[1]);
            } else if ("ANSWER".equals(cmd)) {
                call.connected = true;
                int format = 0;
                if (call.video && "1".equals(w[3])) {
                    format = Integer.highestOneBit(call.callerCaps & Integer.parseInt(w[2]));
                    if (format == 0) {
                        format = 4;
                    }
                }
                peer.send("ANSWERED " + w[1] + " " + format);
                from.send("ANSWERED " + w[1] + " " + format);
            } else if ("BYE".equals(cmd)) {
                calls.remove(w[1]);
                int reason = 0;
                if (!call.connected) {
                    reason = from == call.caller ? CANCELLED : ("1".equals(w[2]) ? NO_ANSWER : DECLINED);
                }
                peer.send("END " + w[1] + " " + reason);
            } else if ("REJECT".equals(cmd)) {
                calls.remove(w[1]);
                peer.send("END " + w[1] + " " + BUSY);
            } else if ("CAM".equals(cmd)) {
                peer.send("CAM " + w[1] + " " + w[2]);
            }
        }
    }

    private void register(Conn from, String user, String token, boolean force) {
        if (!Cloud.isToken(user, token)) {
            from.send("REG_FAIL " + TOKEN_INVALID);
            return;
        }
        Conn old = users.get(user);
        if (old != null && old != from) {
            if (!force) {
                from.send("REG_FAIL " + LOGGED_IN_ELSEWHERE);
                return;
            }
            leave(old, PEER_NETWORK);
            old.user = null;
            old.send("KICKED");
        }
        from.user = user;
        users.put(user, from);
        from.send("REG_OK");
    }

    private void invite(Conn from, String id, String callee, int media, int caps, String nick) {
        Conn to = users.get(callee);
        if (to == null || to == from) {
            from.send("END " + id + " " + OFFLINE);
            return;
        }
        if (inCall(to)) {
            from.send("END " + id + " " + BUSY);
            return;
        }
        Call call = new Call();
        call.caller = from;
        call.callee = to;
        call.video = media == 102;
        call.callerCaps = caps;
        calls.put(id, call);
        from.send("TRYING " + id);
        to.send("INCOMING " + id + " " + from.user + " " + media + " " + nick);
    }

    private boolean inCall(Conn conn) {
        for (Call call : calls.values()) {
            if (call.caller == conn || call.callee == conn) {
                return true;
            }
        }
        return false;
    }

    /** The user goes offline: its calls end for their peers. */
    private void leave(Conn conn, int reason) {
        if (conn.user != null && users.get(conn.user) == conn) {
            users.remove(conn.user);
        }
        for (Map.Entry<String, Call> entry : new HashMap<String, Call>(calls).entrySet()) {
            Call call = entry.getValue();
            if (call.caller == conn || call.callee == conn) {
                calls.remove(entry.getKey());
                call.peer(conn).send("END " + entry.getKey() + " " + reason);
            }
        }
    }
}
