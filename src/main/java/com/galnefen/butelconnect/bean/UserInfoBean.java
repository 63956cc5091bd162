/*
 * Holds the user fields returned by the user center as Strings, with no parsing or checks.
 */
package com.galnefen.butelconnect.bean;

/**
 * 用户中心返回的用户信息
 */
public class UserInfoBean {
    private String accessToken;
    /**
     * Kept as the text received; nothing here converts it to a time value.
     */
    private String createTime;
    private String nubeNumber;
    private String uid;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNubeNumber() {
        return nubeNumber;
    }

    public void setNubeNumber(String nubeNumber) {
        this.nubeNumber = nubeNumber;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
