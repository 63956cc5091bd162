package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the safety app's server (msgcode 4001..4011): each request is one JSON object
 * posted to {@link #PATH}, each reply one JSON object with a respcode. The state lives in memory,
 * seeded from safety-seed.json beside this class: per mobile the ids of its hosts; per host its
 * 4-character password, attributes (hostattr), alarm devices, RFID tags, alarm phones, alarm
 * messages and pictures. Times are "yyyy-MM-dd HH:mm:ss" text, compared as text.
 */
public class Safety {

    public static final String PATH = "/safety";

    public static final String SUCCESS = "0000";
    /** 4001: the mobile has no host */
    public static final String NO_HOST = "100";
    public static final String WRONG_PASSWORD = "0009";
    /** 4004: a number given twice, or one of the host's other (type "02") numbers */
    public static final String DUPLICATE = "1062";
    public static final String BAD_REQUEST = "0001";
    /** the host is not one of the mobile's hosts */
    public static final String NOT_YOUR_HOST = "0002";
    /** 4010: the host has no alarm phone with that number */
    public static final String NO_SUCH_PHONE = "0003";

    /** the host attributes a 4003 request may change */
    static final String[] ATTRIBUTES = { "name", "workstatus", "onekeyphone", "address", "alarmtime",
            "almvolume", "answer", "email", "question", "retpwdflag", "rspdelay" };

    /** mobile to the ids of its hosts */
    static final Map<String, List<String>> mobiles = new LinkedHashMap<String, List<String>>();
    /** host id to host */
    static final Map<String, JSONObject> hosts = new LinkedHashMap<String, JSONObject>();

    static void register(HttpServer server) throws IOException {
        load();
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(LocalServer.readAll(exchange.getRequestBody()), "UTF-8");
                JSONObject reply;
                synchronized (hosts) {
                    reply = answer(body);
                }
                byte[] out = reply.toJSONString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    static void load() throws IOException {
        JSONObject seed = JSON.parseObject(new String(
                LocalServer.readAll(Safety.class.getResourceAsStream("safety-seed.json")), "UTF-8"));
        JSONObject seedMobiles = seed.getJSONObject("mobiles");
        for (String mobile : seedMobiles.keySet()) {
            mobiles.put(mobile, new ArrayList<String>(seedMobiles.getJSONArray(mobile).toJavaList(String.class)));
        }
        for (Object host : seed.getJSONArray("hosts")) {
            hosts.put(((JSONObject) host).getString("id"), (JSONObject) host);
        }
    }

    static JSONObject answer(String body) {
        JSONObject req;
        try {
            req = JSON.parseObject(body);
        } catch (JSONException e) {
            return reply(BAD_REQUEST);
        }
        if (req == null) {
            return reply(BAD_REQUEST);
        }
        String code = req.getString("msgcode");
        List<String> ids = mobiles.get(req.getString("mobile"));
        if ("4001".equals(code)) {
            return hostList(ids);
        }
        if (ids == null || !ids.contains(req.getString("hostid"))) {
            return reply(NOT_YOUR_HOST);
        }
        JSONObject host = hosts.get(req.getString("hostid"));
        if ("4002".equals(code)) {
            return hostSync(host, req);
        } else if ("4003".equals(code)) {
            for (String key : ATTRIBUTES) {
                if (req.getString(key) != null) {
                    host.getJSONObject("hostattr").put(key, req.getString(key));
                }
            }
            return reply(SUCCESS);
        } else if ("4004".equals(code)) {
            return setAlarmPhones(host, req.getJSONArray("alarmphones"));
        } else if ("4005".equals(code)) {
            return replace(host, "rfiddevices", req.getJSONArray("RFIDdevices"));
        } else if ("4006".equals(code)) {
            return replace(host, "alarmdevices", req.getJSONArray("alarmdevices"));
        } else if ("4007".equals(code)) {
            return alarm(host, req);
        } else if ("4008".equals(code)) {
            return alarmLog(host, req);
        } else if ("4009".equals(code)) {
            return pictures(host, req);
        } else if ("4010".equals(code)) {
            return nubeid(host, req);
        } else if ("4011".equals(code)) {
            return deleteHosts(ids, req.getJSONArray("hostlogos"));
        }
        return reply(BAD_REQUEST);
    }

    /** 4001: the mobile's hosts as hostlogos, or NO_HOST */
    static JSONObject hostList(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return reply(NO_HOST);
        }
        JSONArray logos = new JSONArray();
        for (String id : ids) {
            JSONObject logo = new JSONObject(true);
            logo.put("id", id);
            logo.put("name", hosts.get(id).getJSONObject("hostattr").getString("name"));
            logos.add(logo);
        }
        JSONObject json = reply(SUCCESS);
        json.put("hostlogos", logos);
        return json;
    }

    /** 4002: everything about the host, once the password matches */
    static JSONObject hostSync(JSONObject host, JSONObject req) {
        if (!host.getString("passwd").equals(req.getString("passwd"))) {
            return reply(WRONG_PASSWORD);
        }
        JSONObject json = reply(SUCCESS);
        JSONArray attrs = new JSONArray();
        attrs.add(host.getJSONObject("hostattr"));
        json.put("hostattrs", attrs);
        json.put("alarmdevices", host.getJSONArray("alarmdevices"));
        json.put("rfiddevices", host.getJSONArray("rfiddevices"));
        json.put("alarmphones", host.getJSONArray("alarmphones"));
        json.put("autosecuritys", new JSONArray());
        return json;
    }

    /**
     * 4004: the given numbers become the host's type "01" phones; the other phones stay, and a
     * number that was there before keeps its recorded nubeid and uid when none is given.
     */
    static JSONObject setAlarmPhones(JSONObject host, JSONArray given) {
        if (given == null) {
            return reply(BAD_REQUEST);
        }
        JSONArray old = host.getJSONArray("alarmphones");
        JSONArray phones = new JSONArray();
        Set<String> numbers = new HashSet<String>();
        for (Object o : old) {
            JSONObject phone = (JSONObject) o;
            if (!"01".equals(phone.getString("phonetype"))) {
                phones.add(phone);
                numbers.add(phone.getString("alarmphone"));
            }
        }
        for (Object o : given) {
            String number = ((JSONObject) o).getString("alarmphone");
            if (isEmpty(number)) {
                return reply(BAD_REQUEST);
            }
            if (!numbers.add(number)) {
                return reply(DUPLICATE);
            }
            JSONObject before = phone(old, number);
            JSONObject phone = new JSONObject(true);
            phone.put("alarmphone", number);
            phone.put("phonetype", "01");
            for (String key : new String[] { "nubeid", "uid" }) {
                String value = ((JSONObject) o).getString(key);
                if (isEmpty(value) && before != null) {
                    value = before.getString(key);
                }
                phone.put(key, value == null ? "" : value);
            }
            phones.add(phone);
        }
        host.put("alarmphones", phones);
        return reply(SUCCESS);
    }

    /** 4005, 4006: the given list replaces the host's */
    static JSONObject replace(JSONObject host, String key, JSONArray list) {
        if (list == null) {
            return reply(BAD_REQUEST);
        }
        host.put(key, list);
        return reply(SUCCESS);
    }

    /** 4007: keeps an alarm message, named after the host */
    static JSONObject alarm(JSONObject host, JSONObject req) {
        if (isEmpty(req.getString("time")) || req.getString("content") == null) {
            return reply(BAD_REQUEST);
        }
        JSONObject message = new JSONObject(true);
        message.put("name", host.getJSONObject("hostattr").getString("name"));
        message.put("time", req.getString("time"));
        message.put("content", req.getString("content"));
        host.getJSONArray("alarmmessages").add(message);
        return reply(SUCCESS);
    }

    /** 4008: the alarm messages from begintime to endtime */
    static JSONObject alarmLog(JSONObject host, JSONObject req) {
        String begin = req.getString("begintime");
        String end = req.getString("endtime");
        if (isEmpty(begin) || isEmpty(end)) {
            return reply(BAD_REQUEST);
        }
        JSONArray messages = new JSONArray();
        for (Object o : host.getJSONArray("alarmmessages")) {
            String time = ((JSONObject) o).getString("time");
            if (time.compareTo(begin) >= 0 && time.compareTo(end) <= 0) {
                messages.add(o);
            }
        }
        JSONObject json = reply(SUCCESS);
        json.put("alarmmessages", messages);
        return json;
    }

    /** 4009: keeps the pictures; picnum must be their count */
    static JSONObject pictures(JSONObject host, JSONObject req) {
        JSONArray list = req.getJSONArray("piclist");
        if (list == null || !String.valueOf(list.size()).equals(req.getString("picnum"))) {
            return reply(BAD_REQUEST);
        }
        for (Object o : list) {
            JSONObject picture = new JSONObject(true);
            picture.put("format", ((JSONObject) o).getString("format"));
            picture.put("content", ((JSONObject) o).getString("content"));
            host.getJSONArray("pictures").add(picture);
        }
        return reply(SUCCESS);
    }

    /** 4010: records the call number on the alarm phone whose number is uid */
    static JSONObject nubeid(JSONObject host, JSONObject req) {
        String uid = req.getString("uid");
        String nubeid = req.getString("nubeid");
        if (isEmpty(uid) || isEmpty(nubeid)) {
            return reply(BAD_REQUEST);
        }
        JSONObject phone = phone(host.getJSONArray("alarmphones"), uid);
        if (phone == null) {
            return reply(NO_SUCH_PHONE);
        }
        phone.put("nubeid", nubeid);
        phone.put("uid", uid);
        return reply(SUCCESS);
    }

    /** 4011: the listed hosts are no longer the mobile's */
    static JSONObject deleteHosts(List<String> ids, JSONArray logos) {
        if (logos == null) {
            return reply(BAD_REQUEST);
        }
        for (Object o : logos) {
            ids.remove(((JSONObject) o).getString("hostid"));
        }
        return reply(SUCCESS);
    }

    private static JSONObject phone(JSONArray phones, String number) {
        for (Object o : phones) {
            if (number.equals(((JSONObject) o).getString("alarmphone"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject reply(String respcode) {
        JSONObject json = new JSONObject(true);
        json.put("respcode", respcode);
        return json;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
