/*
 * Plain holder for one inbox message: every field has only a getter and a setter, and each getter
 * returns its field as stored. Every string field starts as an empty string, so an unset string
 * getter returns "" rather than null, unless a setter was given null. The getter names differ from
 * the field names, so the pairs below show which key each getter reads.
 */
package mivetra.android_wis;

/**
 * One app inbox message. The field names are the JSON keys under which WisInbox stores it, so
 * WisInboxHelper.fromJson keeps exactly these keys.
 */
public class WisInboxMessage {
    /**
     * Read through getId and setId. It is a different value from wisibxzbid, which getUpdateId
     * returns.
     */
    private String zbid = "";
    /**
     * The only numeric field, starting at 0. It is read through getTimeout, while the string
     * getTimeoutDate comes from wisibxtimeout.
     */
    private int wisibxttl;
    /**
     * Read through getCategory.
     */
    private String wisibxmt = "";
    /**
     * wisibxcap and wisibxbody back getTitle and getMessage.
     */
    private String wisibxcap = "";
    private String wisibxbody = "";
    /**
     * wisibxu backs getUrl and wisibximg backs getImageUrl.
     */
    private String wisibxu = "";
    private String wisibximg = "";
    /**
     * Read through getStatus.
     */
    private String wisibxr = "";
    private String wisibxdate = "";
    private String wisibxchannel = "";
    private String wisibxzbid = "";
    private String wisibxtimeout = "";

    public String getId() {
        return zbid;
    }

    public void setId(String zbid) {
        this.zbid = zbid;
    }

    public int getTimeout() {
        return wisibxttl;
    }

    public void setTimeout(int wisibxttl) {
        this.wisibxttl = wisibxttl;
    }

    public String getCategory() {
        return wisibxmt;
    }

    public void setCategory(String wisibxmt) {
        this.wisibxmt = wisibxmt;
    }

    public String getTitle() {
        return wisibxcap;
    }

    public void setTitle(String wisibxcap) {
        this.wisibxcap = wisibxcap;
    }

    public String getMessage() {
        return wisibxbody;
    }

    public void setMessage(String wisibxbody) {
        this.wisibxbody = wisibxbody;
    }

    public String getUrl() {
        return wisibxu;
    }

    public void setUrl(String wisibxu) {
        this.wisibxu = wisibxu;
    }

    public String getImageUrl() {
        return wisibximg;
    }

    public void setImageUrl(String wisibximg) {
        this.wisibximg = wisibximg;
    }

    public String getStatus() {
        return wisibxr;
    }

    public void setStatus(String wisibxr) {
        this.wisibxr = wisibxr;
    }

    public String getDate() {
        return wisibxdate;
    }

    public void setDate(String wisibxdate) {
        this.wisibxdate = wisibxdate;
    }

    public String getChannel() {
        return wisibxchannel;
    }

    public void setChannel(String wisibxchannel) {
        this.wisibxchannel = wisibxchannel;
    }

    public String getUpdateId() {
        return wisibxzbid;
    }

    public void setUpdateId(String wisibxzbid) {
        this.wisibxzbid = wisibxzbid;
    }

    public String getTimeoutDate() {
        return wisibxtimeout;
    }

    public void setTimeoutDate(String wisibxtimeout) {
        this.wisibxtimeout = wisibxtimeout;
    }
}
