/*
 * Describes a gift with its name, image path, coin price, the charm it adds and a description,
 * plus a selected flag for picking gifts on screen.
 */
package com.valbenix.norbezo.model;

import com.alibaba.fastjson.annotation.JSONField;

public class DKGift extends DKBase {
    private String  name;
    private String  img;            //图片路径
    private long    price;          //消耗神秘币
    private long    charm;          //增加的魅力值
    private String  des;            //描述

    /* 非存储属性 */
    @JSONField(serialize = false)
    private boolean selected;

    @Override
    public String[] getSqlKeys(){
        // selected is neither among these keys nor written by fastjson, because its annotation
        // excludes it, so the flag lives only on this object.
        return new String[]{ "idx", "name", "img", "price", "charm", "des" };
    }

    /*** Getter ***/
    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public long getPrice() {
        return price;
    }

    public long getCharm() {
        return charm;
    }

    public String getDes() {
        return des;
    }

    public boolean isSelected() {
        return selected;
    }

    /*** Setter ***/
    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setCharm(long charm) {
        this.charm = charm;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
