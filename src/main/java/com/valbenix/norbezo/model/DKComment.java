/*
 * Holds one comment on a post: post id, author, the user being replied to, text, reply count,
 * creation time and like count, each with a plain getter and setter. getSqlKeys is not overridden,
 * so only the inherited idx is listed for storage even though every field is part of JSON.
 */
package com.valbenix.norbezo.model;

public class DKComment extends DKBase {
    private long    pid;            //帖子ID
    private long    fid;            //评论人UID
    private long    assigner;       //被回复人UID
    private String  content;
    private int     replyCount;     //回复数
    private long    ctime;
    private int     praise;         //赞数

    /*** Getter ***/
    public long getPid() {
        return pid;
    }

    public long getFid() {
        return fid;
    }

    public long getAssigner() {
        return assigner;
    }

    public String getContent() {
        return content;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getCtime() {
        return ctime;
    }

    public int getPraise() {
        return praise;
    }

    /*** Setter ***/
    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setAssigner(long assigner) {
        this.assigner = assigner;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
