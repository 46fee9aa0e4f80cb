package app.contact.game;

import com.valbenix.norbezo.activity.contact.RandChatActivity;
import com.valbenix.norbezo.activity.root.GameItemButton;

import java.util.Collections;
import java.util.TimerTask;

/**
 * Runs once per timer tick. Ticks with countdownTick 0 to 5 show 5 down to 0 seconds, and at 5 the
 * board is revealed.
 */
public class CountdownTask extends TimerTask {

    public final RandChatActivity activity;

    public CountdownTask(RandChatActivity activity) {
        this.activity = activity;
    }

    @Override // java.util.TimerTask

    public void run() {
        // The UI work is posted to the UI thread, and the counter is bumped there too, after it is
        // read, so each tick sees its own value.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.statusText.setText(String.format("倒计时%d s", 5 - activity.countdownTick));
                if (activity.countdownTick == 5) {
                    // Cancelling and nulling the timer stops further ticks once the countdown
                    // reaches zero.
                    activity.matchTimer.cancel();
                    activity.matchTimer = null;
                    Collections.shuffle(activity.userList);
                    for (GameItemButton button : activity.itemButtons) {
                        button.setStateAnimated(1, true);
                    }
                    // pickCount counts picks already used, so 3 minus it is the number of picks
                    // left.
                    activity.statusText.setText(String.format("剩余次数 %d次", 3 - activity.pickCount));
                    for (GameItemButton button : activity.itemButtons) {
                        button.setOnClickListener(new GameButtonClickListener(activity, button));
                    }
                }
                activity.countdownTick++;
            }
        });
    }
}
