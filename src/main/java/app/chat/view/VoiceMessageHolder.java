/*
 * Shows a voice message and plays it on tap. bind writes the duration, widens the bubble in
 * proportion to it with a ConstraintSet, and picks an animated or still icon from the file's
 * isPlaying flag. onClick stops a clip that is playing, plays a local file, or downloads first and
 * then plays, and it ignores taps while a download runs. playVoice marks the message read, saves
 * it, sets isPlaying and starts AudioRecorder playback. The finish callback of that playback
 * clears the flag and restores the still icon.
 */
package app.chat.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.AppUtils;
import app.chat.ui.AudioRecorder;
import app.chat.ui.DensityUtil;
import chat.service.CosFileTransfer;
import chat.service.DatabaseHelper;
import d.i.a.callback.FileCallback;

public class VoiceMessageHolder extends MessageViewHolder {

    public TextView durationView;
    public ImageView voiceIcon;

    public VoiceMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.item_message_content_voice, contentContainer, false);
        contentContainer.addView(contentView);
        durationView = contentView.findViewById(R.id.duration);
        voiceIcon = contentView.findViewById(R.id.voice_icon);
    }

    @Override
    public void bind(DKMessage message) {

        super.bind(message);
        DKFile voice = message.getFile();
        long duration = voice.getDuration();
        // Example: a duration of 12 shows as 12''.
        durationView.setText(duration + "''");
        // The offset is 50 raw pixels plus duration/60 of 100dp. Example: at 3px per dp, 30 s
        // gives 50 + 0.5 × 300 = 200 px. Clips longer than 60 s keep growing beyond 100dp.
        int len = (int) (50 + (double) (duration) / 60 * DensityUtil.dpToPx(100));
        ConstraintLayout layer = ((ConstraintLayout) contentView);
        ConstraintSet set = new ConstraintSet();
        set.clone(layer);
        // Old start and end links are cleared because a recycled holder may switch between own and
        // others' messages; otherwise the previous side's links would remain.
        set.clear(voiceIcon.getId(), ConstraintSet.START);
        set.clear(voiceIcon.getId(), ConstraintSet.END);
        set.clear(durationView.getId(), ConstraintSet.START);
        set.clear(durationView.getId(), ConstraintSet.END);
        // Own messages are anchored to the end edge and others to the start; len goes on
        // the far side, pushing the bubble wider.
        if (message.getIsSelf() == 1) {
            set.connect(voiceIcon.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, DensityUtil.dpToPx(8));
            set.connect(durationView.getId(), ConstraintSet.END, voiceIcon.getId(), ConstraintSet.START, DensityUtil.dpToPx(8));
            set.connect(durationView.getId(), ConstraintSet.START, layer.getId(), ConstraintSet.START, len);
        } else {
            set.connect(voiceIcon.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, DensityUtil.dpToPx(8));
            set.connect(durationView.getId(), ConstraintSet.START, voiceIcon.getId(), ConstraintSet.END, DensityUtil.dpToPx(8));
            set.connect(durationView.getId(), ConstraintSet.END, layer.getId(), ConstraintSet.END, len);
        }
        set.applyTo(layer);
        layer.setConstraintSet(null);
        // The flag lives on the DKFile, so a row rebound during playback keeps its animation.
        if (message.getFile().isPlaying()) {
            activity.runOnUiThread(new VoiceAnimationLoader(this));
        } else {
            activity.runOnUiThread(new StaticVoiceIconSetter(this));
        }
    }

    @Override
    public void onClick(View v) {
        //点击整个消息的事件
        DKFile voice = this.message.getFile();
        if (voice.getRealPath() == null)
            voice.setRealPath(AppUtils.resolvePath(voice.getPath()));
        // A tap during a running download is ignored, so the file is not fetched twice.
        if (voice.isDownloading())
            return;
        // Stopping rebuilds the adapter over the same presenter list and swaps it in, so every row
        // is rebound and, with isPlaying now false, shows the still icon.
        if (voice.isPlaying()) {
            voice.setPlaying(false);
            AudioRecorder.instance.stop();
            activity.messageAdapter = new MessageAdapter();
            activity.messageAdapter.messages = activity.presenter.messages;
            activity.messageList.swapAdapter(activity.messageAdapter, false);
            activity.messageAdapter.notifyDataSetChanged();
        } else if (voice.fileExisting()) {
            updateSendStatus(DKMessage.SendStatus.SendSucceed);
            playVoice();
        } else {
            // Waiting is stored on the message as well as shown, so a rebind during the download
            // still shows it.
            this.message.setSendStatus(DKMessage.SendStatus.Waiting);
            updateSendStatus(this.message.getSendStatus());
            CosFileTransfer.getInstance().download(this.message.getFile(), new FileCallback() {
                @Override
                public void onComplete(DKFile result, int err, String msg) {
                    // The status returns to SendSucceed whatever err is; a positive err shows msg
                    // and skips playback.
                    VoiceMessageHolder.this.message.setSendStatus(DKMessage.SendStatus.SendSucceed);
                    updateSendStatus(DKMessage.SendStatus.SendSucceed);
                    if (err > 0) {
                        ToastUtil.showToast(msg);
                        return;
                    }
                    playVoice();
                }
            });
        }
    }

    public void playVoice() {
        // The message is marked read, and the error icon hidden, before it is saved and played.
        message.setIsRead(1);
        errorIcon.setVisibility(View.INVISIBLE);

        DatabaseHelper.getInstance().saveMessage(message);

        //开始播放
        DKFile file = message.getFile();
        // Setting the flag before playback starts makes the next tap take the stop branch in
        // onClick.
        file.setPlaying(true);
        activity.runOnUiThread(new VoiceAnimationLoader(this));
        AudioRecorder.instance.play(file.getRealPath(), new AudioRecorder.AudioPlayCallback() {
            @Override
            public void onFinish(Boolean isSuccess) {
                // The still icon is posted to the UI thread, because the finish callback's thread
                // is not shown here.
                activity.runOnUiThread(new StaticVoiceIconSetter(VoiceMessageHolder.this));
                message.setSendStatus(DKMessage.SendStatus.SendSucceed);
                updateSendStatus(message.getSendStatus());
                file.setPlaying(false);
                if (!isSuccess) {
                    ToastUtil.showToast("播放失败");
                }
            }

            @Override
            public void onProgress(double currentTime) {
            }
        });
    }

}
