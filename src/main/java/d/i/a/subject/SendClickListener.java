/*
 * Builds one DKSubject from the compose screen's state, uploads its files, and then sends it. The
 * files are the picked images and, when present, the voice clip. The upload counters live on the
 * shared CosFileTransfer instance and are reset before the batch starts. Each upload reports to an
 * UploadBatchListener that feeds the same SubjectSendCallback, which posts the subject. The
 * activity's isSending flag blocks repeat taps and is cleared only when the send reports a
 * failure.
 */
package d.i.a.subject;

import android.view.View;

import com.valbenix.norbezo.activity.subject.SubjectSendActivity;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.AppUtils;
import chat.service.CosFileTransfer;
import chat.service.SubjectController;
import chat.service.SubjectSendCallback;
import chat.service.UploadBatchListener;
import d.i.a.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * "提交" on the compose screen: uploads the picked images and the voice clip as one batch, then
 * posts the text with them and the bonus. The screen closes once the post is stored.
 */
public class SendClickListener implements View.OnClickListener {
    public final SubjectSendActivity activity;

    public SendClickListener(SubjectSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A tap while a send is in flight is ignored, so a double tap cannot post twice.
        if (activity.isSending) {
            return;
        }
        String content = activity.contentEditText.getText().toString();
        // Text that is blank, with no images and no voice, leaves nothing to post.
        if (AppUtils.isBlank(content) && activity.selectedFiles.isEmpty() && !activity.hasAudio) {
            ToastUtil.showToast("说点什么吧");
            return;
        }
        activity.isSending = true;

        DKSubject subject = new DKSubject();
        subject.setContent(content);
        // This is a copy, so adding the voice file below changes neither selectedFiles nor the
        // images list set on the subject.
        List<DKFile> files = new ArrayList<>(activity.selectedFiles);
        if (!files.isEmpty()) {
            subject.setImages(new ArrayList<>(files));
        }
        if (activity.hasAudio) {
            subject.setSound(activity.audioFile);
            files.add(activity.audioFile);
        }
        if (activity.hasBonus) {
            subject.setBonus(activity.bonus);
        }

        final ToastUtil.HudView hud = ToastUtil.showHud(false);
        SubjectSendCallback send = new SubjectSendCallback(SubjectController.getInstance(), new ResultCallback() {
            @Override
            public void onComplete(final int code, final String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any code above zero is a failure: the HUD shows the message and sending
                        // is allowed again. Zero or below hides the HUD and closes the screen.
                        if (code > 0) {
                            hud.setTitle(msg);
                            hud.showResult(true);
                            activity.isSending = false;
                            return;
                        }
                        ToastUtil.hideHud(hud, false);
                        activity.finish();
                    }
                });
            }
        }, subject);

        // With nothing to upload, the callback is driven directly with success, so the text alone
        // is posted.
        if (files.isEmpty()) {
            send.onComplete(0, "");
            return;
        }
        // UploadBatchListener reports once when uploadCount files have come back.
        CosFileTransfer cos = CosFileTransfer.getInstance();
        // Set before the first upload starts. For example, two images plus a voice clip give
        // uploadCount 3, with both other counters at 0.
        cos.uploadCount = files.size();
        cos.finishedCount = 0;
        cos.succeededCount = 0;
        for (DKFile file : files) {
            cos.upload(file, new UploadBatchListener(cos, send));
        }
    }
}
