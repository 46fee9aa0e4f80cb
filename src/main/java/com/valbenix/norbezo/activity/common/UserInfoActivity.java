/*
 * Shows another user's profile, picking whose from static fields that the caller sets: a non-zero
 * userIdx replaces targetUserId and is reset to 0 on each create. The cached DKUser from
 * UserManager is drawn at once if there is one. fetchUser is then always asked to refresh it
 * through a UserInfoLoadCallback bound to this activity. Every tap goes through the single
 * onClick. It either sets another screen's static fields and starts that screen, or posts a
 * relation request carrying uid. Block, unblock and remark replies come back through
 * actionCallback.
 */
package com.valbenix.norbezo.activity.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.gift.GiftSendActivity;
import com.valbenix.norbezo.activity.subject.SubjectForUserActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRelation;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.model.DKUserInfo;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.AppUtils;
import app.chat.ui.FileImageLoader;
import app.chat.ui.MessageDialog;
import app.user.action.AddFriendCallback;
import app.user.action.UserActionDialogListener;
import app.user.action.UserInfoLoadCallback;
import chat.service.ActivityNavigator;
import chat.service.BlockCallback;
import chat.service.DatabaseHelper;
import chat.service.HttpClient;
import chat.service.RelationManager;
import chat.service.RemarkCallback;
import chat.service.RelationAddCallback;
import chat.service.UnblockCallback;
import chat.service.UserManager;
import d.i.a.callback.ResultCallback;

