/*
 * Holds one group's record as plain fields with accessors, plus two nested sets of integer codes.
 * The only behaviour is getSqlKeys, which returns every field name declared here plus idx, which
 * this class does not declare. No setter validates its value, so status and type may hold any int,
 * not only the listed codes.
 */
package com.valbenix.norbezo.model;

public class DKGroup extends DKBase {
    /**
     * Declared as a non-static inner class, but its members are compile-time constants, so they
     * are read as DKGroup.Type.Hot without any DKGroup instance; the codes run from 0 to 5 with no
     * gaps.
     */
    public class Type{
        public static final int Hot         = 0;
        public static final int UserCreated  = 1;
        public static final int System      = 2;
        public static final int Gift        = 3;
        public static final int Test        = 4;
        public static final int Review      = 5;
    }

    /**
     * Codes 0 to 2, read the same static way as Type; nothing in this class checks that the status
     * field holds one of them.
     */
    public class Status{
        public static final int Normal      = 0;
        public static final int Freeze      = 1;
        public static final int AdminForbid = 2;
    }

    private long    cid;
    private String  name;
    private int     status;
    private int     black;
    private String  sid;

    private String  info;
    private String  avatar;
    private long    num;
    private long    max_num;
    private int     type;
    private long    ctime;
    private long    utime;

    /*************************************************************
     *************************** Getter ***************************
     ************************************************************/
    public String getAvatar() {
        return avatar;
    }

    public int getBlack() {
        return black;
    }

    public long getCid() {
        return cid;
    }

    public long getCtime() {
        return ctime;
    }

    public String getInfo() {
        return info;
    }

    public long getMax_num() {
        return max_num;
    }

    public String getName() {
        return name;
    }

    public long getNum() {
        return num;
    }

    public String getSid() {
        return sid;
    }

    public int getStatus() {
        return status;
    }


    public int getType() {
        return type;
    }

    public long getUtime() {
        return utime;
    }

    /*************************************************************
     *************************** Setter ***************************
     ************************************************************/
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setMax_num(long max_num) {
        this.max_num = max_num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    @Override
    public String[] getSqlKeys() {
        return new String[]{"idx", "avatar", "info",  "name", "cid",          "ctime",
                "utime", "num", "max_num", "sid",  "black",       "status",
                "type"
        };
    }
}
