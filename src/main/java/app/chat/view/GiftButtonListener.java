package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

/**
 * Sends action 2, gift sending, to the listener, with no permission check here.
 */
public class GiftButtonListener implements View.OnClickListener {

    public final InputBar inputBar;


    public GiftButtonListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onClick(View v) {
        ((ChatInputActions) this.inputBar.listener).onMoreAction(this.inputBar.self, this.inputBar.giftButton, 2);
    }
}
