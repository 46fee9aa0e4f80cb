/*
 * Represents one chat message, both as a stored record and as fastjson output. The four-argument
 * constructor fills defaults: waiting send status, normal status, one-to-one, the current time, a
 * fresh uuid, the access token and the app version; callers then set content, extra or isGroup as
 * needed. toString serializes an eleven-property subset with fastjson, toBytes encrypts that text
 * with the key from AesUtil, and toJson converts every serializable property. Several values are
 * computed rather than stored: getIsSelf compares fid with UserManager's current user, isFileType
 * and needWaitBack read ctype and type, and fetchConversation picks the peer id for a
 * DatabaseHelper lookup.
 */
package com.valbenix.norbezo.model;

import base.util.ViewUtil;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import chat.service.UserManager;
import chat.service.DatabaseHelper;
import app.chat.ui.MessageTextParser;
import app.chat.ui.AesUtil;
import app.chat.ui.AppUtils;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("WeakerAccess")
public class DKMessage extends DKBase {
    /*******************************************************************************
     ******************************************************************************
     ****************************      数据库存储的属性      ***************************
     ******************************************************************************
     ******************************************************************************/
    /* 消息属性  */
    private long    offlineId;      //本地临时消息ID
    private String  uuid;           //消息的唯一识别ID
    private String  assigner;       //谁接的单
    private String  access_token;
    private int     isRead;         //消息读取状态 0=>未读: 0 已读: 1
    private int     assigned;       //消息的接单状态 0=>等待审核: 0 已审核: 1
    private String  content;        //消息的内容 字符串文本格式
    private int     showTime;       //减去上条消息的时间差

    private long    ctime;          //消息的创建时间 秒数
    private long    utime;          //消息的更新时间 秒数
    private int     type;           //消息的类型 Type
    private int     ctype;          //消息的子类  CType

    private long    fid;            //发送人的UID
    private long    tid;            //接受人的userId 没有消息用户分组ID
    private int     isGroup;        //是不是群聊
    /**
     * Kept out of JSON by this annotation, although getSqlKeys still lists sendStatus; the
     * four-argument constructor starts it at SendStatus.Waiting.
     */
    @JSONField(serialize = false)
    private int     sendStatus;     //SendStatus
    private int     status;         //消息的状态 Status
    private long    h;

    private String  extra;
    private String  version;        //消息发送者阿普斯版本号


    /* 消息属性  */
    private long    w;

    /* 其他属性  */
    private int      fromServer;
    private int      isBackPack;

    /*******************************************************************************
     ******************************************************************************
     ****************************         非存储属性         **********************
     ******************************************************************************
     ******************************************************************************/
    @JSONField(serialize = false)
    private long    length;         //格式化的消息长
    @JSONField(serialize = false)
    private boolean isResend;
    /**
     * Written only by setFileType. The isFileType() method below ignores it and computes from
     * ctype, and that method is what fastjson sees for the fileType property.
     */
    private boolean isFileType;
    /**
     * True only for ctype File (4), Image (6), Sound (7) or Video (10); e.g. a Text message with
     * ctype 0 gives false.
     */
    public boolean isFileType(){
        return (ctype == CType.Image || ctype == CType.Video || ctype == CType.Sound || ctype == CType.File);
    }


    /**
     * Read and written only through getNeedWaitBack and setNeedWaitBack; the needWaitBack() method
     * does not consult it.
     */
    private int needWaitBack;
    // 需要等待回执的消息类型
    public boolean needWaitBack(){
        // Checks type only: codes 2, 10 and 3 give true, so a Ping (1) or MessageSent (6) gives
        // false whatever the needWaitBack field holds.
        return type == Type.MessageReceived
                || type == Type.Reconnect
                || type == Type.MessageRevoke;
    }

