package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import java.util.Objects;

public class ImageLoader implements d.j.a.a.n0.a_2 {

    public boolean useFallback;

    public ImageLoader() {
    }

    public ImageLoader(boolean useFallback) {
        this.useFallback = useFallback;
    }

    public static boolean isContextDestroyed(final Context context) {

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
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        boolean bol = isContextDestroyed(context);
        if (!bol) {
            return;
        }

        if (this.useFallback) {
            ImageLoader2.loadImageFromPath(imageView, url, ImageLoader2.defaultImage);
            return;
        }

        d.e.a.h_2 requestManager = d.e.a.b_2.d(context);
        d.e.a.g_2 drawableTypeRequest = requestManager.l(url);
        drawableTypeRequest.v(imageView);
    }

    public void loadGif(Context context, String url, ImageView imageView) {
        boolean bol = isContextDestroyed(context);
        if (!bol) {
            return;
        }

        d.e.a.h_2 requestManager = d.e.a.b_2.d(context);
        Objects.requireNonNull(requestManager);
        d.e.a.g_2 drawableTypeRequest = requestManager.i(d.e.a.l.w.g.c_2.class);
        d.e.a.g_2 drawableRequestBuilder = drawableTypeRequest.a(d.e.a.h_2.n);
        drawableRequestBuilder.G = url;
        drawableRequestBuilder.J = true;
        drawableRequestBuilder.v(imageView);
    }
}
