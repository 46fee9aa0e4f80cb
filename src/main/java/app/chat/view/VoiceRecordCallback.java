/*
 * Handles the audio recorder's results. A finished recording becomes a voice message sent through
 * the presenter, and volume updates drive the record overlay's meter.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKMessage;

import app.chat.ui.AudioRecorder;
import chat.service.UserManager;

public class VoiceRecordCallback implements AudioRecorder.AudioRecordCallback {
    public final ChatInputActions actions;

    public VoiceRecordCallback(ChatInputActions chatInputActions) {
        actions = chatInputActions;
    }

    @Override
    public void onRecordFinished(Boolean success, DKFile result) {
        if (success) {
            ChatActivity activity = actions.activity;
            // Sends only once recording has stopped; a callback arriving while the input bar still
            // marks the press as cancelling is dropped.
            if (!activity.inputBar.isCancelling) {
                MessageController presenter = activity.presenter;
                // The message is addressed to the presenter's current target from the current
                // user, with the recorded file attached. The group flag copies presenter.isGroup.
                DKMessage message = new DKMessage(presenter.targetId, UserManager.getInstance().getUserId(), 2, 7);
                message.setIsGroup(presenter.isGroup ? 1 : 0);
                message.setFile(result);
                presenter.sendMessage(message);
            }
        }
    }

    @Override
    public void onVolumeChanged(double db) {
        // The decibel value is cut to an int for the meter; for example, 42.9 shows as 42.
        actions.activity.recordView.volumeView.setVolume((int) db);
    }
}