    /**
     * Encrypts the filtered JSON from toString, not the fuller toJson output. Any exception while
     * loading the key or encrypting is printed and swallowed, so a zero-length array is the only
     * failure signal callers can check.
     */
    public byte[] toBytes(){
        byte[] result = new byte[0];
        try {
            String key = AesUtil.loadKey();
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            byte[] plainBytes = this.toString().getBytes();
            result = AesUtil.encryptBytes(plainBytes, keyBytes);

        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public JSONObject toJson(){
        // Takes every property fastjson sees through getters and fields, skipping those marked
        // serialize = false, so computed getters such as getIsSelf and isFileType add their
        // current values. For a bean like this, fastjson returns a JSONObject, which the cast
        // relies on.
        return (JSONObject) JSON.toJSON(this);
    }


    @Override
    public String toString(){
        // Only these eleven property names pass the filter, so offlineId, ctime, utime and the
        // other fields never appear. A name added here is emitted only if fastjson can also see it
        // as a property, and string concatenation or logging of a message produces this same JSON.
        String[] fields = new String[]{ "fid", "tid", "status", "content", "type", "ctype", "extra", "access_token", "isGroup", "uuid", "version"};
        return JSON.toJSONString(this, new SimplePropertyPreFilter(DKMessage.class, fields));
    }


    public boolean isResend() {
        return isResend;
    }

    public void setResend(boolean resend) {
        isResend = resend;
    }

    /**
     * The four-argument constructor starts a message at Waiting; nothing in this class moves it
     * further, which is left to callers of setSendStatus.
     */
    public class SendStatus{
        public static final int Waiting         = 0;  //待发送
        public static final int Sending         = 1;  //发送中
        public static final int SendSucceed     = 2;  //发送成功
        public static final int SendFailed      = 3;  //发送失败
    }

    /**
     * getMsgTypeString checks Revoked and RevokedByAdmin before looking at ctype, so these
     * statuses replace the content in its result; the constructor starts at Normal.
     */
    public class Status{
        public static final int Normal            = 0;
        public static final int Revoked           = 1;  //发送者撤销
        public static final int Deleted           = 2;  //发送者删除
        public static final int RevokedByAdmin    = 3;  //管理员撤销
        public static final int Loading           = 4;  //下载中
        public static final int Hidden            = 5;
    }

    /**
     * Values have gaps (there is no 5) and include 107, 110, 10008 and 10009, so they are compared
     * by name, not used as indexes; needWaitBack() tests MessageReceived, MessageRevoke and
     * Reconnect.
     */
    public class Type{
        public static final int Unknown             = 0;
        public static final int Ping                = 1;
        public static final int MessageReceived     = 2;
        public static final int MessageRevoke       = 3;
        public static final int Logout              = 4;
        public static final int MessageSent         = 6;
        public static final int NewFriend           = 7;
        public static final int NewGroup            = 8;
        public static final int NewAt               = 9;
        public static final int Reconnect           = 10;
        public static final int LostMessage         = 11;
        public static final int SetOffLine          = 12;
        public static final int BackMessageForClient         = 10009;
        public static final int DKPacketTypeBackMessageForServer   = 10008;
        public static final int AllUserPop   = 110;
        public static final int NewFriendReply   = 107;
    }

    /**
     * Nothing in this class reads these codes, and they are not in numeric order (Call is 16,
     * BonusBack 15).
     */
    public class NiMiType{
        public static final int Apply               = 1;
        public static final int ScoreTransaction    = 2;
        public static final int Bonus               = 3;
        public static final int Recharge            = 4;
        public static final int CoinTransaction     = 5;
        public static final int Gift                = 6;
        public static final int Subject             = 7;
        public static final int InviteCode          = 8;
        public static final int Call                = 16;
        public static final int BonusBack           = 15;
        public static final int Notice              = 110;
    }
    /**
     * isFileType and getMsgTypeString compare ctype against these. File (4) has no branch of its
     * own in getMsgTypeString, so it falls through to the final return.
     */
    public class CType{
        public static final int Text            = 0;
        public static final int UserApply       = 1;
        public static final int Bonus           = 2;
        public static final int Custom          = 3;
        public static final int File            = 4; //图片 声音 等等。。。
        public static final int Gift            = 5;
        public static final int Score           = 6;
        public static final int Image           = 6;
        public static final int Sound           = 7;
        public static final int Subject         = 8;
        public static final int System          = 9; //系统消息
        public static final int Video           = 10; //视频消息
        public static final int Card            = 12;
        public static final int Call            = 13; //音视频通话消息
        public static final int Face            = 14; //表情消息
    }

    @Override
    public String[] getSqlKeys(){
        return new String[]{ "idx", "isSelf", "status", "sendStatus", "uuid", "assigner", "access_token", "content", "ctime", "utime", "isRead", "showTime", "ctype", "extra", "isGroup", "fid", "tid", "type", "send_times", "assigned"};
    }

    /**
     * The file, subject, face, gift, data, send_times, tides, attributedText and bonus fields are
     * all kept out of JSON by their annotations and are only set and read through accessors.
     */
    @JSONField(serialize = false)
    private DKFile file;
    @JSONField(serialize = false)
    private DKSubject subject;
    @JSONField(serialize = false)
    private DKFace face;
    /**
     * Only setIsSelf writes this field; getIsSelf ignores it and recomputes from fid, so the
     * stored value is never read back in this class.
     */
    private int isSelf ;
    /**
     * Returns 1 when fid equals UserManager's current user id, else 0. For example, with current
     * user 100, a message with fid 100 gives 1 and one with fid 200 gives 0, so the result depends
     * on who is logged in at call time.
     */
    public int getIsSelf(){
        if (this.fid == UserManager.getInstance().getUserId()){
            return 1;
        }
        return 0;
    }


    @JSONField(serialize = false)
    public String getMsgTypeString(){
        String result = "";
        if (this.fid == 2){
            JSONObject params = (JSONObject) JSON.parse(this.content);
            if (params.getString("title") != null){
                return params.getString("title");
            }
            return result;
        }
        if (this.status == Status.Revoked){
            return "撤回了一条消息";
        }else if(this.status == Status.RevokedByAdmin){
            return "管理员撤回了一条消息";
        }
        if (ctype == CType.System){
            return this.content;
        }
        if (ctype == CType.Text){
            return this.content;
        }
        if (ctype == CType.Image){
            return "";
        }
        if (ctype == CType.Sound){
            return "";
        }
        if (ctype == CType.Video){
            return "";
        }
        if (ctype == CType.Gift){
            return "";
        }
        if (ctype == CType.Subject){
            return "";
        }
        if (ctype == CType.Bonus){
            return "[有一个新红包]";
        }
        if (ctype == CType.Call){
            return "";
        }
        return result;
    }


    @JSONField(serialize = false)
    private DKGiftLog   gift;
    @JSONField(serialize = false)
    private Object      data;
    @JSONField(serialize = false)
    private int         send_times;
    @JSONField(serialize = false)
    private long[]      tides;
    @JSONField(serialize = false)
    private MessageTextParser attributedText;

    /* 相关模型 */
    @JSONField(serialize = false)
    private DKBonus     bonus;
    public long         getH() {
        return h;
    }



    public DKGiftLog getGift() {
        return gift;
    }


    public Object getData() {
        return data;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public int getCtype() {
        return ctype;
    }

    public int getStatus() {
        return status;
    }

    public long getFid() {
        return fid;
    }

    public long getTid() {
        return tid;
    }

    public long getCtime() {
        return ctime;
    }

    public long getUtime() {
        return utime;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public String getExtra() {
        return extra;
    }

    public long getLength() {
        return length;
    }

    public String getUuid() {
        return uuid;
    }


    public DKFile getFile() {
        return file;
    }

    public int getIsBackPack() {
        return isBackPack;
    }

    public int getFromServer() {
        return fromServer;
    }

    public long getW() {
        return w;
    }

    public int getSend_times() {
        return send_times;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getOfflineId() {
        return offlineId;
    }

    public long[] getTides() {
        return tides;
    }

    public DKFace getFace() {
        return face;
    }

    public DKSubject getSubject() {
        return subject;
    }
    public void setAttributedText(MessageTextParser attributedText) {
        this.attributedText = attributedText;
    }

    public MessageTextParser getAttributedText() {
        return attributedText;
    }

    public DKBonus getBonus() {
        return bonus;
    }

    public int getAssigned() {
        return assigned;
    }

    public String getAssigner() {
        return assigner;
    }

    public int getNeedWaitBack() {
        return needWaitBack;
    }

    public void setNeedWaitBack(int needWaitBack) {
        this.needWaitBack = needWaitBack;
    }

    public String getVersion() {
        return version;
    }


    public void setVersion(String version) {
        this.version = version;
    }

    /*************************************************************
     *************************** SetTer ***************************
     ************************************************************/
    public void setLength(long length) {
        this.length = length;
    }

    public void setAssigned(int assigned) {
        this.assigned = assigned;
    }

    public void setAssigner(String assigner) {
        this.assigner = assigner;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }


    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setFace(DKFace face) {
        this.face = face;
    }

    public void setFile(DKFile file) {
        this.file = file;
    }
    public void setIsBackPack(int isBackPack) {
        this.isBackPack = isBackPack;
    }

    public void setFromServer(int fromServer) {
        this.fromServer = fromServer;
    }

    public void setBonus(DKBonus bonus) {
        this.bonus = bonus;
    }


    public void setFileType(boolean fileType) {
        isFileType = fileType;
    }

    public void setGift(DKGiftLog gift) {
        this.gift = gift;
    }

    public void setH(long h) {
        this.h = h;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }


    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public void setOfflineId(long offlineId) {
        this.offlineId = offlineId;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(DKSubject subject) {
        this.subject = subject;
    }

    public void setSend_times(int send_times) {
        this.send_times = send_times;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setTides(long[] tides) {
        this.tides = tides;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setW(long w) {
        this.w = w;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /*************************************************************
     *************************** ConSTruster **********************
     ************************************************************/
    public DKMessage(){ }

    /**
     * The receiver tid comes before the sender fid in the arguments. isGroup starts at 0, so a
     * group message needs setIsGroup(1) afterwards, which also changes which id fetchConversation
     * uses.
     */
    public DKMessage(long tid, long fid, int type, int ctype){
        this.type		= type;
        this.ctype 		= ctype;
        this.fid        = fid;
        this.tid        = tid;
        this.isGroup    = 0;
        this.sendStatus = SendStatus.Waiting;
        this.status     = Status.Normal;
        this.assigned   = 0;

        // The token, uuid and version are all taken at construction time; the version lookup calls
        // DKApplication.getInstance(), so construction depends on the application instance.
        this.access_token     = ViewUtil.getAccessToken();
        // Both fields share one value in seconds, e.g. 1700000000123 ms gives 1700000000 for ctime
        // and utime.
        this.utime      = this.ctime = System.currentTimeMillis() / 1000;
        this.uuid       = AppUtils.generateUniqueId();
        this.version    = ToastUtil.getVersionName(DKApplication.getInstance());
    }


    /**
     * Picks the other side of the chat. A group message uses tid; a one-to-one message uses tid
     * when the current user sent it and fid otherwise. With current user 100, a message sent 100
     * to 200 gives 200, and one received from 200 also gives 200, so both directions find the same
     * conversation, looked up by that id and isGroup.
     */
    public DKConversation fetchConversation(){
        long id  = this.isGroup == 1 ? this.tid : this.fid == UserManager.getInstance().getUserId() ? this.tid : this.fid;

        return DatabaseHelper.getInstance().findConversation(id, this.isGroup);
    }

    public void remove(){

    }
}
