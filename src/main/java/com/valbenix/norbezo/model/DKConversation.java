/*
 * A chat conversation. The nine fields listed in getSqlKeys are stored, while extra, user, group
 * and lastMessage are only set through setters; the last three are also left out of JSON output.
 * fetchLastMsg queries the local DKMessage table directly for the newest type-2 message in this
 * conversation.
 */
package com.valbenix.norbezo.model;

import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import chat.service.DatabaseHelper;
import chat.service.UserManager;

public class DKConversation extends DKBase {
    private long    fid;            //自己的UID
    private long    tid;            //对方UID 或 群ID
    private int     type;           //私聊: 0 群聊: 1
    private int     status;         //删除: 2
    private long    unread;         //未读数
    private boolean assigner;       //有人@我
    private long    ctime;
    private long    utime;

    /* 非存储属性 */
    private String      extra;          //最后一条消息的预览
    @JSONField(serialize = false)
    private DKUser      user;           //私聊的对方
    @JSONField(serialize = false)
    private DKGroup     group;          //群聊的群
    @JSONField(serialize = false)
    private DKMessage   lastMessage;

    @Override
    public String[] getSqlKeys(){
        // Nine columns; the four fields below are not listed, so they are not saved.
        return new String[]{ "idx", "fid", "tid", "type", "status", "unread", "assigner", "ctime", "utime" };
    }

    //本地数据库里这个会话的最后一条消息, 没有时返回 null
    public DKMessage fetchLastMsg(){
        // The logged-in user's id is used for the private-chat case only.
        long me = UserManager.getInstance().getUserId();
        // Only type 1 takes the group query, which matches any message sent to the group. Every
        // other type takes the private query, which matches messages in both directions.
        String sql = type == 1
                ? "select * from DKMessage where tid = ? and isGroup = 1 and type = 2 order by ctime desc limit 1"
                : "select * from DKMessage where ((fid = ? and tid = ?) or (tid = ? and fid = ?)) and isGroup = 0 and type = 2 order by ctime desc limit 1";
        // Arguments follow the placeholder order. Example: me 5 and tid 9 give fid=5 and tid=9, or
        // tid=5 and fid=9, so both sides' messages match.
        String[] args = type == 1 ? new String[]{ "" + tid } : new String[]{ "" + me, "" + tid, "" + me, "" + tid };
        Cursor cursor = DatabaseHelper.getInstance().database.rawQuery(sql, args);
        JSONArray rows = DatabaseHelper.cursorToRows(cursor);
        // The cursor is closed once its rows are copied, before any parsing.
        cursor.close();
        // Row 0 is the newest by ctime, converted with toJavaObject. No rows gives null.
        return rows.size() > 0 ? rows.getJSONObject(0).toJavaObject(DKMessage.class) : null;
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

    public int getStatus() {
        return status;
    }

    public long getUnread() {
        return unread;
    }

    public boolean isAssigner() {
        return assigner;
    }

    public long getCtime() {
        return ctime;
    }

    public long getUtime() {
        return utime;
    }

    public String getExtra() {
        return extra;
    }

    public DKUser getUser() {
        return user;
    }

    public DKGroup getGroup() {
        return group;
    }

    public DKMessage getLastMessage() {
        return lastMessage;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnread(long unread) {
        this.unread = unread;
    }

    public void setAssigner(boolean assigner) {
        this.assigner = assigner;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUser(DKUser user) {
        this.user = user;
    }

    public void setGroup(DKGroup group) {
        this.group = group;
    }

    public void setLastMessage(DKMessage lastMessage) {
        this.lastMessage = lastMessage;
    }
}
