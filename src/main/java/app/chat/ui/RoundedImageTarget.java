package app.chat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class RoundedImageTarget extends d.e.a.p.h.b_2 {
    public final Context context;
    public final ImageView imageView;

    public RoundedImageTarget(ImageLoader imageLoader, ImageView view, Context context, ImageView imageView2) {
        super(view);
        this.context = context;
        this.imageView = imageView2;
    }

    @Override
    public void i(Bitmap bitmap) {
        Resources resources = this.context.getResources();
        a.j.c.l.a_2 roundedImage = new a.j.c.l.a_2(resources, bitmap);
        // 圆角半径设为 8
        if (roundedImage.g != 8.0F) {
            roundedImage.d.setShader(roundedImage.e);
            roundedImage.g = 8.0F;
            roundedImage.invalidateSelf();
        }
        this.imageView.setImageDrawable(roundedImage);
    }
}
