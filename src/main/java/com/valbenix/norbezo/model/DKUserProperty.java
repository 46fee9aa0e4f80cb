/*
 * Holds a user's balances and standings, namely score, coins, charm and two rank fields, all as
 * longs. The setters take any value, negative ones included.
 */
package com.valbenix.norbezo.model;

public class DKUserProperty extends DKBase {
    private long    score;          //神秘值
    private long    coins;          //神秘币
    private long    charm;          //魅力值
    private long    max_score;      //神秘值排名
    private long    rank_charm;     //魅力值排名

    @Override
    public String[] getSqlKeys(){
        // Every field appears here with idx, so the rank fields sit in the same key list as the
        // balances.
        return new String[]{ "idx", "score", "coins", "charm", "max_score", "rank_charm" };
    }

    /*** Getter ***/
    public long getScore() {
        return score;
    }

    public long getCoins() {
        return coins;
    }

    public long getCharm() {
        return charm;
    }

    public long getMax_score() {
        return max_score;
    }

    public long getRank_charm() {
        return rank_charm;
    }

    /*** Setter ***/
    public void setScore(long score) {
        this.score = score;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public void setCharm(long charm) {
        this.charm = charm;
    }

    public void setMax_score(long max_score) {
        this.max_score = max_score;
    }

    public void setRank_charm(long rank_charm) {
        this.rank_charm = rank_charm;
    }
}
