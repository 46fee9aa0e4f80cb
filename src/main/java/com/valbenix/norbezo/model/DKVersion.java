/*
 * Carries the result of a version check: current and latest version text, a force-update flag, the
 * download page, upload size caps and two RSA-related strings. The setters only store values, and
 * the caller decides what to do with them.
 */
package com.valbenix.norbezo.model;

public class DKVersion extends DKBase {
    private String  version;            //当前版本
    private String  lastVersion;        //最新版本
    private int     force_update;       //强制更新: 1
    private String  download;           //下载页
    private String  pse;                //RSA 加密的会话密钥
    private String  pvs;                //RSA 私钥
    /**
     * Kilobytes, so a byte count must be divided by 1024 before comparing. For example, 2048 here
     * allows files up to 2,097,152 bytes.
     */
    private long    subject_img_size;   //帖子图片上限 KB
    /**
     * Same unit as subject_img_size: a value of 512 allows avatars up to 524,288 bytes.
     */
    private long    user_avatar_size;   //头像上限 KB

    /*** Getter ***/
    public String getVersion() {
        return version;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getDownload() {
        return download;
    }

    public String getPse() {
        return pse;
    }

    public String getPvs() {
        return pvs;
    }

    public long getSubject_img_size() {
        return subject_img_size;
    }

    public long getUser_avatar_size() {
        return user_avatar_size;
    }

    /*** Setter ***/
    public void setVersion(String version) {
        this.version = version;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setPse(String pse) {
        this.pse = pse;
    }

    public void setPvs(String pvs) {
        this.pvs = pvs;
    }

    public void setSubject_img_size(long subject_img_size) {
        this.subject_img_size = subject_img_size;
    }

    public void setUser_avatar_size(long user_avatar_size) {
        this.user_avatar_size = user_avatar_size;
    }
}
