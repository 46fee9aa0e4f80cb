/*
 * Posted to the main handler after a failed upload. It reports the callback's message and error to
 * the chat activity that hosts the callback's controller.
 */
package app.chat.view;

import com.valbenix.norbezo.activity.chat.ChatActivity;

import d.i.a.error.ServerError;

public class SendFailureRunnable implements Runnable {

    public final UploadCallback callback;
    public final ServerError error;

    public SendFailureRunnable(UploadCallback callback, ServerError error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        ((ChatActivity) callback.controller.host).onMessageChanged(callback.message, error);
    }
}
