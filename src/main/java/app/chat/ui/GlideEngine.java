/*
 * Loads images into ImageViews for the picture-picker library's image engine, using Glide by
 * default or FileImageLoader for static images when useFileImageLoader is set. Each load first
 * checks isContextAlive, which unwraps the context to an Activity where it can, and returns
 * without loading when that Activity is finishing or destroyed. The folder, grid and long-image
 * variants all delegate to the three-argument loadImage, so they follow the same check and loader
 * choice. GIFs always go through Glide.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideEngine implements com.luck.picture.lib.engine.ImageEngine {

    /**
     * When true, static images go through FileImageLoader with its default placeholder instead of
     * Glide; loadGif ignores this flag.
     */
    public boolean useFileImageLoader;

    public GlideEngine() {
    }

    public GlideEngine(boolean useFileImageLoader) {
        this.useFileImageLoader = useFileImageLoader;
    }

    /**
     * Only one level of ContextWrapper is unwrapped; any context that is not an Activity and does
     * not wrap one directly is treated as alive.
     */
    public static boolean isContextAlive(final Context context) {

        if (context instanceof Activity) {
            return !isActivityDestroyed((Activity) context);
        } else if (context instanceof ContextWrapper) {
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                return !isActivityDestroyed((Activity) ((ContextWrapper) context).getBaseContext());
            }
        }

        return true;
    }

    public static boolean isActivityDestroyed(final Activity activity) {
        if (activity == null) {
            return true;
        }
        // A finishing Activity counts as destroyed too, so loads stop as soon as finish() has been
        // called.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with refuses a destroyed Activity, so the check must come before it.
        if (!isContextAlive(context)) {
            return;
        }

        if (this.useFileImageLoader) {
            FileImageLoader.loadImageFromPath(imageView, url, FileImageLoader.defaultImage);
            return;
        }

        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The long-image view and the callback are ignored, and the callback is never invoked, so long
     * images load as ordinary images.
     */
    public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        loadImage(context, url, imageView);
    }

    public void loadFolderImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public void loadGridImage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    public void loadGif(Context context, String url, ImageView imageView) {
        if (!isContextAlive(context)) {
            return;
        }

        Glide.with(context).asGif().load(url).into(imageView);
    }
}
