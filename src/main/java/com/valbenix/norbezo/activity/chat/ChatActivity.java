/*
 * Hosts one chat screen. onCreate reads the static targetId and isGroup, builds a
 * MessageController presenter and starts its history load; the presenter calls back into
 * onMessagesLoaded and onMessageChanged, which point messageAdapter at presenter.messages and
 * refresh the RecyclerView. For a group it shows the cached group name, requests the group and
 * asks the server for members newer than the newest stored one; for a peer it shows the cached
 * user's nickname and requests the user. Media picked through PictureSelector comes back in
 * onActivityResult, where each item is copied into a DKFile location and sent as a DKMessage
 * through the presenter. onDestroy unregisters the offline-message listener and, when unread
 * remains, marks the conversation read locally and on the server.
 */
package com.valbenix.norbezo.activity.chat;

import base.util.ViewUtil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.i.a.callback.Action;
import d.i.a.error.ServerError;
import chat.service.ConversationManager;
import chat.service.DatabaseHelper;
import chat.service.GroupMemberCallback;
import chat.service.GroupManager;
import chat.service.HttpClient;
import chat.service.MarkReadCallback;
import chat.service.UserManager;
import app.chat.ui.AudioRecorder;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import app.chat.ui.AppUtils;
import app.chat.view.BackClickListener;
import app.chat.view.MemberSyncCallback;
import app.chat.view.ChatInputActions;
import app.chat.view.ChatRefreshListener;
import app.chat.view.ChatTouchListener;
import app.chat.view.GroupTitleListener;
import app.chat.view.MessageAdapter;
import app.chat.view.MessageController;
import app.chat.view.PeerTitleListener;
import app.chat.view.ProfileClickListener;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.base.NavigationBar;
import com.valbenix.norbezo.model.DKConversation;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKGroup;
import com.valbenix.norbezo.model.DKGroupMember;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.DKRefreshHeader;
import com.valbenix.norbezo.utils.ToastUtil;
import com.luck.picture.lib.entity.LocalMedia;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the presenter's ChatHost. targetId and isGroup are static and are read in onCreate, so
 * they are set before the activity starts, and one value is shared by every instance.
 */
public class ChatActivity extends BaseActivity implements MessageController.ChatHost {
    public RefreshLayout refreshLayout;
    public RecyclerView messageList;
    public InputBar inputBar;
    public MessageController presenter;
    public NavigationBar navigationBar;

    /**
     * Zero makes onCreate finish the activity straight away.
     */
    public static long targetId;

    public static boolean isGroup;
    /**
     * Filled in onCreate from the cached group name or user nickname and shown as the navigation
     * title.
     */
    public String targetName;

    /**
     * Called after a history page loads. The page is reported as inserted at positions 0 to
     * messages.size() - 1, so it must sit at the front of presenter.messages. Only the first load,
     * while lastMessageCount is still 0, jumps to the bottom; later pages keep the current scroll
     * position.
     */
    public void onMessagesLoaded(List<DKMessage> messages){
        // 结束刷新
        refreshLayout.finishRefresh();
        // A null page still stops the refresh spinner above but leaves the adapter untouched.
        if (messages == null) {
            return;
        }

        // 更新界面
        this.messageAdapter.messages = this.presenter.messages;
        // Example: with 20 messages shown and a page of 15 loaded, items 0–14 are new and the old
        // ones move to 15–34.
        this.messageAdapter.notifyItemRangeInserted(0, messages.size());
        if (lastMessageCount == 0) {
            scrollToBottom();
        }
        // Holds the total so that only the first load ever sees 0.
        lastMessageCount = this.presenter.messages.size();
    }

