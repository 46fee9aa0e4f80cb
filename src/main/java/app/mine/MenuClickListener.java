/*
 * Sends taps on the profile menu to their screens by comparing the tapped view with each of the
 * fragment's item views by identity. The checks are separate ifs rather than an else chain, and a
 * view that matches none of them does nothing.
 */
package app.mine;

import android.content.Intent;
import android.view.View;

import com.valbenix.norbezo.activity.gift.GiftLogActivity;
import com.valbenix.norbezo.activity.mine.EditUserInfoActivity;
import com.valbenix.norbezo.activity.mine.InviteUserActivity;
import com.valbenix.norbezo.activity.mine.UserRankActivity;
import com.valbenix.norbezo.activity.property.RechargeActivity;
import com.valbenix.norbezo.activity.property.ScoreGetActivity;
import com.valbenix.norbezo.activity.subject.SubjectForUserActivity;

import chat.service.ActivityNavigator;
import chat.service.UserManager;

public final class MenuClickListener implements View.OnClickListener {
    public final MineFragment fragment;

    public MenuClickListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (view == fragment.editInfoItem) {
            // Started for result with the fragment passed in, so the fragment can receive the edit
            // screen's result.
            ActivityNavigator.getInstance().startActivityForResult(EditUserInfoActivity.class, 0, null, false, fragment);
        }
        if (view == fragment.scoreGetItem) {
            ActivityNavigator.getInstance().startActivity(ScoreGetActivity.class, 0,  null, false);
        }
        if (view == fragment.rechargeItem) {
            ActivityNavigator.getInstance().startActivity(RechargeActivity.class, 0,  null, false);
        }
        if (view == fragment.rankItem) {
            ActivityNavigator.getInstance().startActivity(UserRankActivity.class, 0,  null, false);
        }
        if (view == fragment.mySubjectsItem) {
            // These static fields are set before the start call, so list type 1 and this user's id
            // are already in place when the subject list screen opens; no extras are passed.
            SubjectForUserActivity.listType = 1;
            SubjectForUserActivity.targetUserId = UserManager.getInstance().getUserId();
            ActivityNavigator.getInstance().startActivity(SubjectForUserActivity.class, 0,  null, false);
        }
        if (view == fragment.giftLogItem) {
            ActivityNavigator.getInstance().startActivity(GiftLogActivity.class, 0,  null, false);
        }
        if (view == fragment.inviteItem) {
            ActivityNavigator.getInstance().startActivity(InviteUserActivity.class, 0,  null, false);
        }
        if (view == fragment.shareItem) {
            // Sharing builds a plain-text SEND intent that carries the promo text and wraps it in
            // the system chooser, started from the fragment, so the user picks the app to share
            // with.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "倾遇 APP \n已有倾遇2564人找到另一半,邂逅到了他(她)的神秘人,200000+人在线随机匹配聊天\n" +
                    "https://app.example");
            fragment.startActivity(Intent.createChooser(intent, "倾遇APP分享"));
        }
    }
}
