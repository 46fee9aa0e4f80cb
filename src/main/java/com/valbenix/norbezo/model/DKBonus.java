/*
 * Data for a red packet: sender, greeting, total value, packet count, remaining count and chat
 * type. There are also four fields for claim state and the claim list, which fastjson leaves out
 * when writing JSON. getSqlKeys is not overridden, so only the inherited idx is listed as a
 * column.
 */
package com.valbenix.norbezo.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DKBonus extends DKBase {
    private long    fid;            //发红包的UID
    private String  title;          //祝福语
    private int     total;          //总神秘值
    private int     count;          //红包个数
    private int     residue;        //剩余个数
    /**
     * These values are 1 and 2, unlike DKConversation's type, which uses 0 and 1.
     */
    private int     type;           //私聊: 1 群聊: 2

    /* 非存储属性 */
    @JSONField(serialize = false)
    private int                 read;           //已领取: 1
    @JSONField(serialize = false)
    private List<DKBonusItem>   items;          //领取记录
    @JSONField(serialize = false)
    private DKBonusItem         selfItem;       //自己的领取记录
    @JSONField(serialize = false)
    private long                bestGetter;     //手气最佳

    /*** Getter ***/
    public long getFid() {
        return fid;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public int getResidue() {
        return residue;
    }

    public int getType() {
        return type;
    }

    public int getRead() {
        return read;
    }

    public List<DKBonusItem> getItems() {
        return items;
    }

    public DKBonusItem getSelfItem() {
        return selfItem;
    }

    public long getBestGetter() {
        return bestGetter;
    }

    /*** Setter ***/
    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setResidue(int residue) {
        this.residue = residue;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setItems(List<DKBonusItem> items) {
        this.items = items;
    }

    public void setSelfItem(DKBonusItem selfItem) {
        this.selfItem = selfItem;
    }

    public void setBestGetter(long bestGetter) {
        this.bestGetter = bestGetter;
    }
}
