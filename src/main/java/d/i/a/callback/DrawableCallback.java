/*
 * Callback that delivers a Drawable together with a result code and message.
 */
package d.i.a.callback;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onComplete(Drawable drawable, int code, String msg);
}
