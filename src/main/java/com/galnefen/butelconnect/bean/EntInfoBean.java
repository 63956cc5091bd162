/*
 * Plain mutable holder for enterprise details: names, phone numbers, a contact, identifiers and an
 * app key with its comment. It has only the implicit no-argument constructor, so every field stays
 * null until its setter is called, and getters return values exactly as set, without the trimming
 * that Confbean applies.
 */
package com.galnefen.butelconnect.bean;

/** 
 * @ClassName: EntInfoBean 
 * @Description: 企业信息对象
 */
public class EntInfoBean {
    private String entName;
    private String entJuridical;
    private String contactTel;
    private String entTel;
    private String entContact;
    /**
     * Both entId and orgNo are plain strings with no format check here, so any value, including
     * empty or null, is accepted.
     */
    private String entId;
    private String orgNo;
    /**
     * Stored and returned untouched, so a caller that needs surrounding whitespace removed must
     * trim it itself.
     */
    private String appKey;
    private String appkeyComment;

    
    
    public String getContactTel() {
        return contactTel;
    }

    public String getEntTel() {
        return entTel;
    }

    public void setEntTel(String entTel) {
        this.entTel = entTel;
    }
    
    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getEntContact() {
        return entContact;
    }

    public void setEntContact(String entContact) {
        this.entContact = entContact;
    }

    public String getEntId() {
        return entId;
    }

    public void setEntId(String entId) {
        this.entId = entId;
    }

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getEntJuridical() {
        return entJuridical;
    }

    public void setEntJuridical(String entJuridical) {
        this.entJuridical = entJuridical;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppkeyComment() {
        return appkeyComment;
    }

    public void setAppkeyComment(String appkeyComment) {
        this.appkeyComment = appkeyComment;
    }

    
    

}
