/*
 * Static helpers backed by one private SharedPreferences file: the login token, the stored config
 * JSON and the chosen server index are read from it on every call. Server addresses combine that
 * index with the AppConfig host list. The file, URI and drawable helpers do not use preferences.
 */
package base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.model.DKVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.chat.ui.BadgeUpdater;
import chat.service.AppConfig;

/**
 * The app's static helpers: its preferences, login state, stored config, files, time text and
 * drawables.
 */
public class ViewUtil {

    public static SharedPreferences getPreferences() {
        return DKApplication.getInstance().getSharedPreferences("NorbeZo", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    /**
     * The access token that login stores; empty when signed out.
     */
    public static String getAccessToken() {
        // Nothing is cached, so a token written through getEditor is seen by the next call.
        return getPreferences().getString("dk_chat_acccccccc", "");
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /**
     * Only a signed-in client can be acknowledged, since an ack carries its token.
     */
    public static boolean shouldSendAck() {
        return isLoggedIn();
    }

    /**
     * The value of key in the stored config, as JSON text; null when no config is stored.
     */
    public static String getConfigValue(String key) {
        // The whole stored config is parsed again on every call.
        String config = getPreferences().getString("DKConfigAll", null);
        if (config == null) {
            return null;
        }
        return JSON.toJSONString(JSON.parseObject(config).get(key));
    }

    public static DKVersion getConfig() {
        String config = getPreferences().getString("DKConfigAll", null);
        return config == null ? null : JSON.parseObject(config, DKVersion.class);
    }

    public static String getServerHost() {
        // The stored index selects an entry of the configured hosts, starting at the first entry
        // when no index has been saved.
        return AppConfig.getInstance().getHosts().get(getPreferences().getInt("ServerIndex", 0));
    }

    public static String getWebBase() {
        return "http://" + getServerHost() + "/";
    }

    public static String hashPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, and %032x pads the hex back to 32 digits, so a
            // digest that starts with 0x0a still gives a leading "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String formatTime(long seconds) {
        // The input is in seconds, so 60 becomes 60000 ms, one minute after the epoch, shown in
        // the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    public static void setTabBadge(MainActivity activity, int tab, int count) {
        activity.runOnUiThread(new BadgeUpdater(activity, tab, count));
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized once from file.length(), so if the stream ends early the
            // remaining bytes stay zero.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // A negative read means end of stream; it stops the loop so it cannot spin
                // forever.
                if (n < 0) break;
                read += n;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O failure gives null after printing the stack trace, which callers must check.
            return null;
        }
    }

    public static boolean writeBytes(String path, byte[] data) {
        // FileOutputStream creates or truncates the target, so an existing file is overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String source, String target) {
        // The whole source is held in memory before writing.
        byte[] data = readBytes(new File(source));
        File parent = new File(target).getParentFile();
        // Parent directories are created even when the read has failed; the result is then false.
        if (parent != null) parent.mkdirs();
        return data != null && writeBytes(target, data);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        // File URIs carry their path directly; other URIs need a content resolver query.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Returns null when the resolver gives no cursor or no row, and the cursor is closed
            // either way.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static Drawable createRoundDrawable(Context context, int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createCardBackground(Context context, int radius, int color, boolean colorIsRes) {
        // colorIsRes decides whether color is a resource id to resolve or an ARGB value used as
        // given.
        return createRoundDrawable(context, radius, colorIsRes ? context.getResources().getColor(color) : color);
    }

    /**
     * A rounded card with a 1dp border.
     */
    public static Drawable createCardBackground(Context context, int radius, int color, boolean colorIsRes,
                                                int strokeColor, boolean strokeIsRes) {
        GradientDrawable drawable = (GradientDrawable) createCardBackground(context, radius, color, colorIsRes);
        // One dp in pixels is the display density rounded, so a density of 2.75 gives a 3 px
        // border.
        drawable.setStroke(Math.round(context.getResources().getDisplayMetrics().density),
                strokeIsRes ? context.getResources().getColor(strokeColor) : strokeColor);
        return drawable;
    }
}
