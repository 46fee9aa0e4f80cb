package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

/**
 * Sends action 2 for the camera button to the listener, with no permission check here.
 */
public class ExtraButtonClickListener implements View.OnClickListener {

    public final InputBar inputBar;


    public ExtraButtonClickListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onClick(View v) {
        ((ChatInputActions) this.inputBar.listener).onMoreAction(this.inputBar.self, this.inputBar.cameraButton, 2);
    }
}
