package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the IM relay servlet (/im/imService, its address comes with the NPS answer):
 * sendMessage stores a message for each receiver that the user centre knows, getNewDetailMsgs
 * gives a user the messages it has not yet marked read, setMsgStatus marks them read. The caller
 * is the user whose access token it gives.
 */
public class ImServer {

    static class Msg {
        JSONObject json;
        Set<String> unread = new HashSet<String>();
    }

    private static final List<Msg> messages = new ArrayList<Msg>();

    static void register(HttpServer server) {
        LocalServer.context(server, "/im/imService", new LocalServer.Service() {
            @Override
            public JSONObject handle(Map<String, String> p) {
                synchronized (messages) {
                    return handleRequest(p);
                }
            }
        });
    }

    private static JSONObject handleRequest(Map<String, String> p) {
        String user = Cloud.userOfToken(p.get("accessToken"));
        if (user == null) {
            return LocalServer.status(1, "invalid token");
        }
        String service = p.get("service");
        if ("sendMessage".equals(service)) {
            JSONObject msg = JSON.parseObject(p.get("params")).getJSONObject("msg");
            Msg stored = new Msg();
            stored.json = new JSONObject(true);
            for (String key : new String[] { "msgId", "sender", "title", "body", "extendedInfo" }) {
                stored.json.put(key, msg.getString(key));
            }
            stored.json.put("app", p.get("app"));
            stored.json.put("type", p.get("type"));
            stored.json.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            JSONArray receivers = msg.getJSONArray("receivers");
            for (int i = 0; i < receivers.size(); i++) {
                if (Cloud.isUser(receivers.getString(i))) {
                    stored.unread.add(receivers.getString(i));
                }
            }
            if (stored.unread.isEmpty()) {
                return LocalServer.status(2, "no receiver known");
            }
            messages.add(stored);
            return LocalServer.status(stored.unread.size() == receivers.size() ? 0 : -1, "ok");
        }
        if ("getNewDetailMsgs".equals(service)) {
            JSONArray msgs = new JSONArray();
            for (Msg msg : messages) {
                if (msg.unread.contains(user)) {
                    msgs.add(msg.json);
                }
            }
            JSONObject json = LocalServer.status(0, "ok");
            json.put("msgs", msgs);
            return json;
        }
        if ("setMsgStatus".equals(service)) {
            JSONArray ids = JSON.parseObject(p.get("params")).getJSONArray("msgIds");
            for (Msg msg : messages) {
                if (ids.contains(msg.json.getString("msgId"))) {
                    msg.unread.remove(user);
                }
            }
            return LocalServer.status(0, "ok");
        }
        return LocalServer.status(1, "unknown service " + service);
    }
}