    /**
     * Redraws the whole list and scrolls down for any reported change; the error argument is not
     * read here.
     */
    public void onMessageChanged(DKMessage message, ServerError error) {
        // 更新界面
        this.messageAdapter.messages = this.presenter.messages;
        this.messageAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Posted to the UI thread because callers may not be on it. The target index, getItemCount() -
     * 1, is read when the runnable runs, not when it is posted.
     */
    public void scrollToBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatActivity.this.messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Message count after the last history load; 0 means nothing has been shown yet. onCreate
     * resets it.
     */
    public int lastMessageCount;

    /**
     * Both the album and camera request codes yield a LocalMedia list. Each item is sent as a
     * video, GIF or image message, chosen by its MIME type. A result code of 1001 finishes the
     * activity whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<LocalMedia> selectList = new ArrayList<>();

        if (resultCode == RESULT_OK) {
            // 图片选择结果回调（相册）
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                selectList = PictureSelector.obtainMultipleResult(data);
            }

            // 拍摄结果回调
            if (requestCode == PictureConfig.REQUEST_CAMERA) {
                selectList = PictureSelector.obtainMultipleResult(data);
            }

            // With RESULT_OK but any other request code the list stays empty and the method ends
            // here.
            if (selectList.isEmpty()) {
                return;
            }
            for (LocalMedia media : selectList) {
                // Starts from the real path and falls back to the picker's own path when it is
                // null.
                String path = media.getRealPath();
                if (path == null) {
                    path = media.getPath();
                }
                // On API 29 the Android Q path replaces the path picked above, and the flags below
                // (compressed, then cut) can replace it again, so the last matching rule wins.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    path = media.getAndroidQToPath();
                }

                if (media.isCompressed()) {
                    path = media.getCompressPath();
                }
                if (media.isCut()) {
                    path = media.getCutPath();
                }

                // Video branch: a frame becomes a JPEG preview, the source is copied to a new
                // file, and both are copied again into DKFile locations before the message is
                // sent.
                if (ToastUtil.isVideo(media.getMimeType())) {
                    if (path != null && !path.isEmpty()) {
                        // find frame
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(path);
                        Bitmap frame = retriever.getFrameAtTime();

                        //save frame as a image
                        String framePath = AppUtils.newVideoFilePath();
                        String videoPath = AppUtils.newVideoFilePath();
                        File file = new File(framePath);
                        if (file.exists()) {
                            file.delete();
                        }
                        // Set only after the frame is written and closed. If writing fails it
                        // stays empty, and the ViewUtil.exists check before sending decides what
                        // happens next.
                        String previewPath = "";
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();
                            previewPath = file.getAbsolutePath();
                        } catch (IOException ignored) {
                        }
                        {
                            // copy
                            File source = new File(path);
                            File target = new File(videoPath);
                            FileChannel in = null;
                            FileChannel out = null;
                            FileInputStream inStream = null;
                            FileOutputStream outStream = null;
                            try {
                                inStream = new FileInputStream(source);
                                outStream = new FileOutputStream(target);
                                in = inStream.getChannel();
                                out = outStream.getChannel();
                                in.transferTo(0, in.size(), out);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (inStream != null) {
                                        inStream.close();
                                    }
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (outStream != null) {
                                        outStream.close();
                                    }
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Width, height and byte size come from the picker's metadata, not from
                        // the copied file.
                        final int width = media.getWidth();
                        final int height = media.getHeight();
                        final long size = media.getSize();
                        // 视频不超过 16MB
                        if (size > 16777216L) {
                            ToastUtil.showToast("文件太大");
                        } else if (!ViewUtil.exists(videoPath)) {
                            ToastUtil.showToast(" video path is not existing");
                        } else {
                            // One timestamp id names both the mp4 and its jpeg preview, so the two
                            // DKFiles share a fileName and differ only in type and extension.
                            String fileName = AppUtils.generateTimestampId();
                            DKFile videoFile = new DKFile("video", "message", "high", fileName, "mp4");
                            videoFile.setWidth(width);
                            videoFile.setHeight(height);
                            videoFile.setSort(0);
                            ViewUtil.copyFile(videoPath, videoFile.getRealPath());
                            DKFile previewFile = new DKFile("image", "message", "high", fileName, "jpeg");
                            previewFile.setWidth(width);
                            previewFile.setHeight(height);
                            if (!ViewUtil.exists(previewPath)) {
                                ToastUtil.showToast("filePreview path is not existing");
                            } else {
                                ViewUtil.copyFile(previewPath, previewFile.getRealPath());
                                videoFile.setPreviewFile(previewFile);
                                // Uses the presenter's targetId and isGroup, which match the
                                // static values it was built from in onCreate. The new message
                                // goes out through presenter.sendMessage.
                                DKMessage message = new DKMessage(this.presenter.targetId, UserManager.getInstance().getUserId(), 2, 10);
                                message.setIsGroup(this.presenter.isGroup ? 1 : 0);
                                message.setFile(videoFile);
                                this.presenter.sendMessage(message);
                            }
                        }
                    }
                }

                // Image branch. GIFs keep the gif extension; other images are stored as jpeg. Both
                // build a DKMessage with the same numeric arguments.
                if (ToastUtil.isImage(media.getMimeType())) {
                    if (ToastUtil.isGif(media.getMimeType())) {
                        int width = media.getWidth();
                        int height = media.getHeight();
                        if (!ViewUtil.exists(path)) {
                            ToastUtil.showToast("path is not existing");
                        } else {
                            String fileName = AppUtils.generateTimestampId();
                            DKFile gifFile = new DKFile("image", "message", "high", fileName, "gif");
                            gifFile.setWidth(width);
                            gifFile.setHeight(height);
                            gifFile.setSort(0);
                            ViewUtil.copyFile(path, gifFile.getRealPath());
                            DKMessage message = new DKMessage(this.presenter.targetId, UserManager.getInstance().getUserId(), 2, 6);
                            message.setIsGroup(this.presenter.isGroup ? 1 : 0);
                            message.setFile(gifFile);
                            this.presenter.sendMessage(message);
                        }
                    } else {

                        int width = media.getWidth();
                        int height = media.getHeight();
                        if (!ViewUtil.exists(path)) {
                            ToastUtil.showToast("path is not existing");
                        } else {
                            String fileName = AppUtils.generateTimestampId();
                            DKFile imageFile = new DKFile("image", "message", "high", fileName, "jpeg");
                            imageFile.setWidth(width);
                            imageFile.setHeight(height);
                            imageFile.setSort(0);
                            // Creates the target's parent folder before copying. The GIF and video
                            // branches do not make this call.
                            imageFile.createParentDirectory();
                            ViewUtil.copyFile(path, imageFile.getRealPath());
                            DKMessage message = new DKMessage(this.presenter.targetId, UserManager.getInstance().getUserId(), 2, 6);
                            message.setIsGroup(this.presenter.isGroup ? 1 : 0);
                            message.setFile(imageFile);
                            this.presenter.sendMessage(message);
                        }
                    }
                }

            }
        }

        // Checked outside the RESULT_OK branch, so any request returning 1001 closes the chat.
        if (resultCode == 1001) {
            finish();
        }
    }

    /**
     * Views and listeners are wired first, then the method returns early when targetId is 0. The
     * presenter, title lookup, adapter and history load are set up only for a nonzero target.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_light);
        ConstraintLayout mainLayout = findViewById(R.id.container);

        this.refreshLayout = findViewById(R.id.refreshLayout);
        // The cast requires the layout's refresh header to be a DKRefreshHeader.
        DKRefreshHeader refreshHeader = (DKRefreshHeader) this.refreshLayout.getRefreshHeader();

        this.messageList = this.findViewById(R.id.messageList);
        this.inputBar = this.findViewById(R.id.inputBar);
        this.recordView = this.findViewById(R.id.recordView);
        this.navigationBar = this.findViewById(R.id.navigationBar2);

        // Hides the left text and the badge. The right text is emptied but kept visible while it
        // carries the profile click listener.
        this.navigationBar.leftText.setVisibility(View.INVISIBLE);
        this.navigationBar.badgeText.setVisibility(View.INVISIBLE);

        this.navigationBar.rightText.setText("");
        this.navigationBar.rightText.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.messageList.setLayoutManager(layoutManager);

        {
            // title stuff
            if (this.targetName != null) {
                this.navigationBar.setTitle(this.targetName);
            }
            this.navigationBar.backClickListener = new BackClickListener(this);
            this.navigationBar.rightClickListener = new ProfileClickListener(this);
        }
        // These listeners are registered before the targetId check, so they are attached even when
        // the activity finishes at once.
        this.messageList.addOnItemTouchListener(new ChatTouchListener(this));
        this.refreshLayout.setOnRefreshListener(new ChatRefreshListener(this));

        // A targetId of 0 finishes before the presenter is created, which is why onDestroy
        // tolerates a null presenter.
        if (ChatActivity.targetId == 0) {
            this.finish();
            return;
        }

        this.presenter = new MessageController(ChatActivity.targetId, this.isGroup, this);

        // load target info, e.g name
        if (this.isGroup) {
            // The cached group, when present, gives an immediate title; fetchGroup then requests
            // the group and passes the result to GroupTitleListener.
            DKGroup group = GroupManager.getInstance().getGroup(ChatActivity.targetId);
            if (group != null) {
                this.targetName = group.getName();
                this.navigationBar.setTitle(this.targetName);
            }
            GroupManager.getInstance().fetchGroup(ChatActivity.targetId, true, new GroupTitleListener(this));
            // 按本地最新的成员更新时间拉取群成员
            GroupManager groupManager = GroupManager.getInstance();
            JSONObject params = new JSONObject();
            params.put("gid", ChatActivity.targetId);
            // Only the newest stored member for this gid is read (utime descending, limit 1). Its
            // utime, or 0 when none is stored, is sent as the utime parameter; for example, a
            // newest stored utime of 1700 sends utime=1700 and an empty table sends utime=0.
            DKGroupMember member = DatabaseHelper.getInstance()
                    .findOne(DKGroupMember.class,
                    String.format("where gid = %d order by utime desc limit 1", ChatActivity.targetId));
            Long utime = member != null ? member.getUtime() : 0L;
            params.put("utime", utime);
            HttpClient.request("/group/members/gets/v2", params, false, new GroupMemberCallback(groupManager, new MemberSyncCallback(this)));
        } else {
            // For a peer, the cached user's nickname from fetchInfo() titles the bar; fetchUser
            // then reports to PeerTitleListener.
            DKUser user = UserManager.getInstance().getUser(ChatActivity.targetId);
            if (user != null) {
                this.targetName = user.fetchInfo().getNickName();
                this.navigationBar.setTitle(this.targetName);
            }
            UserManager.getInstance().fetchUser(ChatActivity.targetId, true, new PeerTitleListener(this));
        }

        this.voiceRecorder = AudioRecorder.instance;

        // The listener builds a new adapter and attaches it to messageList on the UI thread, as the
        // event comes from a request thread. onDestroy unregisters it.
        this.offlineListener = new EventBus.EventListener() {
            @Override
            public void onEvent(Event event) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity.this.messageAdapter = new MessageAdapter();
                        ChatActivity.this.messageAdapter.messages = presenter.messages;
                        ChatActivity.this.messageList.setAdapter(ChatActivity.this.messageAdapter);
                        ChatActivity.this.messageAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // Registered under the event name DKReceivedOffLineMessages; onDestroy removes it from the
        // list stored under that same key.
        EventBus.getInstance().register("DKReceivedOffLineMessages", this.offlineListener);

        // The adapter gets the presenter's current list here, but presenter.messages is replaced
        // just below. onMessagesLoaded and onMessageChanged reassign messageAdapter.messages to
        // the current list before notifying.
        this.messageAdapter = new MessageAdapter();
        this.messageAdapter.messages = this.presenter.messages;
        this.messageList.setAdapter(this.messageAdapter);
        this.inputBar.listener = new ChatInputActions(this);
        this.lastMessageCount = 0;

        // Reset before loadHistory so that it begins with no messages and no lastMessage.
        // CopyOnWriteArrayList gives each iteration a snapshot, so iterating does not throw if the
        // list changes meanwhile.
        this.presenter.messages = new CopyOnWriteArrayList<>();
        this.presenter.lastMessage = null;
        this.presenter.loadHistory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.offlineListener != null) {
            EventBus.getInstance().listeners.get("DKReceivedOffLineMessages").remove(this.offlineListener);
        }
        // The presenter is null when onCreate finished early because targetId was 0; the
        // conversation is null when none was stored yet as the chat opened.
        if (this.presenter == null || this.presenter.conversation == null) {
            return;
        }

        ConversationManager conversationManager = ConversationManager.getInstance();
        DKConversation conversation = this.presenter.conversation;
        Action action = new Action() {
            @Override
            public void onDone() {
                // 让会话列表刷新一下
                EventBus.getInstance().dispatchByName("DKNeedRefreshConversationKey");
            }
        };
        // 标记会话已读
        if (conversation.getTid() <= 0L || DatabaseHelper.getInstance().findConversation(conversation.getTid(), conversation.getType()).getUnread() != 0L) {
            // Runs when tid is 0 or less, or when the stored conversation for this tid and type
            // has a nonzero unread count. For example, tid 5 with unread 3 is cleared, while tid 5
            // with unread 0 is skipped. The local row for this user as fid is zeroed first, then
            // conversation/setRead informs the server, and MarkReadCallback runs the action that
            // refreshes the list.
            DatabaseHelper.getInstance().executeUpdate(String.format("update DKConversation set unread = 0 where tid = %d and fid = %d and type = %d",
                    conversation.getTid(), UserManager.getInstance().getUserId(), conversation.getType()));
            JSONObject params = new JSONObject();
            params.put("tid", conversation.getTid());
            params.put("type", conversation.getType());
            HttpClient.request("conversation/setRead", params, false, new MarkReadCallback(conversationManager, action));
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Replaced by a new instance whenever offline messages arrive.
     */
    public MessageAdapter messageAdapter;
    public EventBus.EventListener offlineListener;

    public AudioRecorder voiceRecorder;
    public InputRecordView recordView;
}
