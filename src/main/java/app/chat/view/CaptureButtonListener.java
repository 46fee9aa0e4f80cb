/*
 * Handles a tap on the input bar's capture button by asking the shared ActivityNavigator whether
 * permission 1 is held, and only then forwarding the tap to the bar's ChatInputActions listener as
 * more-action 1 with the capture button as its view.
 */
package app.chat.view;

import android.view.View;

import com.valbenix.norbezo.activity.chat.InputBar;

import chat.service.ActivityNavigator;

/**
 * Opens the camera only once permission 1 is held; otherwise the tap does nothing.
 */
public class CaptureButtonListener implements View.OnClickListener {

    public final InputBar inputBar;


    public CaptureButtonListener(InputBar inputBar) {
        this.inputBar = inputBar;
    }

    @Override
    public void onClick(View v) {
        // A false result drops the tap silently, with no retry or message.
        boolean audio = ActivityNavigator.getInstance().checkPermissions(1);
        if (!audio) {
            return;
        }
        ((ChatInputActions) this.inputBar.listener).onMoreAction(this.inputBar.self, this.inputBar.captureButton, 1);
    }
}
