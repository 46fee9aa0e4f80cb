package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

import chat.service.ActivityNavigator;

/**
 * Opens the album picker only once permission 4 is held; otherwise the tap is dropped.
 */
public class AlbumButtonListener implements View.OnClickListener {

    public final InputBar inputBar;


    public AlbumButtonListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onClick(View v) {
        // If permission 4 is missing the tap does nothing and no prompt is shown here.
        boolean storage = ActivityNavigator.getInstance().checkPermissions(4);
        if (!storage) {
            return;
        }
        ((ChatInputActions) this.inputBar.listener).onMoreAction(this.inputBar.self, this.inputBar.captureButton, 0);
    }
}
