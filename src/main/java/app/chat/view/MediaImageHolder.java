/*
 * Shows an image message in the shared message row and opens a full-screen preview when it is
 * tapped. resetViews inflates the image layout into the content container. bind loads the message
 * file into it, shows the waiting status until the loader finishes, and wires the tap handler to
 * the file's path.
 */
package app.chat.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKMessage;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import d.i.a.callback.DrawableCallback;
import app.chat.ui.GlideEngine;
import app.chat.ui.FileImageLoader;

import java.util.ArrayList;

public class MediaImageHolder extends MessageViewHolder {
    public ImageView image;

    public MediaImageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        this.contentView = LayoutInflater.from(this.activity).inflate(R.layout.message_content_media_image, this.contentContainer, false);
        this.contentContainer.addView(this.contentView);
        this.image = this.contentView.findViewById(R.id.image_view);
    }

    @Override
    public void bind(final DKMessage message) {
        super.bind(message);
        this.updateSendStatus(DKMessage.SendStatus.Waiting);
        // The status turns to succeeded from the loader callback, on the UI thread, whatever code
        // the load reports.
        FileImageLoader.loadImageWithPlaceholder(image, message.getFile(), "high", FileImageLoader.defaultImage, new DrawableCallback() {
            @Override
            public void onComplete(Drawable drawable, int code, String msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSendStatus(DKMessage.SendStatus.SendSucceed);
                    }
                });
            }
        }, 0);
        // The path is read once at bind time, so the click handler previews the file that was
        // bound; the next bind replaces the listener.
        final String path = message.getFile().getPath();
        this.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<LocalMedia> mediaList = new ArrayList<>();
                // The preview takes a one-item list. The same path is set as the real, Android Q
                // and plain path, and index 0 opens that item.
                LocalMedia media = new LocalMedia();
                media.setRealPath(path);
                media.setAndroidQToPath(path);
                media.setPath(path);
                mediaList.add(media);
                PictureSelector.create(activity).themeStyle(R.style.normal_picture_default_style).isNotPreviewDownload(true)
                        .loadImageEngine(new GlideEngine(true)).openExternalPreview(0, mediaList);
            }
        });
    }
}
