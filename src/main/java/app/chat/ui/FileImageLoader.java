/*
 * Loads images and avatars into ImageViews, from a local file when one exists and otherwise by
 * downloading through CosFileTransfer, which hands its result to ImageLoadCallback. loadAvatar and
 * loadImageFromPath build a DKFile from a stored path and pass it to loadImageWithPlaceholder.
 * That method shows the placeholder first, then either loads the local file or starts the
 * download. loadImage does the display itself: through Glide normally, or by decoding the file and
 * tinting it when a tint is requested. The default drawables are static and are set only when an
 * instance is constructed, so construction must come before any load that relies on them.
 */
package app.chat.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKUser;

import d.i.a.callback.DrawableCallback;
import chat.service.CosFileTransfer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileImageLoader {
    /**
     * Set by the constructor; these stay null until a FileImageLoader has been created.
     */
    public static Drawable defaultAvatar;
    public static Drawable placeholderAvatar;
    public static Drawable defaultImage;
    public static FileImageLoader instance;

    /**
     * Each construction replaces the shared static drawables.
     */
    public FileImageLoader() {
        Application app = DKApplication.getInstance();

        defaultAvatar = makeCircleDrawable(app, R.drawable.avatar_gray_180, R.color.black);
        placeholderAvatar = makeCircleDrawable(app, R.drawable.placeholder_image, R.color.black);
        toBitmap(defaultAvatar);
        toBitmap(placeholderAvatar);

        defaultImage = app.getResources().getDrawable(R.drawable.default_image);
        BitmapFactory.decodeResource(app.getResources(), R.drawable.default_image);
    }

    /**
     * Renders the drawable at its intrinsic size; a drawable without one reports -1, and
     * createBitmap then throws.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        // Only an opaque drawable can do without the alpha channel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    ///////// - 加载图片方法

    public static void loadImage(DKFile dkFile, ImageView view, int tintColor) {
        // tintColor is a color resource id, because tintDrawable passes it to Context.getColor,
        // and 0 means no tint. The tinted path decodes the file on the calling thread instead of
        // going through Glide.
        if (tintColor > 0) {
            Uri uri = Uri.fromFile(new File(dkFile.getRealPath()));

            InputStream inputStream = null;
            try {
                inputStream = DKApplication.getInstance().getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

            Drawable drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
            drawable = FileImageLoader.tintDrawable(view.getContext(), drawable, tintColor);

            view.setImageDrawable(drawable);

        } else {
            // Only the exact lowercase extension "gif" is loaded as an animation.
            if (dkFile.getExtension() != null && dkFile.getExtension().contentEquals("gif")) {
                RequestBuilder<GifDrawable> request = Glide.with(view.getContext()).asGif();
                request.load(dkFile.getRealPath());
                request.into(view);
            } else {
                Glide.with(view.getContext()).load(dkFile.getRealPath()).into(view);
            }
        }
    }

    public static void loadAvatar(DKUser user, ImageView view) {

        if (user == null) {
            view.setImageDrawable(FileImageLoader.defaultAvatar);
        } else {
            DKFile dkFile = new DKFile();
            if (user.fetchInfo() != null) {
                dkFile.setPath(user.fetchInfo().getAvatar());
            }

            // The extension is taken after the last comma, not a dot; with no comma the whole path
            // is used, and with no path there is none.
            String ext = dkFile.getPath() == null ? null : dkFile.getPath().substring(dkFile.getPath().lastIndexOf(",") + 1);

            dkFile.setExtension(ext);
            dkFile.setQuality("high");
            dkFile.setRealPath(AppUtils.resolvePath(dkFile.getPath()));

            FileImageLoader.loadImageWithPlaceholder(view, dkFile, dkFile.getQuality(), FileImageLoader.defaultAvatar, null, 0);
        }
    }

    ///////// - 加载图片与加载默认图片方法

    public static void loadImageWithPlaceholder(ImageView view, DKFile dkFile,
                                                String quality, Drawable placeholder,
                                                DrawableCallback callback, int tintColor) {

        // The placeholder is set before the path check, so it stays visible when the path is empty
        // or the download fails.
        if (placeholder != null) {
            if (tintColor > 0) {
                view.setImageDrawable(FileImageLoader.tintDrawable(view.getContext(), placeholder, tintColor));
            } else {
                view.setImageDrawable(placeholder);
            }
        }

        // A null or empty path ends here with code 1; if there is no callback, the caller gets no
        // signal at all.
        if (AppUtils.isEmpty(dkFile.getPath())) {
            if (callback != null) {
                callback.onComplete(null, 1, "path is null");
            }
        } else {
            dkFile.setQuality(quality);
            dkFile.setRealPath(AppUtils.resolvePath(dkFile.getPath()));

            // A local copy is displayed at once and reported with code 0; the callback receives a
            // second drawable, decoded separately from the same file.
            if (base.util.ViewUtil.exists(dkFile.getRealPath())) {
                FileImageLoader.loadImage(dkFile, view, tintColor);
                if (callback != null) {
                    callback.onComplete(Drawable.createFromPath(dkFile.getRealPath()), 0, "local contain");
                }
            } else {
                // Otherwise the download result goes to ImageLoadCallback, which either displays
                // the file or restores the placeholder through the main handler.
                CosFileTransfer.getInstance().download(dkFile, new ImageLoadCallback(
                        view,
                        tintColor,
                        callback,
                        placeholder
                ));
            }
        }
    }

    ///////// - 加载本地或远程的方法

    public static void loadImageFromPath(ImageView view, String path, Drawable placeholder) {
        DKFile file = new DKFile();
        file.setPath(path);

        // A null path leaves the extension null and later stops at the empty-path check, so only
        // the placeholder is shown.
        String ext = path == null ? null : file.getPath().substring(file.getPath().lastIndexOf(",") + 1);
        file.setExtension(ext);

        file.setQuality("high");
        file.setRealPath(AppUtils.resolvePath(file.getPath()));

        FileImageLoader.loadImageWithPlaceholder(view, file, file.getQuality(), placeholder, null, 0);
    }

    /**
     * Crops a square of side min(width, height) and clips it to a circle. The circle is painted
     * first, then the bitmap is drawn with SRC_IN, so only bitmap pixels inside the circle
     * survive.
     */
    public static Drawable makeCircleDrawable(Context context, int resId, int tintColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = 0;

        Rect src;
        RectF dst;

        float x = 0;
        float y = 0;

        float left = 0;
        float top = 0;
        float right = 0;
        float bottom = 0;

        // 取居中的正方形区域
        if (width <= height) {
            // Taller than wide, or square: the source is the top w×w square, so a 100x200 image
            // gives (0,0)-(100,100) and a radius of 50.
            radius = width / 2;

            left = 0;
            top = y;
            right = width;
            bottom = width;

            height = width;

            x = x + width;
            y = y + width;
        } else {
            // Wider than tall: the square is centered horizontally, so a 200x100 image gives a
            // radius of 50 and a source of (50,0)-(150,100).
            radius = height / 2;

            left = (width - height) / 2;
            top = 0;
            right = width - left;
            bottom = height;

            width = height;

            x = x + width;
            y = y + width;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        dst = new RectF(0, 0, 0, 0);

        int destLeft = 0;
        int destTop = 0;

        // x and y both hold the side of the square, so the destination fills the whole output
        // bitmap.
        Rect rect = new Rect(destLeft, destTop, (int) x + destLeft, (int) y + destTop);

        paint.setAntiAlias(true);
        paint.setColor(0xff424242);

        // Clears the output to transparent so everything outside the circle stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, src, rect, paint);

        Drawable drawable = new BitmapDrawable(context.getResources(), output);
        drawable = FileImageLoader.tintDrawable(context, drawable, tintColor);

        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, int resId, int tintColor) {
        return FileImageLoader.tintDrawable(context, context.getDrawable(resId), tintColor);
    }

    public static Drawable tintDrawable(Context context, Drawable drawable, int tintColor) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setTint(context.getColor(tintColor));

        return drawable;
    }

}
