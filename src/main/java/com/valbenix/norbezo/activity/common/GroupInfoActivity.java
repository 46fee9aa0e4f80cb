/*
 * Binds the group views, draws the locally stored group right away through loadGroupInfo, then
 * asks GroupManager to fetch the group, handing it a GroupInfoCallback bound to this screen.
 */
package com.valbenix.norbezo.activity.common;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKGroup;

import app.chat.ui.FileImageLoader;
import app.user.action.GroupInfoCallback;
import chat.service.GroupManager;

/**
 * Group profile of the group chat that opened it (static groupId): shows the cached group at once,
 * then again after the server fetch.
 */
public class GroupInfoActivity extends BaseActivity {
    /**
     * Set by the caller before the screen starts; both the cache lookup and the fetch use it.
     */
    public static long groupId;

    public ImageView avatarImage;
    public TextView nameText;
    public TextView sidText;
    public TextView countText;
    public TextView introText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setTitle("群资料");
        avatarImage = findViewById(R.id.group_avatar);
        nameText = findViewById(R.id.group_name);
        sidText = findViewById(R.id.group_sid);
        countText = findViewById(R.id.group_member_count);
        introText = findViewById(R.id.group_intro);
        loadGroupInfo();
        // The cached render comes first, so a known group appears without waiting on the network.
        GroupManager.getInstance().fetchGroup(groupId, true, new GroupInfoCallback(this));
    }

    /**
     * Re-renders from the locally stored group; may be called off the UI thread.
     */
    public void loadGroupInfo() {
        DKGroup group = GroupManager.getInstance().getGroup(groupId);
        // With no cached group the fields keep their layout defaults until a later call finds one.
        if (group == null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The group is read outside the Runnable and captured, so the screen shows the
                // group as it was at lookup time.
                nameText.setText(group.getName());
                sidText.setText("群号: " + group.getSid());
                countText.setText("群成员 " + group.getNum() + "/" + group.getMax_num());
                introText.setText(group.getInfo());
                // A null avatar path leaves the current image untouched.
                if (group.getAvatar() != null)
                    FileImageLoader.loadImageFromPath(avatarImage, group.getAvatar(), null);
            }
        });
    }
}