/**
 * Another user's profile: chat, gift, posts, detail page, add/delete friend, block, remark, report.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so it keeps its value after this screen closes. UserInfoDetailActivity and
     * actionCallback read it directly.
     */
    public static long targetUserId;    //要显示的用户
    public static long userIdx;         //随机匹配选中的用户, 非0时替代targetUserId

    /**
     * Null when UserManager had no cached entry at create time. onClick checks this before reading
     * isBlack.
     */
    public DKUser user;
    public ImageView avatarImage;
    public TextView nicknameText;
    public TextView sidText;
    public TextView titlesText;
    public TextView signatureText;
    public TextView blockText;
    public Button addButton;

    //拉黑, 取消拉黑, 备注的结果: 提示, 成功时重新加载资料
    public final ResultCallback actionCallback = new ResultCallback() {
        @Override
        public void onComplete(int code, String msg) {
            ToastUtil.showToast(msg);
            // Only code 0 triggers the reload; any other code just shows the message. The reload
            // uses the static targetUserId as it is at reply time.
            if (code == 0)
                UserManager.getInstance().fetchUser(targetUserId, true, new UserInfoLoadCallback(UserInfoActivity.this));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Example: userIdx 42 and targetUserId 7 give targetUserId 42 and userIdx 0. A later open
        // that leaves userIdx unset then shows user 42 again.
        if (userIdx != 0) {
            targetUserId = userIdx;
            userIdx = 0;
        }
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle("详细资料");
        navigationBar.setRightStyleText("更多");
        // The right button opens a two-item choice dialog whose selection is handled by
        // UserActionDialogListener.
        navigationBar.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.showChoiceDialog("更多", "", new String[]{"删除好友", "用户协议"}, new UserActionDialogListener(UserInfoActivity.this));
            }
        };
        avatarImage = findViewById(R.id.user_avatar);
        nicknameText = findViewById(R.id.user_nickname);
        sidText = findViewById(R.id.user_sid);
        titlesText = findViewById(R.id.user_titles);
        signatureText = findViewById(R.id.user_signature);
        blockText = findViewById(R.id.block_row);
        addButton = findViewById(R.id.add_friend_button);
        // Every one of these views shares this activity's onClick, which tells them apart by view
        // id.
        addButton.setOnClickListener(this);
        blockText.setOnClickListener(this);
        findViewById(R.id.chat_button).setOnClickListener(this);
        findViewById(R.id.gift_button).setOnClickListener(this);
        findViewById(R.id.detail_row).setOnClickListener(this);
        findViewById(R.id.subject_row).setOnClickListener(this);
        findViewById(R.id.remark_row).setOnClickListener(this);
        findViewById(R.id.report_row).setOnClickListener(this);

        //先显示本地资料, 再从服务器刷新
        user = UserManager.getInstance().getUser(targetUserId);
        // refreshUserInfo dereferences user, so it is called only when a cached entry exists.
        if (user != null)
            refreshUserInfo();
        // Runs whether or not a cached copy was shown, so the profile is always fetched again.
        UserManager.getInstance().fetchUser(targetUserId, true, new UserInfoLoadCallback(this));
    }

    /**
     * Re-renders every view from user; callers may be off the UI thread.
     */
    public void refreshUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // fetchInfo may return null. Nickname, signature and avatar then keep their
                // previous contents, while the id, titles and block row still update.
                DKUserInfo info = user.fetchInfo();
                if (info != null) {
                    nicknameText.setText(info.getNickName());
                    // An empty signature, as judged by AppUtils.isEmpty, is replaced by a fixed
                    // placeholder text.
                    signatureText.setText(AppUtils.isEmpty(info.getSignature()) ? "这个人很懒,什么都没留下" : info.getSignature());
                    FileImageLoader.loadImageFromPath(avatarImage, info.getAvatar(), FileImageLoader.defaultAvatar);
                }
                sidText.setText("ID: " + user.getSid());
                titlesText.setText(AppUtils.getUserScoreTitle(user) + "  " + AppUtils.getUserCharmTitle(user));
                blockText.setText(user.isBlack() ? "取消拉黑" : "加入黑名单");
                // Friend means some stored relation has tid equal to targetUserId. The loop scans
                // every relation without stopping early.
                boolean friend = false;
                for (DKRelation relation : DatabaseHelper.getInstance().findRelations()) {
                    if (relation.getTid() == targetUserId)
                        friend = true;
                }
                // The add button is hidden for friends and on one's own profile. Example: viewing
                // user 5 while logged in as 5 gives GONE even with no relation.
                addButton.setVisibility(friend || targetUserId == UserManager.getInstance().getUserId() ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Built on every click, but only the relation requests send it.
        int id = v.getId();
        JSONObject params = new JSONObject();
        params.put("uid", targetUserId);
        if (id == R.id.add_friend_button) {
            HttpClient.request("relation/add", params, true, new RelationAddCallback(UserManager.getInstance(), new AddFriendCallback(this)));
        } else if (id == R.id.chat_button) {
            // Each destination is set up through its static fields before startActivity, because
            // the extras argument is null.
            ChatActivity.targetId = targetUserId;
            ChatActivity.isGroup = false;
            ActivityNavigator.getInstance().startActivity(ChatActivity.class, 0, null, false);
        } else if (id == R.id.gift_button) {
            GiftSendActivity.receiverId = targetUserId;
            GiftSendActivity.groupId = 0;
            ActivityNavigator.getInstance().startActivity(GiftSendActivity.class, 0, null, false);
        } else if (id == R.id.detail_row) {
            // Passes no id; the detail screen reads UserInfoActivity.targetUserId itself.
            ActivityNavigator.getInstance().startActivity(UserInfoDetailActivity.class, 0, null, false);
        } else if (id == R.id.subject_row) {
            SubjectForUserActivity.targetUserId = targetUserId;
            SubjectForUserActivity.listType = 0;
            ActivityNavigator.getInstance().startActivity(SubjectForUserActivity.class, 0, null, false);
        } else if (id == R.id.report_row) {
            ReportActivity.targetId = targetUserId;
            ReportActivity.reportType = 1;
            ActivityNavigator.getInstance().startActivity(ReportActivity.class, 0, null, false);
        } else if (id == R.id.block_row) {
            // A null user counts as not blocked, so the block request is sent.
            if (user != null && user.isBlack())
                HttpClient.request("relation/unblock", params, true, new UnblockCallback(UserManager.getInstance(), actionCallback));
            else
                HttpClient.request("relation/block", params, true, new BlockCallback(UserManager.getInstance(), actionCallback));
        } else if (id == R.id.remark_row) {
            MessageDialog.showDialog("设置备注", "", 1, new MessageDialog.OnDialogButtonListener() {
                @Override
                public void onButtonClick(MessageDialog dialog, int which) {
                    // Only the positive button sends. Text from input field 0 is added to the same
                    // params object, which already holds uid.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        params.put("remark", dialog.getInputText(0));
                        HttpClient.request("relation/remark", params, true, new RemarkCallback(RelationManager.getInstance(), actionCallback));
                    }
                }
            });
        }
    }
}
