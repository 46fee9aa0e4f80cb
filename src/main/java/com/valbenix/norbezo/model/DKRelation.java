/*
 * Records a link from user fid to user tid, with an int type code; the setters store any value
 * without checks.
 */
package com.valbenix.norbezo.model;

public class DKRelation extends DKBase {
    private long    fid;            //自己的UID
    private long    tid;            //好友的UID
    private int     type;           //好友: 1

    @Override
    public String[] getSqlKeys(){
        // Every field is listed here beside idx, so a relation keeps no state outside these keys.
        return new String[]{ "idx", "fid", "tid", "type" };
    }

    /*** Getter ***/
    public long getFid() {
        return fid;
    }

    public long getTid() {
        return tid;
    }

    public int getType() {
        return type;
    }

    /*** Setter ***/
    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
