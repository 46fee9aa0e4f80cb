/*
 * Opens the chat target's info screen when tapped: the user info screen for one-to-one chats, or
 * the group info screen for group chats. Both screens take their target id through a static field
 * set just before the start.
 */
package app.chat.view;

import android.content.Intent;
import android.view.View;

import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.activity.common.GroupInfoActivity;
import com.valbenix.norbezo.activity.common.UserInfoActivity;

import chat.service.ActivityNavigator;

public class ProfileClickListener implements View.OnClickListener {
    public final ChatActivity activity;

    public ProfileClickListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    @Override
    public void onClick(View v) {
        if (!ChatActivity.isGroup) {
            Intent intent = new Intent(activity, UserInfoActivity.class);
            UserInfoActivity.targetUserId = ChatActivity.targetId;
            activity.startActivity(intent);
        } else {
            GroupInfoActivity.groupId = ChatActivity.targetId;
            // The group screen is started for a result through ActivityNavigator, while the user
            // screen is started directly with an Intent.
            ActivityNavigator.getInstance().startActivityForResult(GroupInfoActivity.class, 0, null, false, null);
        }
    }
}
