/*
 * Collects query and body parameters in the order they are added and turns each set into an
 * application/x-www-form-urlencoded string for HttpUtils to send.
 */
package com.galnefen.common.xutils.http.client;

import com.galnefen.butelconnect.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：查询参数拼在地址后，body 参数以表单形式提交，均按 UTF-8 编码
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps insertion order; adding a name twice keeps the last value in the first
     * position.
     */
    private final Map<String, String> queryStringParams = new LinkedHashMap<String, String>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public Map<String, String> getQueryStringParams() {
        // Returns the live map, so changes made through it change the query that is sent.
        return queryStringParams;
    }

    public void printAllParams() {
        // Logs both maps in full, values included.
        LogUtil.d("query params: " + queryStringParams + ", body params: " + bodyParams);
    }

    public String getQueryString() {
        return encode(queryStringParams);
    }

    public String getBodyString() {
        return encode(bodyParams);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // An & goes only between pairs, so an empty map gives an empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value still sends the name: {a: "x y", b: null} gives a=x+y&b=.
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
