/*
 * Immutable outcome of HttpUtils.sendSync; only code in this package can build one.
 */
package com.galnefen.common.xutils.http;

/**
 * 同步请求的结果
 */
public class SyncResult {

    private final boolean ok;
    private final String result;
    private final int errorCode;
    private final String errorMsg;

    /**
     * On success errorCode is 0 and errorMsg is empty; on failure result holds the error body or
     * an empty string.
     */
    SyncResult(boolean ok, String result, int errorCode, String errorMsg) {
        this.ok = ok;
        this.result = result;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** HTTP 2xx 且已读到应答内容 */
    public boolean isOK() {
        return ok;
    }

    public String getResult() {
        return result;
    }

    /** 失败时：-99 网络不通，-200 超时，或 HTTP 状态码 */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
