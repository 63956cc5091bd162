package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the update server's APK folder, which util/UpDate reads (the start and the tests
 * point UpDate.urlUpdate at {@link #PATH}): GET of the folder lists the published APK files as
 * links in publishing order, so the last link is the newest; PUT of a file name publishes it, as a
 * developer's upload does (About only opens a file's link, so the files themselves are not kept or
 * served). Holds the app's current version, smartcat_1.0.2.apk, from the start.
 */
public class UpdatePage {

    public static final String PATH = "/version/APK/";

    /** file names, in publishing order */
    static final Set<String> files = new LinkedHashSet<String>();

    static void register(HttpServer server) {
        files.add("smartcat_1.0.2.apk");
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
                    } else if ("PUT".equals(method)) {
                        if (name.isEmpty()) {
                            status = 405;
                        } else {
                            // published again, it becomes the newest
                            files.remove(name);
                            files.add(name);
                            status = 201;
                        }
                    } else if (!"GET".equals(method)) {
                        status = 405;
                    } else if (name.isEmpty()) {
                        StringBuilder html = new StringBuilder("<html><body>\n");
                        for (String file : files) {
                            html.append("<a href=\"").append(file).append("\">").append(file).append("</a><br>\n");
                        }
                        out = html.append("</body></html>\n").toString().getBytes("UTF-8");
                        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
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
