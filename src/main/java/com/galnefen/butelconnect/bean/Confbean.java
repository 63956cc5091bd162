/*
 * Holds six configuration values as strings, all supplied through the constructor. Setters store
 * values as given, while every getter except getNpsAddr trims leading and trailing whitespace on
 * read, so the stored raw value itself is never changed.
 */
package com.galnefen.butelconnect.bean;

/**
 * 配置文件参数对象，取值时去除首尾空格（npsAddr除外）
 */
public class Confbean {
    private String cdrConf;
    private String maxIndex;
    private String isSameLife;// 是否与宿主应用同生命周期
    private String acdNo;
    private String npsAddr;
    private String deviceType;

    /**
     * There is no no-argument constructor, so each instance starts from all six values, any of
     * which may be null.
     */
    public Confbean(String cdrConf, String maxIndex, String isSameLife, String acdNo, String npsAddr,
            String deviceType) {
        super();
        this.cdrConf = cdrConf;
        this.maxIndex = maxIndex;
        this.isSameLife = isSameLife;
        this.acdNo = acdNo;
        this.npsAddr = npsAddr;
        this.deviceType = deviceType;
    }

    public String getCdrConf() {
        return trimParams(cdrConf);
    }

    public void setCdrConf(String cdrConf) {
        this.cdrConf = cdrConf;
    }

    public String getMaxIndex() {
        return trimParams(maxIndex);
    }

    public void setMaxIndex(String maxIndex) {
        this.maxIndex = maxIndex;
    }

    public String getIsSameLife() {
        return trimParams(isSameLife);
    }

    public void setIsSameLife(String isSameLife) {
        this.isSameLife = isSameLife;
    }

    public String getAcdNo() {
        return trimParams(acdNo);
    }

    public void setAcdNo(String acdNo) {
        this.acdNo = acdNo;
    }

    /**
     * Returned exactly as stored, with any surrounding whitespace kept.
     */
    public String getNpsAddr() {
        return npsAddr;
    }

    public void setNpsAddr(String npsAddr) {
        this.npsAddr = npsAddr;
    }

    public void setDeviceType(String devType) {
        this.deviceType = devType;
    }
    
    public String getDeviceType() {
        
        return trimParams(deviceType);
    }

    /**
     * Null is returned as null rather than becoming an empty string; for example " 3 " comes back
     * as "3".
     */
    private String trimParams(String params) {
        if (params != null) {
            params = params.trim();
        }
        return params;
    }
}
