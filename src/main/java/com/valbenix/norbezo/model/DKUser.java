/*
 * Models a user whose four sub-models, info, forbid, setting and property, are filled in two ways.
 * The fetch methods that take no argument read them from the local database through DatabaseHelper
 * when the wanted one is null. The callback versions ask UserManager for a server copy and move
 * its sub-models here before calling back. Both paths replace all four together, so a source
 * lacking one clears it here too. select and unselect are screen flags that JSON skips.
 */
package com.valbenix.norbezo.model;

import com.alibaba.fastjson.annotation.JSONField;

import chat.service.DatabaseHelper;
import chat.service.UserManager;
import d.i.a.callback.ResultCallback;
import d.i.a.callback.UserCallback;

public class DKUser extends DKBase {
    private String          username;       //登录手机号
    private String          sid;            //靓号
    private int             lv;             //等级
    private int             black;          //拉黑: 1
    private boolean         admin;          //管理员

    /* 子模型, 各存一张表 */
    private DKUserInfo      info;
    private DKUserForbid    forbid;
    private DKUserSetting   setting;
    private DKUserProperty  property;

    /* 非存储属性 */
    @JSONField(serialize = false)
    private boolean         select;         //选择联系人时已选
    @JSONField(serialize = false)
    private boolean         unselect;       //选择联系人时不可选

    @Override
    public String[] getSqlKeys(){
        // select and unselect are absent, and so are the four sub-models.
        return new String[]{ "idx", "username", "sid", "lv", "black", "admin" };
    }

    //子模型未加载时从本地数据库读取
    private void loadDetails(){
        // Looks up by this user's idx. When no row is found nothing changes, and the calling fetch
        // method returns null.
        DKUser stored = DatabaseHelper.getInstance().findUserWithDetails(getIdx());
        if (stored != null){
            info        = stored.getInfo();
            forbid      = stored.getForbid();
            setting     = stored.getSetting();
            property    = stored.getProperty();
        }
    }

    //把服务器返回的用户的子模型放入本对象
    private void takeDetails(DKUser user){
        // A null user leaves the current sub-models as they are, yet the callback still passes
        // code and msg on to the caller.
        if (user != null){
            info        = user.getInfo();
            forbid      = user.getForbid();
            setting     = user.getSetting();
            property    = user.getProperty();
        }
    }

    public DKUserInfo fetchInfo(){
        // Reads the database only while info is null. Once set, the value is returned as is, even
        // if the stored row changes later.
        if (info == null) loadDetails();
        return info;
    }

    public DKUserSetting fetchSetting(){
        if (setting == null) loadDetails();
        return setting;
    }

    public DKUserProperty fetchProperty(){
        if (property == null) loadDetails();
        return property;
    }

    //从服务器刷新此用户
    public void fetchInfo(final ResultCallback callback){
        // Asynchronous: the fields change only when UserManager calls back, and callback runs
        // after takeDetails so it sees the new values. callback must not be null.
        UserManager.getInstance().fetchUser(getIdx(), true, new UserCallback() {
            @Override
            public void onComplete(DKUser user, int code, String msg) {
                takeDetails(user);
                callback.onComplete(code, msg);
            }
        });
    }

    //从服务器刷新自己的设置
    public void fetchSetting(final ResultCallback callback){
        // Unlike the other refresh, this passes no idx, so whichever user fetchMyInfo returns has
        // its sub-models copied onto this object.
        UserManager.getInstance().fetchMyInfo(new UserCallback() {
            @Override
            public void onComplete(DKUser user, int code, String msg) {
                takeDetails(user);
                callback.onComplete(code, msg);
            }
        });
    }

    /*** Getter ***/
    public String getUsername() {
        return username;
    }

    public String getSid() {
        return sid;
    }

    public int getLv() {
        return lv;
    }

    public int getBlack() {
        return black;
    }

    /**
     * Only 1 counts as blacklisted; any other value gives false. It is skipped in JSON so that
     * black is not written twice.
     */
    @JSONField(serialize = false)
    public boolean isBlack() {
        return black == 1;
    }

    public boolean isAdmin() {
        return admin;
    }

    public DKUserInfo getInfo() {
        return info;
    }

    public DKUserForbid getForbid() {
        return forbid;
    }

    public DKUserSetting getSetting() {
        return setting;
    }

    public DKUserProperty getProperty() {
        return property;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isUnselect() {
        return unselect;
    }

    /*** Setter ***/
    public void setUsername(String username) {
        this.username = username;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setInfo(DKUserInfo info) {
        this.info = info;
    }

    public void setForbid(DKUserForbid forbid) {
        this.forbid = forbid;
    }

    public void setSetting(DKUserSetting setting) {
        this.setting = setting;
    }

    public void setProperty(DKUserProperty property) {
        this.property = property;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setUnselect(boolean unselect) {
        this.unselect = unselect;
    }
}
