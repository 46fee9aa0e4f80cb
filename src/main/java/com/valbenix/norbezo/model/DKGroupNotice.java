/*
 * Holds one group notice as five plain fields with a getter and setter each: the group id gid,
 * another id fid, the notice text, a creation time and a status code; nothing is validated or
 * derived.
 */
package com.valbenix.norbezo.model;

public class DKGroupNotice extends DKBase {
    private long    gid;
    private long    fid;
    private String  notice;
    private long    ctime;
    private int     status;

    public long getCtime() {
        return ctime;
    }

    public long getFid() {
        return fid;
    }

    public long getGid() {
        return gid;
    }

    public String getNotice() {
        return notice;
    }

    public int getStatus() {
        return status;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
