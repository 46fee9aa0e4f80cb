package com.valbenix.norbezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.chat.ui.DensityUtil;
import app.chat.ui.MainHandler;
import app.chat.ui.ToastDismissTask;
import base.util.ViewUtil;
import chat.service.ActivityNavigator;

/**
 * Toasts and progress huds drawn over the top activity's content, plus small device checks.
 * Toasts may be asked for from any thread; huds are created on the main thread.
 */
public final class ToastUtil {
    public interface DismissCallback {
        void onDismiss();
    }

    /**
     * Box with a spinner and a title in the middle of the screen. A result hud has no spinner.
     */
    public static class HudView extends ConstraintLayout {
        public final Activity activity;
        public final ProgressBar progress;
        public final TextView titleText;

        public HudView(Activity activity) {
            super(activity);
            this.activity = activity;
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int padding = DensityUtil.dpToPx(16);
            box.setPadding(padding, padding, padding, padding);
            box.setBackground(ViewUtil.createRoundDrawable(activity, DensityUtil.dpToPx(8), 0xCC000000));
            progress = new ProgressBar(activity);
            titleText = new TextView(activity);
            titleText.setTextColor(Color.WHITE);
            box.addView(progress);
            box.addView(titleText);
            addView(box);
        }

        /**
         * Shows a message, so the spinner goes.
         */
        public void setTitle(String title) {
            MainHandler.instance.handler.post(() -> {
                titleText.setText(title);
                progress.setVisibility(View.GONE);
            });
        }

        public void showResult(boolean autoDismiss) {
            MainHandler.instance.handler.post(() -> progress.setVisibility(View.GONE));
            if (autoDismiss) {
                MainHandler.instance.handler.postDelayed(new ToastDismissTask(this, activity, null), 1500);
            }
        }

        /**
         * Delayed: the title stays readable for a moment before the hud goes.
         */
        public void dismiss(boolean delayed) {
            if (delayed) {
                showResult(true);
            } else {
                new ToastDismissTask(this, activity, null).run();
            }
        }
    }

    /**
     * result: show the title as a message that goes by itself, else a spinner that stays until
     * dismissed.
     */
    public static HudView showHud(String title, boolean result) {
        Activity activity = ActivityNavigator.getInstance().getTopActivity();
        HudView hud = new HudView(activity);
        hud.titleText.setText(title);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(hud, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (result) {
            hud.showResult(true);
        }
        return hud;
    }

    public static HudView showHud(String title) {
        return showHud(title, true);
    }

    public static HudView showHud(boolean result) {
        return showHud("", result);
    }

    public static void hideHud(HudView hud, boolean delayed) {
        hud.dismiss(delayed);
    }

    /**
     * Hiding removes the hud at once; showing it again shows its title as a result.
     */
    public static void setHudVisible(ConstraintLayout hud, boolean visible) {
        if (visible) {
            ((HudView) hud).showResult(true);
        } else {
            ((HudView) hud).dismiss(false);
        }
    }

    /**
     * Either way the title set just before stays readable until the hud goes by itself.
     */
    public static void setVisible(HudView hud, boolean visible) {
        hud.showResult(true);
    }

    public static void showToast(String message) {
        MainHandler.instance.handler.post(() -> showHud(message, true));
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isGif(String mimeType) {
        return "image/gif".equalsIgnoreCase(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
