/*
 * Receives the result of preparing a file message's file and then either sends the message or
 * marks it failed.
 */
package app.chat.view;

import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKMessage;

import d.i.a.callback.FileCallback;
import d.i.a.error.ServerError;
import app.chat.ui.MainHandler;
import chat.service.ChatSocketManager;

import com.alibaba.fastjson.JSON;

public class UploadCallback implements FileCallback {
    public final DKMessage message;
    public final MessageController controller;

    public UploadCallback(MessageController controller, DKMessage message) {
        this.controller = controller;
        this.message = message;
    }

    @Override
    public void onComplete(DKFile file, int code, String msg) {
        // A positive code marks the message failed and reports it through the main handler; the
        // message is not sent.
        if (code > 0) {
            final ServerError e = new ServerError(code, msg);
            this.message.setSendStatus(DKMessage.SendStatus.SendFailed);
            MainHandler.instance.handler.post(new SendFailureRunnable(this, e));
            return;
        }
        // On success the returned file is serialized as JSON into content, the same form that
        // addMessage and loadHistory later decode.
        this.message.setContent(JSON.toJSONString(file));
        ChatSocketManager.getInstance().sendAsync(this.message);
    }
}
