package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the calling SDK's cloud: the NPS address service (which gives this machine's
 * addresses of the other services), the user centre (/euc/eucService)
 * the ACD centre (/acd/ACDCenterService) and the echo-tail service (/echo/netPhoneEchoService). Users, tokens and agent states live in memory.
 * Requests carry the operation in "service" and its fields as JSON text in "params".
 */
public class Cloud {

    public static final String ACD_PREFIX = "800";

    static class User {
        String appKey;
        String uid;
        String nube;
        String token;
        String createTime;
    }

    /** appKey + "/" + uid to user */
    static final Map<String, User> users = new LinkedHashMap<String, User>();
    /** agent number to "2" (idle) or "3" (busy) */
    static final Map<String, String> agents = new LinkedHashMap<String, String>();
    private static int nextNumber = 21000000;

    static void register(HttpServer server) {
        LocalServer.context(server, "/nps2/parameter/getServiceParameters", new LocalServer.Service() {
            @Override
            public JSONObject handle(Map<String, String> p) {
                return nps();
            }
        });
        LocalServer.context(server, "/euc/eucService", new LocalServer.Service() {
            @Override
            public JSONObject handle(Map<String, String> p) {
                synchronized (users) {
                    return userCentre(p.get("service"), JSON.parseObject(p.get("params")));
                }
            }
        });
        LocalServer.context(server, "/echo/netPhoneEchoService", new LocalServer.Service() {
            @Override
            public JSONObject handle(Map<String, String> p) {
                synchronized (users) {
                    return echoTail(p.get("service"), JSON.parseObject(p.get("params")));
                }
            }
        });
        LocalServer.context(server, "/acd/ACDCenterService", new LocalServer.Service() {
            @Override
            public JSONObject handle(Map<String, String> p) {
                synchronized (users) {
                    return acdCentre(p.get("service"), JSON.parseObject(p.get("params")));
                }
            }
        });
    }

    static JSONObject nps() {
        JSONObject list = new JSONObject(true);
        list.put("ACDPrefix", group("acd_prefix", ACD_PREFIX));
        list.put("EPS", group("url", LocalServer.BASE + "/euc"));
        list.put("ACD", group("url", LocalServer.BASE + "/acd"));
        list.put("IM", group("url", LocalServer.BASE + "/im/imService"));
        list.put("EchoTail", group("url", LocalServer.BASE + "/echo/netPhoneEchoService"));
        JSONObject bootStrap = group("ip", "127.0.0.1");
        bootStrap.put("port", String.valueOf(SipRelay.PORT));
        list.put("BootStrap", bootStrap);
        JSONObject json = LocalServer.status(0, "ok");
        json.put("paramList", list);
        return json;
    }

    private static JSONObject group(String field, String value) {
        JSONObject json = new JSONObject(true);
        json.put(field, value);
        return json;
    }

    static JSONObject userCentre(String service, JSONObject p) {
        if (p == null) {
            return LocalServer.status(-910, "params missing");
        }
        if ("getUserInfo".equals(service)) {
            User user = byToken(p.getString("accessToken"));
            if (user == null) {
                return LocalServer.status(-903, "invalid token");
            }
            JSONObject json = LocalServer.status(0, "ok");
            json.put("userInfo", userInfo(user));
            return json;
        }
        String appKey = p.getString("appKey");
        String uid = p.getString("uid");
        if (isEmpty(appKey) || isEmpty(uid)) {
            return LocalServer.status(-910, "appKey and uid required");
        }
        User user = users.get(appKey + "/" + uid);
        if ("register".equals(service)) {
            if (user == null) {
                user = new User();
                user.appKey = appKey;
                user.uid = uid;
                user.nube = String.valueOf(++nextNumber);
                user.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                users.put(appKey + "/" + uid, user);
            }
            JSONObject json = LocalServer.status(0, "ok");
            json.put("nubeNumber", user.nube);
            return json;
        }
        if (user == null || !user.nube.equals(p.getString("nubeNumber"))) {
            return LocalServer.status(-921, "no such user");
        }
        if ("login".equals(service)) {
            user.token = UUID.randomUUID().toString().replace("-", "");
            JSONObject json = LocalServer.status(0, "ok");
            json.put("userInfo", userInfo(user));
            return json;
        }
        if ("unRegister".equals(service)) {
            users.remove(appKey + "/" + uid);
            agents.remove(user.nube);
            return LocalServer.status(0, "ok");
        }
        return LocalServer.status(-1, "unknown service " + service);
    }

