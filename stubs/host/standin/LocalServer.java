package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, all in one small HTTP server on 127.0.0.1:
 * the calling SDK's cloud (NPS address service, user centre, ACD centre; see {@link Cloud}) and
 * the IM servlet ({@link ImServer}), the safety server ({@link Safety}) and the update page
 * ({@link UpdatePage}).
 * It also starts the SIP relay ({@link SipRelay}) on the next port.
 * The app's settings (src/main/assets/galnefenConnect.cfg, util/Constants) point at {@link #PORT}.
 * Run it alone with its main, or call {@link #ensureStarted()} from a test.
 */
public class LocalServer {

    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** One request: its query and form parameters, merged. */
    public interface Service {
        JSONObject handle(Map<String, String> params) throws Exception;
    }

    private static HttpServer server;

    /** Starts the server once per JVM; a server already listening on the port is kept. */
    public static synchronized void ensureStarted() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setExecutor(Executors.newCachedThreadPool());
        Cloud.register(server);
        ImServer.register(server);
        Safety.register(server);
        UpdatePage.register(server);
        server.start();
        SipRelay.start();
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stand-in servers listening on " + BASE);
        Thread.currentThread().join();
    }

    static void context(HttpServer server, String path, final Service service) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] out;
                int status = 200;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    parse(exchange.getRequestURI().getRawQuery(), params);
                    parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
                    out = service.handle(params).toJSONString().getBytes("UTF-8");
                } catch (Exception e) {
                    status = 500;
                    out = String.valueOf(e).getBytes("UTF-8");
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    static JSONObject status(int status, String message) {
        JSONObject json = new JSONObject(true);
        json.put("status", String.valueOf(status));
        json.put("message", message);
        return json;
    }

    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
