/*
 * Sends a form request and folds every outcome into a SyncResult. A 2xx reply gives its body; any
 * other status gives the error body and that status; an exception gives an empty result with a
 * timeout or network code. It blocks until the reply is read, so it must not run on Android's main
 * thread.
 */
package com.galnefen.common.xutils.http;

import com.galnefen.common.xutils.http.client.HttpRequest.HttpMethod;
import com.galnefen.common.xutils.http.client.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 在调用线程上同步发送 HTTP 请求，结果不为 null
 */
public class HttpUtils {

    public static final int ERROR_NETWORK = -99;
    public static final int ERROR_TIMEOUT = -200;

    /**
     * Used for both the connect and the read timeout, in milliseconds; the default is 15 seconds.
     */
    private int timeout = 15 * 1000;

    /**
     * Returns this, so it can be chained before sendSync.
     */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public SyncResult sendSync(HttpMethod method, String url, RequestParams params) {
        return sendSync(method, url, params, null);
    }

    /**
     * @param errorCode 失败时返回的错误码；为 null 时按失败原因给出
     */
    public SyncResult sendSync(HttpMethod method, String url, RequestParams params, String errorCode) {
        HttpURLConnection conn = null;
        try {
            String query = params == null ? "" : params.getQueryString();
            if (query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            byte[] body = (params == null ? "" : params.getBodyString()).getBytes("UTF-8");
            // The body is always written, even when empty, so every request sends form content.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            // Any status from 200 to 299 counts as success; for other statuses the error stream is
            // read, which may be null and then reads as empty.
            boolean ok = status >= 200 && status < 300;
            String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (ok) {
                return new SyncResult(true, text, 0, "");
            }
            return new SyncResult(false, text, code(errorCode, status), "HTTP " + status);
        } catch (SocketTimeoutException e) {
            return new SyncResult(false, "", code(errorCode, ERROR_TIMEOUT), e.toString());
        } catch (Exception e) {
            return new SyncResult(false, "", code(errorCode, ERROR_NETWORK), e.toString());
        } finally {
            // Runs on every path, including the returns above.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static int code(String errorCode, int fallback) {
        // A caller-given errorCode must be a decimal integer string; it replaces every fallback,
        // so "5" turns a 404 into 5.
        return errorCode == null ? fallback : Integer.parseInt(errorCode);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        // The bytes are collected first and decoded once, so a multibyte UTF-8 character split
        // across two reads stays whole.
        return out.toString("UTF-8");
    }
}
