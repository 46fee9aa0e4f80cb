/*
 * Shows a video message as a thumbnail with a play button. bind fills in the preview file's real
 * path if it is missing, then on the UI thread shows Waiting, loads the thumbnail first from the
 * local path and then through the placeholder loader, and sets SendSucceed when that second load
 * calls back. A tap on the play button downloads the video through CosFileTransfer and, on
 * success, opens it in PictureSelector's external video player. The button stays disabled while
 * the download runs.
 */
package app.chat.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKMessage;
import com.luck.picture.lib.PictureSelector;

import app.chat.ui.AppUtils;
import app.chat.ui.GlideEngine;
import app.chat.ui.FileImageLoader;
import chat.service.CosFileTransfer;
import d.i.a.callback.DrawableCallback;
import d.i.a.callback.FileCallback;

public class VideoMessageHolder extends MessageViewHolder {

    public VideoMessageHolder(View itemView) {
        super(itemView);
    }

    public ImageView thumbnail;
    public ImageView playButton;

    @Override
    public void resetViews() {
        super.resetViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.item_message_content_video, contentContainer, false);
        contentContainer.addView(contentView);
        thumbnail = contentView.findViewById(R.id.thumbnail);
        playButton = contentView.findViewById(R.id.play_button);
        // Wired here, so the handler is attached once for each inflated content view.
        playButton.setOnClickListener(this::onClick);
    }

    @Override
    public void bind(DKMessage message) {
        super.bind(message);
        final DKFile file = message.getFile();
        // Without a preview file nothing more is bound, and the thumbnail and status stay as
        // super.bind left them.
        if (file.getPreviewFile() == null)
            return;
        // The resolved path is cached on the file, so later loads and clicks reuse it.
        if (file.getPreviewFile().getRealPath() == null) {
            file.getPreviewFile().setRealPath(AppUtils.resolvePath(file.getPreviewFile().getPath()));
        }
        VideoMessageHolder self = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                self.updateSendStatus(DKMessage.SendStatus.Waiting);
                // The local path gives a quick image first; the placeholder load below then
                // replaces it with the drawable from its callback.
                FileImageLoader.loadImageFromPath(thumbnail, AppUtils.resolvePath(file.getPreviewFile().getPath()), null);
                FileImageLoader.loadImageWithPlaceholder(thumbnail, file.getPreviewFile(), "high", null, new DrawableCallback() {
                    @Override
                    public void onComplete(Drawable drawable, int err, String msg) {
                        // The callback hops back to the UI thread before it touches the views.
                        self.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                self.thumbnail.setImageDrawable(drawable);
                                self.updateSendStatus(DKMessage.SendStatus.SendSucceed);
                            }
                        });
                    }
                }, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Disabling the button blocks repeated taps until the download callback enables it again.
        playButton.setClickable(false);
        updateSendStatus(DKMessage.SendStatus.Waiting);
        DKFile file = message.getFile();
        // The download callback plays result's real path, so the path is filled in before the
        // download starts.
        if (file.getRealPath() == null)
            file.setRealPath(AppUtils.resolvePath(file.getPath()));
        CosFileTransfer.getInstance().download(file, new FileCallback() {
            @Override
            public void onComplete(DKFile result, int err, String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button and status are restored before the error check, so a failed
                        // download still leaves the row tappable.
                        playButton.setClickable(true);
                        updateSendStatus(DKMessage.SendStatus.SendSucceed);
                        // Any positive err stops here; zero or a negative err goes on to play the
                        // video.
                        if (err > 0) {
                            return;
                        }
                        PictureSelector.create(activity).themeStyle(R.style.picture_WeChat_style).isNotPreviewDownload(true)
                                .loadImageEngine(new GlideEngine()).externalPictureVideo(result.getRealPath());
                    }
                });
            }
        });
    }
}
