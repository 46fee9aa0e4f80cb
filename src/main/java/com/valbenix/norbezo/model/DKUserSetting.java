/*
 * Holds a user's options as int codes instead of booleans. For push and rand, 0 means on and 1
 * means off, which is the reverse of password and sid, where 1 means done.
 */
package com.valbenix.norbezo.model;

public class DKUserSetting extends DKBase {
    private int     password;       //已设置密码: 1
    private int     push;           //推送 开: 0 关: 1
    private int     rand;           //随机匹配 参加: 0 不参加: 1
    /**
     * Has three states, so it cannot be a boolean. Values above 2 are stored as given.
     */
    private int     relation;       //加好友 任何人: 0 需要验证: 1 拒绝: 2
    private int     sid;            //靓号已修改过: 1

    @Override
    public String[] getSqlKeys(){
        // Every option is listed with idx, so the whole settings object maps onto these keys.
        return new String[]{ "idx", "password", "push", "rand", "relation", "sid" };
    }

    /*** Getter ***/
    public int getPassword() {
        return password;
    }

    public int getPush() {
        return push;
    }

    public int getRand() {
        return rand;
    }

    public int getRelation() {
        return relation;
    }

    public int getSid() {
        return sid;
    }

    /*** Setter ***/
    public void setPassword(int password) {
        this.password = password;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public void setRand(int rand) {
        this.rand = rand;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }
}
