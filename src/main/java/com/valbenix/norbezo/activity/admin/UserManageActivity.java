/*
 * Binds the search box, avatar, nickname and two action buttons, then closes at once unless the
 * current user is an admin. One click handler serves all three buttons by comparing the clicked
 * view: a search fills targetUser and its display, and forbid or unforbid posts that user's idx to
 * user/forbid, showing the server's message either way.
 */
package com.valbenix.norbezo.activity.admin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.AppUtils;
import app.chat.ui.FileImageLoader;
import chat.service.HttpClient;
import chat.service.RelationManager;
import chat.service.ResultForwardCallback;
import chat.service.UserManager;
import d.i.a.callback.ResultCallback;
import d.i.a.callback.UserCallback;

/**
 * Admin-only user management: finds a user by ID or phone number, then forbids (bans) the account
 * or lets it in again. The server keeps the forbid state and checks that the caller is an admin.
 */
public class UserManageActivity extends BaseActivity implements View.OnClickListener {
    public EditText keywordEdit;
    public Button searchButton;
    public ImageView avatarView;
    public TextView nicknameText;
    public Button forbidButton;
    public Button unforbidButton;
    /**
     * Set only by a successful search; the forbid and unforbid buttons refuse to act while it is
     * null.
     */
    public DKUser targetUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manage);
        navigationBar = findViewById(R.id.navigation_bar);
        keywordEdit = findViewById(R.id.keyword_edit);
        searchButton = findViewById(R.id.search_button);
        avatarView = findViewById(R.id.avatar);
        nicknameText = findViewById(R.id.nick_name);
        forbidButton = findViewById(R.id.forbid_button);
        unforbidButton = findViewById(R.id.unforbid_button);
        navigationBar.setTitle("用户管理");

        DKUser me = UserManager.getInstance().getCurrentUser();
        // A null current user counts as not being an admin, so a logged-out visit also closes the
        // screen.
        if (me == null || !me.isAdmin()) {
            ToastUtil.showToast("仅管理员可用");
            finish();
            // Without this return the listeners below would still be attached to a finishing
            // activity.
            return;
        }
        searchButton.setOnClickListener(this);
        forbidButton.setOnClickListener(this);
        unforbidButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == searchButton) {
            // The text is trimmed first, so surrounding spaces never reach the search.
            String keyword = keywordEdit.getText().toString().trim();
            if (AppUtils.isEmpty(keyword)) {
                ToastUtil.showToast("输入用户ID或手机号");
                return;
            }
            RelationManager.getInstance().fetchUserSearchResult(keyword, new UserCallback() {
                @Override
                public void onComplete(DKUser user, int code, String msg) {
                    // A failed or empty search only shows the message and keeps any earlier
                    // targetUser, so the action buttons still apply to the last user found.
                    if (code != 0 || user == null) {
                        ToastUtil.showToast(msg);
                        return;
                    }
                    targetUser = user;
                    FileImageLoader.loadAvatar(user, avatarView);
                    // A user without info shows an empty nickname before the ID.
                    String nickName = user.getInfo() == null ? "" : user.getInfo().getNickName();
                    nicknameText.setText(nickName + " (ID " + user.getSid() + ")");
                }
            });
        }
        // This is not an else branch, but the views differ, so at most one block runs per click.
        if (view == forbidButton || view == unforbidButton) {
            if (targetUser == null) {
                ToastUtil.showToast("请先查找用户");
                return;
            }
            JSONObject params = new JSONObject();
            // The request sends the user's idx, not the sid shown on screen.
            params.put("uid", targetUser.getIdx());
            // 1 forbids the account, 0 lifts it.
            params.put("forbid", view == forbidButton ? 1 : 0);
            HttpClient.request("user/forbid", params, true, new ResultForwardCallback(UserManager.getInstance(), new ResultCallback() {
                @Override
                public void onComplete(int code, String msg) {
                    // The toast shows the message for success and failure alike.
                    ToastUtil.showToast(msg);
                }
            }));
        }
    }
}
