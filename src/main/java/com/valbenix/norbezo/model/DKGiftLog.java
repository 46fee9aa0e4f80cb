/*
 * Holds one gift record as plain fields with a getter and setter each: three long ids, a count, a
 * time, the DKGift object itself, a showed marker kept as a String and a nickname; nothing is
 * computed or checked.
 */
package com.valbenix.norbezo.model;

public class DKGiftLog extends DKBase {
    private long    fid;
    private long    gid;
    private long    tid;
    private long    number;
    private long    time;
    /**
     * Held by reference: setGift stores the object passed in and getGift returns that same
     * instance, so changes made through either reference are seen by both.
     */
    private DKGift  gift;
    private String  showed;
    private String  nickName;

    public long getFid() {
        return fid;
    }

    public long getGid() {
        return gid;
    }

    public DKGift getGift() {
        return gift;
    }

    public String getNickName() {
        return nickName;
    }

    public long getNumber() {
        return number;
    }

    public String getShowed() {
        return showed;
    }

    public long getTid() {
        return tid;
    }

    public long getTime() {
        return time;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setGift(DKGift gift) {
        this.gift = gift;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public void setShowed(String showed) {
        this.showed = showed;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
