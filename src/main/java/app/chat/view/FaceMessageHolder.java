/*
 * Shows a face message as an image inside the shared message row. resetViews inflates the image
 * content into the row's content container and keeps the image view. bind then loads the face's
 * file into that view, showing the waiting status until the image loader reports back.
 */
package app.chat.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import d.i.a.callback.DrawableCallback;
import app.chat.ui.FileImageLoader;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKMessage;

public class FaceMessageHolder extends MessageViewHolder {
    public ImageView image;

    public FaceMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        contentView = LayoutInflater.from(activity).inflate(R.layout.message_content_image, contentContainer, false);
        contentContainer.addView(contentView);
        image = contentView.findViewById(R.id.image_view);
    }

    @Override
    public void bind(DKMessage message) {
        super.bind(message);
        // The loader callback moves to the UI thread and sets the status to succeeded whatever
        // result code the load reports.
        updateSendStatus(DKMessage.SendStatus.Waiting);
        FileImageLoader.loadImageWithPlaceholder(image, message.getFace().getFile(), "high", FileImageLoader.defaultImage, new DrawableCallback() {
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
    }
}
