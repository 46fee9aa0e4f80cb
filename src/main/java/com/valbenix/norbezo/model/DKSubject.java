/*
 * Turns a post from server JSON into typed fields through init, where images, sound and bonus may
 * come either as JSON text or as nested objects. init maps the plain fields first and then parses
 * those three on their own, so both shapes end up in the same fields.
 */
package com.valbenix.norbezo.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class DKSubject extends DKBase {
    private long            fid;            //发帖人UID
    private String          content;        //正文
    private List<DKFile>    images;         //图片
    private DKFile          sound;          //语音
    private DKBonus         bonus;          //红包
    private long            ctime;
    private int             praise;         //赞数
    private int             commentCount;   //评论数

    @Override
    public String[] getSqlKeys(){
        // images, sound, bonus, praise and commentCount are not among these keys; only the four
        // listed values are.
        return new String[]{ "idx", "fid", "content", "ctime" };
    }

    //服务器的帖子, images sound bonus 可为 JSON 字符串或对象
    public static DKSubject init(JSONObject json){
        // Works on a copy so that the removals below leave the caller's json untouched and its
        // three keys stay readable for the parsing that follows.
        JSONObject plain = (JSONObject) json.clone();
        // Removed before toJavaObject, which would otherwise have to map a JSON string onto a list
        // or object field.
        plain.remove("images");
        plain.remove("sound");
        plain.remove("bonus");
        DKSubject subject = plain.toJavaObject(DKSubject.class);
        // getString gives the raw text of a string value or the serialized form of a nested
        // object, so one parse covers both shapes. A missing key gives null text, and fastjson
        // then leaves the field null.
        subject.images  = JSON.parseArray(json.getString("images"), DKFile.class);
        subject.sound   = JSON.parseObject(json.getString("sound"), DKFile.class);
        subject.bonus   = JSON.parseObject(json.getString("bonus"), DKBonus.class);
        return subject;
    }

    /*** Getter ***/
    public long getFid() {
        return fid;
    }

    public String getContent() {
        return content;
    }

    public List<DKFile> getImages() {
        return images;
    }

    public DKFile getSound() {
        return sound;
    }

    public DKBonus getBonus() {
        return bonus;
    }

    public long getCtime() {
        return ctime;
    }

    public int getPraise() {
        return praise;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /*** Setter ***/
    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<DKFile> images) {
        this.images = images;
    }

    public void setSound(DKFile sound) {
        this.sound = sound;
    }

    public void setBonus(DKBonus bonus) {
        this.bonus = bonus;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
