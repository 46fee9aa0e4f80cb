/*
 * Describes one media file kept in the local cache and where it sits on disk. The five-argument
 * constructor builds a relative path from type, source, quality, name and extension, resolves it
 * through AppUtils.resolvePath and stamps a creation time. writeToDisk then creates the parent
 * folders and writes bytes only when no file is there yet. getRealPath resolves the relative path
 * lazily when no resolved path is stored, so objects filled through setters can still reach the
 * disk. Root holds the cache directory path from AppUtils, read once when the class loads, and
 * progress and playback flags are plain fields with no logic here.
 */
package com.valbenix.norbezo.model;

import base.util.ViewUtil;

import chat.service.CosFileTransfer;
import app.chat.ui.AppUtils;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class DKFile extends DKBase {
    /**
     * Assigned once in the static initializer. The constructor does not read it, since realPath
     * comes from AppUtils.resolvePath instead.
     */
    public static final String Root;
    public static final String FromOther            = "other";
    public static final String FromAvatar           = "avatar";
    public static final String FromReport           = "report";
    public static final String FromMessage          = "message";
    public static final String FromSubject          = "subject";
    public static final String TypeVideo            = "video";
    public static final String TypeImage            = "image";
    public static final String TypeSound            = "sound";
    public static final String ExtensionPng         = "jpeg";
    public static final String ExtensionJpeg        = "jpeg";
    public static final String ExtensionGif         = "gif";
    public static final String ExtensionMp4         = "";
    public static final String QualityLow           = "";
    public static final String QualityMedium        = "medium";
    public static final String QualityHigh          = "high";

    static {
        // Touches the controller singleton so it is initialised before the cache root is read
        CosFileTransfer controller = CosFileTransfer.sharedInstance;
        Root = AppUtils.getCacheDirPath();
    }

    private long            pid;
    private String          type;
    private String          quality;
    private String          fileFrom;
    private String          name;
    private String          extension;
    private String          path;
    /**
     * A separate DKFile object for the preview, stored and returned through its accessors only and
     * never derived from this file's own path.
     */
    private DKFile          previewFile;
    /**
     * Seconds, not milliseconds, when set by the five-argument constructor.
     */
    private long            ctime;
    private String          durationString;
    private int             width;
    private int             height;
    private int             duration;
    private int             sort;
    /**
     * Resolved form of path; stays empty for objects not built by the five-argument constructor
     * until getRealPath or setRealPath fills it.
     */
    private String          realPath;
    private String          preview;
    private String          previewData;
    private String          url;

    /**
     * Leaves every field at its default, so path must be set before getRealPath can resolve
     * anything.
     */
    public DKFile(){ }

    //生成下载的和生成预览图的新图片文件
    public DKFile(String type, String from, String quality, String name, String extension){
        this.type           = type;
        this.fileFrom       = from;
        this.quality        = quality;
        this.name           = name;
        this.extension      = extension;
        // Example: type image, from message, quality high, name abc and extension gif give
        // image/message/high/abc.gif; a null argument shows up as the text null, because
        // String.format does not reject it.
        this.path           = String.format("%s/%s/%s/%s.%s", type, from, quality, name, extension);
        // Resolved at once so that createParentDirectory and writeToDisk, which read the field
        // directly rather than through getRealPath, work straight after construction.
        this.realPath       = AppUtils.resolvePath(path);
        // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes 1700000000 s.
        this.ctime          = System.currentTimeMillis() / 1000;
    }


    /**
     * Cuts realPath at its last slash to get the folder, e.g. a/b/c.gif gives a/b. realPath must
     * be set and contain a slash: with none, lastIndexOf gives -1 and substring throws. Returns
     * true if the folder already exists or mkdirs created it together with any missing parents.
     */
    public boolean createParentDirectory(){
        String d = this.realPath.substring(0, this.realPath.lastIndexOf("/"));
        File f = new File(d);
        return f.exists() || f.mkdirs();
    }
    /**
     * Returns false without writing when the folder cannot be made or a file already exists at
     * realPath, so an existing file is never overwritten; otherwise returns whatever
     * ViewUtil.writeBytes reports.
     */
    public boolean writeToDisk(byte[] data){
        boolean dirOK = this.createParentDirectory();
        if (dirOK){

            File file = new File(this.realPath);
            if (file.exists()){
                return false;
            }

            return ViewUtil.writeBytes(this.realPath, data);
        }
        return false;
    }

    /*************************************************************
     **************************** Getter *************************
     ************************************************************/
    public long getCtime() {
        return ctime;
    }

    /**
     * Goes through getRealPath, so calling it also fills realPath from path when realPath was
     * empty.
     */
    public boolean fileExisting() {
        return ViewUtil.exists(this.getRealPath());
    }

    public String getDurationString() {
        return durationString;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public DKFile getPreviewFile() {
        return previewFile;
    }

    public String getName() {
        return name;
    }

    /**
     * These progress and state values are in-memory only; nothing in this class changes them
     * except their setters.
     */
    private float downloadProgress;
    private float uploadProgress;
    private boolean playing;
    private boolean downloading;
    private boolean paused;
    public float getDownloadProgress() {
        return downloadProgress;
    }

    public float getUploadProgress() {
        return uploadProgress;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public String getType() {
        return type;
    }

    public String getPreviewData() {
        return previewData;
    }

    public String getExtension() {
        return extension;
    }

    public String getPath() {
        return path;
    }

    public String getQuality() {
        return quality;
    }

    public String getFileFrom() {
        return fileFrom;
    }

    public int getSort() {
        return sort;
    }

    /*************************************************************
     ***************************** SetT ***************************
     ************************************************************/
    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPreviewFile(DKFile previewFile) {
        this.previewFile = previewFile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDownloadProgress(float downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setUploadProgress(float uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPreviewData(String previewData) {
        this.previewData = previewData;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Does not clear realPath, so once realPath has been resolved, a later change of path is not
     * reflected by getRealPath.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setFileFrom(String fileFrom) {
        this.fileFrom = fileFrom;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Resolves path only when realPath is empty and path is not, then caches the result in
     * realPath. A value given to setRealPath is returned unchanged, even when it does not match
     * path.
     */
    public String getRealPath() {
        if (AppUtils.isEmpty(this.realPath) && !AppUtils.isEmpty(this.path)) {
            this.realPath = AppUtils.resolvePath(this.path);
        }
        return this.realPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getPreview() {
        return preview;
    }

    /**
     * Writes only preview; previewFile and previewData are separate fields set through their own
     * setters.
     */
    public void setPreview(String localPath) {
        this.preview = localPath;
    }
}
