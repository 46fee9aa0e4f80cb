/*
 * Holds a user's profile. sex, age, language, emotion and constellation are plain ints that mean
 * something only against AppConfig's lists, while region and interest pack several indexes into
 * one string. No setter checks that an index fits its list.
 */
package com.valbenix.norbezo.model;

public class DKUserInfo extends DKBase {
    private String  nickName;       //昵称
    private String  avatar;         //头像路径
    private String  signature;      //签名
    private int     sex;            //AppConfig.genders 的下标
    private int     age;            //AppConfig.ages 的下标
    /**
     * For example, "3,7" is the province at index 3 and its city at index 7; split on the comma to
     * read the two parts.
     */
    private String  region;         //"省下标,市下标"
    private int     language;       //AppConfig.languages 的下标
    private int     emotion;        //AppConfig.relationshipStatuses 的下标
    private int     constellation;  //AppConfig.constellations 的下标
    /**
     * Kept with a trailing comma, but String.split drops trailing empty strings, so
     * "1,2,".split(",") gives ["1", "2"].
     */
    private String  interest;       //"1,2," 兴趣下标
    private long    ctime;
    private long    utime;

    @Override
    public String[] getSqlKeys(){
        // Thirteen keys, idx and every field, so all profile values, including ctime and utime,
        // are in the list.
        return new String[]{ "idx", "nickName", "avatar", "signature", "sex", "age", "region", "language", "emotion", "constellation", "interest", "ctime", "utime" };
    }

    /*** Getter ***/
    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getRegion() {
        return region;
    }

    public int getLanguage() {
        return language;
    }

    public int getEmotion() {
        return emotion;
    }

    public int getConstellation() {
        return constellation;
    }

    public String getInterest() {
        return interest;
    }

    public long getCtime() {
        return ctime;
    }

    public long getUtime() {
        return utime;
    }

    /*** Setter ***/
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setEmotion(int emotion) {
        this.emotion = emotion;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }
}
