/*
 * Handles a tap on one game item button. While picks remain, it flips the button, and a first tap
 * on that button uses one of three picks, records the button and opens its user's profile. Once
 * three picks are used, taps only flip buttons and show a status message.
 */
package app.contact.game;

import android.view.View;

import com.valbenix.norbezo.activity.common.UserInfoActivity;
import com.valbenix.norbezo.activity.contact.RandChatActivity;
import com.valbenix.norbezo.activity.root.GameItemButton;

import chat.service.ActivityNavigator;

public class GameButtonClickListener implements View.OnClickListener {

    public final RandChatActivity activity;
    public final GameItemButton button;

    public GameButtonClickListener(RandChatActivity activity, GameItemButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // A pickCount of 3 or more means no picks remain: already selected buttons flip with
        // animation and the others flip without it.
        if (activity.pickCount >= 3) {
            if (!activity.selectedButtons.contains(button)) {
                button.setStateAnimated(0, false);
            } else {
                button.setStateAnimated(0, true);
            }
            activity.statusText.setText("你已经没机会了");
            return;
        }
        button.setStateAnimated(0, true);
        if (activity.selectedButtons.contains(button)) {
            return;
        }
        int count = ++activity.pickCount;
        activity.statusText.setText(String.format("剩余次数 %d次", 3 - count));
        activity.selectedButtons.add(button);
        UserInfoActivity.userIdx = button.userInfo.getIdx();
        ActivityNavigator.getInstance().startActivity(UserInfoActivity.class, 0, null, false);
    }
}
