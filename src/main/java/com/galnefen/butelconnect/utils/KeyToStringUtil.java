/*
 * Builds JSON text by hand from string keys and values, without escaping. getOneKeyToJsonString
 * formats one pair, either as a bare "key":value fragment or wrapped in braces, and
 * getManyKeyToJsonString joins the fragments from a map inside one pair of braces. The static
 * isQutos switch, set through setQutos, changes how every later fragment quotes its value.
 */
package com.galnefen.butelconnect.utils;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * ClassName: KeyToStringUtil <br/>
 * 
 * 把有键（key）值（value）转换成字符串形式描述的辅助工具类。（Json格式）
 */
public class KeyToStringUtil {

    /**
     * Shared by all callers and kept until setQutos changes it.
     */
    private static boolean isQutos = false;

    /**
     * 设置value是否不再加引号（为true时value原样输出）
     * 
     * @param isQutos
     */
    public static void setQutos(boolean isQutos) {
        KeyToStringUtil.isQutos = isQutos;
    }

    /**
     * 把一个键值对转换成Json字符串形式。
     * 
     * @param key
     * @param value
     * @param leftAndright
     * @return leftAndright为false时两侧加{}，例如{"title":"you are welcome"}
     */
    public static String getOneKeyToJsonString(String key, String value,boolean leftAndright) {
        // value must not be null. In fragment mode, a value starting with '[' or any value while
        // isQutos is set goes in raw (key n, value 5 gives "n":5) and otherwise is quoted; in
        // wrapped mode, only a value starting with '{' goes in raw.
        String jsonstring = null;
        if (leftAndright) {
            if (value.startsWith("[")) {
                jsonstring = "\"" + key + "\":" + value;
            }else if(isQutos){
                jsonstring = "\"" + key + "\":" + value;
            }
            else {
                jsonstring = "\"" + key + "\":" + "\"" + value + "\"";
            }
        } else if (value.startsWith("{")) {
            jsonstring = "{\"" + key + "\":" + value + "}";
        } else {
            jsonstring = "{\"" + key + "\":" + "\"" + value + "\"}";
        }
        LogUtil.d("jsonstring:" + jsonstring);
        return jsonstring;
    }

    /**
     * 多个键值对Map转换成Json字符串形式<br/>
     * 
     * @param map
     * @return String:例如 {"SRV_TYPE":"0","SRV_CODE":"8000"}
     */
    public static String getManyKeyToJsonString(Map<String, String> map) {
        // A null map gives an empty string and an empty map gives {}.
        String jsonstring = "";
        if (map != null) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            Map.Entry<String, String> entry;
            for (Iterator<Map.Entry<String, String>> iter = set.iterator(); iter.hasNext();) {
                entry = iter.next();
                jsonstring += getOneKeyToJsonString(entry.getKey(), entry.getValue(), true) + ",";
            }
            // Drops the trailing comma, so {a=1,b=2} gives {"a":"1","b":"2"} in the map's
            // iteration order.
            if (!TextUtils.isEmpty(jsonstring)) {
                jsonstring = jsonstring.substring(0, jsonstring.length() - 1);
            }
            jsonstring = "{" + jsonstring + "}";
            LogUtil.d("KeyToStringUtil", "getManyKeyToJsonString", "jsonstring:" + jsonstring);
        }
        return jsonstring;
    }

}
