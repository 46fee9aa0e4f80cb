/*
 * One claim on a red packet: who took it, how much value they got, and when, in seconds. No
 * getSqlKeys override, so only idx is listed as a column.
 */
package com.valbenix.norbezo.model;

public class DKBonusItem extends DKBase {
    private long    getter;         //领取人UID
    private int     score;          //领到的神秘值
    private long    time;           //领取时间 秒数

    /*** Getter ***/
    public long getGetter() {
        return getter;
    }

    public int getScore() {
        return score;
    }

    public long getTime() {
        return time;
    }

    /*** Setter ***/
    public void setGetter(long getter) {
        this.getter = getter;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