    private static JSONObject userInfo(User user) {
        JSONObject info = new JSONObject(true);
        info.put("accessToken", user.token);
        info.put("nubeNumber", user.nube);
        info.put("uid", user.uid);
        info.put("createTime", user.createTime);
        return info;
    }

    /** Echo-tail values reported per phone model. */
    public static final Map<String, String> echoTails = new LinkedHashMap<String, String>();

    /** setEchoTail: a user's phone model works best with this echo tail (ms). */
    static JSONObject echoTail(String service, JSONObject p) {
        if (!"setEchoTail".equals(service) || p == null) {
            return LocalServer.status(-1, "unknown service " + service);
        }
        if (!isUser(p.getString("nubeNumber"))) {
            return LocalServer.status(-921, "no such user");
        }
        if (!String.valueOf(p.getString("echoTail")).matches("\\d+")) {
            return LocalServer.status(-910, "echoTail must be a number");
        }
        echoTails.put(p.getString("mobileModel"), p.getString("echoTail"));
        return LocalServer.status(0, "ok");
    }

    static JSONObject acdCentre(String service, JSONObject p) {
        if (p == null) {
            return LocalServer.status(-11, "params missing");
        }
        User user = byToken(p.getString("accessToken"));
        if (user == null) {
            return LocalServer.status(-9, "invalid token");
        }
        if ("setACDStatusByAgent".equals(service)) {
            String status = p.getString("status");
            if (isEmpty(p.getString("nubeAN")) || isEmpty(status)) {
                return LocalServer.status(-11, "nubeAN and status required");
            }
            if (!"2".equals(status) && !"3".equals(status)) {
                return LocalServer.status(-12, "status must be 2 or 3");
            }
            if (!user.nube.equals(p.getString("nubeAN"))) {
                return LocalServer.status(-18, "unknown agent");
            }
            agents.put(user.nube, status);
            return LocalServer.status(0, "ok");
        }
        if ("getACDInfo".equals(service)) {
            if (!user.uid.equals(p.getString("uid"))) {
                return LocalServer.status(-10, "uid does not match the token");
            }
            String sn = p.getString("nubeSN");
            if (sn == null || !sn.startsWith(ACD_PREFIX)) {
                return LocalServer.status(-1, "unknown service number");
            }
            List<String> idle = new ArrayList<String>();
            for (Map.Entry<String, String> agent : agents.entrySet()) {
                if ("2".equals(agent.getValue()) && !agent.getKey().equals(user.nube)) {
                    idle.add(agent.getKey());
                }
            }
            if (!idle.isEmpty()) {
                JSONObject json = LocalServer.status(0, "ok");
                json.put("agentNumber", idle.get(0));
                return json;
            }
            int repeat = parseInt(p.getString("repeat"));
            if (repeat > 1) {
                JSONObject json = LocalServer.status(1, "all agents busy");
                json.put("repeat", String.valueOf(repeat - 1));
                return json;
            }
            return LocalServer.status(-1, "no agent");
        }
        return LocalServer.status(-1, "unknown service " + service);
    }

    /** The number of the user the token was issued to, or null. */
    static String userOfToken(String token) {
        synchronized (users) {
            User user = byToken(token);
            return user == null ? null : user.nube;
        }
    }

    static boolean isUser(String nube) {
        synchronized (users) {
            for (User user : users.values()) {
                if (user.nube.equals(nube)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Whether the token was issued to the user with this number (checked by the SIP relay). */
    static boolean isToken(String nube, String token) {
        synchronized (users) {
            User user = byToken(token);
            return user != null && user.nube.equals(nube);
        }
    }

    private static User byToken(String token) {
        for (User user : users.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
