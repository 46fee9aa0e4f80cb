/*
 * A Glide target that shows a loaded bitmap with rounded corners. setResource wraps the bitmap in
 * a RoundedBitmapDrawable and sets it on imageView, the second view argument, rather than on the
 * view given to the superclass.
 */
package app.chat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class RoundedImageTarget extends com.bumptech.glide.request.target.BitmapImageViewTarget {
    public final Context context;
    public final ImageView imageView;

    public RoundedImageTarget(GlideEngine engine, ImageView view, Context context, ImageView imageView) {
        super(view);
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        Resources resources = this.context.getResources();
        // RoundedBitmapDrawable takes its corner radius in pixels, so the rounding looks smaller
        // on denser screens.
        androidx.core.graphics.drawable.RoundedBitmapDrawable roundedImage = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(resources, bitmap);
        // 圆角半径设为 8
        roundedImage.setCornerRadius(8.0F);
        this.imageView.setImageDrawable(roundedImage);
    }
}
