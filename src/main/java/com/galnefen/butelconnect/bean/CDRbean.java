package com.galnefen.butelconnect.bean;

/**
 * 呼叫成功后上传给ACD的bean.
 */

public class CDRbean {
    /**
     * All eight values are kept as text, including the times and the length, so nothing here
     * parses or checks them.
     */
    private String srcNube;
    private String destNube;
    private String connStart;
    private String connEnd;
    /**
     * Nothing here ties connLength to connStart and connEnd; the caller supplies all three.
     */
    private String connLength;
    private String callType;
    private String callDirection;
    private String disconnReason;

    /**
     * The eight parameters are all String and positional, so swapping two still compiles; callers
     * must keep this order.
     */
    public CDRbean(String srcNube, String destNube, String connStart, String connEnd, String connLength,
            String callType, String callDirection, String disconnReason) {
        this.srcNube = srcNube;
        this.destNube = destNube;
        this.connStart = connStart;
        this.connEnd = connEnd;
        this.connLength = connLength;
        this.callType = callType;
        this.callDirection = callDirection;
        this.disconnReason = disconnReason;
    }

    /**
     * Leaves every field null until the setters fill it.
     */
    public CDRbean() {
        super();
    }

    /**
     * @return the srcNube
     */
    public String getSrcNube() {
        return srcNube;
    }

    /**
     * @param srcNube
     *            the srcNube to set
     */
    public void setSrcNube(String srcNube) {
        this.srcNube = srcNube;
    }

    /**
     * @return the destNube
     */
    public String getDestNube() {
        return destNube;
    }

    /**
     * @param destNube
     *            the destNube to set
     */
    public void setDestNube(String destNube) {
        this.destNube = destNube;
    }

    /**
     * @return the connStart
     */
    public String getConnStart() {
        return connStart;
    }

    /**
     * @param connStart
     *            the connStart to set
     */
    public void setConnStart(String connStart) {
        this.connStart = connStart;
    }

    /**
     * @return the connEnd
     */
    public String getConnEnd() {
        return connEnd;
    }

    /**
     * @param connEnd
     *            the connEnd to set
     */
    public void setConnEnd(String connEnd) {
        this.connEnd = connEnd;
    }

    /**
     * @return the connLength
     */
    public String getConnLength() {
        return connLength;
    }

    /**
     * @param connLength
     *            the connLength to set
     */
    public void setConnLength(String connLength) {
        this.connLength = connLength;
    }

    /**
     * @return the callType
     */
    public String getCallType() {
        return callType;
    }

    /**
     * @param callType
     *            the callType to set
     */
    public void setCallType(String callType) {
        this.callType = callType;
    }

    /**
     * @return the callDirection
     */
    public String getCallDirection() {
        return callDirection;
    }

    /**
     * @param callDirection
     *            the callDirection to set
     */
    public void setCallDirection(String callDirection) {
        this.callDirection = callDirection;
    }

    /**
     * @return the disconnReason
     */
    public String getDisconnReason() {
        return disconnReason;
    }

    /**
     * @param disconnReason
     *            the disconnReason to set
     */
    public void setDisconnReason(String disconnReason) {
        this.disconnReason = disconnReason;
    }

}
