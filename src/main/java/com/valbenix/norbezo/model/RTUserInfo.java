/*
 * Holds one voice-room participant's display data, keyed by uid. getIdx and getUid both return
 * that same uid.
 */
package com.valbenix.norbezo.model;

//语音房间里一个参与者的头像格子
public class RTUserInfo {
    private long    uid;
    private String  nickName;
    private String  avatar;
    /**
     * Nothing here clamps volume or quality, so values outside 0-100 or 0-6 are stored as given,
     * and any display must allow for them.
     */
    private int     volume;         //0-100
    private int     quality;        //网络质量 0-6

    /*** Getter ***/
    public long getIdx() {
        // Reads uid, not a separate field, and no setIdx exists, so setUid changes both getters at
        // once.
        return uid;
    }

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getVolume() {
        return volume;
    }

    public int getQuality() {
        return quality;
    }

    /*** Setter ***/
    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }
}
