/*
 * Receives the result of a CosFileTransfer download started by
 * FileImageLoader.loadImageWithPlaceholder and finishes the load for one ImageView. On code 0 the
 * downloaded file is displayed through FileImageLoader.loadImage, and the caller's callback
 * receives a drawable decoded from the real path. On any other code the placeholder is put back,
 * if there is one.
 */
package app.chat.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.valbenix.norbezo.model.DKFile;

import d.i.a.callback.DrawableCallback;
import d.i.a.callback.FileCallback;

public final class ImageLoadCallback implements FileCallback {
    public final ImageView view;
    public final int tintColor;
    public final DrawableCallback callback;
    public final Drawable placeholder;

    public ImageLoadCallback(ImageView view, int tintColor, DrawableCallback callback, Drawable placeholder) {
        this.view = view;
        this.tintColor = tintColor;
        this.callback = callback;
        this.placeholder = placeholder;
    }

    @Override
    public void onComplete(DKFile dkFile, int code, String message) {
        // The success callback runs inside the posted Runnable, but the failure callback below is
        // called directly on whatever thread reported the result.
        if (code == 0) {
            // 异步请求, 切换到主线程

            MainHandler.instance.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        FileImageLoader.loadImage(dkFile, view, tintColor);
                        if (callback != null) {
                            callback.onComplete(Drawable.createFromPath(dkFile.getRealPath()), code, message);
                        }
                    }
                }
            );

        } else {

            if (placeholder != null) {
                // 异步请求, 切换到主线程
                MainHandler.instance.handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                view.setImageDrawable(placeholder);
                            }
                        }
                );
            }

            if (callback != null) {
                callback.onComplete(null, code, message);
            }
        }
    }
}
