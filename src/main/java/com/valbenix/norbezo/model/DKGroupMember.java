/*
 * Holds one group member's record as plain fields with a getter and setter each. The only
 * behaviour is getSqlKeys, which returns a subset of the field names, so some fields exist only in
 * memory through their accessors.
 */
package com.valbenix.norbezo.model;

public  class DKGroupMember extends DKBase {
    private String  avatar;
    private int     block;
    private int     flag;
    private long    gid;
    private int     lv;
    private String  nickName;
    private int     status;
    private long    uid;
    private long    ctime;
    private long    utime;
    private int     top;


    /*************************************************************
     *************************** Getter ***************************
     ************************************************************/
    @Override
    public String[] getSqlKeys(){
        return new String[]{"idx", "uid", "gid", "avatar", "status", "nickName", "block", "ctime", "utime"  };
    }

    public String getAvatar() {
        return avatar;
    }

    public int getBlock() {
        return block;
    }

    public long getCtime() {
        return ctime;
    }

    public int getFlag() {
        return flag;
    }

    public long getGid() {
        return gid;
    }

    public int getLv() {
        return lv;
    }

    public String getNickName() {
        return nickName;
    }

    public int getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    public long getUtime() {
        return utime;
    }

    public int getTop() {
        return top;
    }


    /*************************************************************
     ***************************** Setter *************************
     ************************************************************/
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBlock(int block) {
        this.block = block;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public void setTop(int top) {
        this.top = top;
    }


}
