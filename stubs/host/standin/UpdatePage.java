package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the update server's APK folder, which util/UpDate reads (tests point
 * UpDate.urlUpdate at {@link #PATH}): GET of the folder lists the published APK files as links in
 * publishing order, so the last link is the newest; PUT or POST of a file name with the file as
 * the body publishes it, as a developer's upload does; GET of a file name returns its bytes.
 * Holds the app's current version, smartcat_1.0.2.apk, from the start.
 */
public class UpdatePage {

    public static final String PATH = "/version/APK/";

    /** file name to its bytes, in publishing order */
    static final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    static void register(HttpServer server) {
        files.put("smartcat_1.0.2.apk", new byte[0]);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(PATH.length());
                String method = exchange.getRequestMethod();
                byte[] out = null;
                int status = 200;
                synchronized (files) {
                    if (!name.isEmpty() && !name.matches("[A-Za-z0-9._-]+")) {
                        status = 404;
                    } else if ("PUT".equals(method) || "POST".equals(method)) {
                        if (name.isEmpty()) {
                            status = 405;
                        } else {
                            // published again, it becomes the newest
                            files.remove(name);
                            files.put(name, LocalServer.readAll(exchange.getRequestBody()));
                            status = 201;
                        }
                    } else if (!"GET".equals(method)) {
                        status = 405;
                    } else if (name.isEmpty()) {
                        StringBuilder html = new StringBuilder("<html><body>\n");
                        for (String file : files.keySet()) {
                            html.append("<a href=\"").append(file).append("\">").append(file).append("</a><br>\n");
                        }
                        out = html.append("</body></html>\n").toString().getBytes("UTF-8");
                        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                    } else if (files.containsKey(name)) {
                        out = files.get(name);
                        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                    } else {
                        status = 404;
                    }
                }
                exchange.sendResponseHeaders(status, out == null ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                if (out != null) {
                    os.write(out);
                }
                os.close();
            }
        });
    }
}
