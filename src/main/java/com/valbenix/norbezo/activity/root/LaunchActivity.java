/*
 * Entry screen that gates start-up on privacy consent, a version check and login. Each onStart
 * runs checkPrivacyAndStart. Without the stored consent flag it shows the privacy panel. With the
 * flag, it calls initThirdPartySdks and continueLaunch, which checks the app version and then
 * routes to login or to MainActivity depending on whether an access token exists. updateChecked
 * and loginLaunched persist between passes, so a repeated pass skips the version fetch and a
 * second login launch.
 */
package com.valbenix.norbezo.activity.root;

import base.util.ViewUtil;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.login.LoginActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKVersion;

import chat.service.ActivityNavigator;
import chat.service.VersionManager;
import app.launch.ForcedUpdateDialogListener;
import app.launch.LaunchInitCallback;
import app.launch.UpdateDialogListener;
import app.user.action.PrivacyPolicyFragment;
import app.chat.ui.AesUtil;
import app.chat.ui.AppUtils;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import app.chat.ui.MessageDialog;

import java.lang.reflect.Method;

public class LaunchActivity extends BaseActivity {

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    public MessageDialog updateDialog;

    public boolean updateChecked = false;
    public boolean loginLaunched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        // 被带回前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Calling finish() inside onCreate sends the activity straight to onDestroy, so
            // onStart and the launch flow do not run.
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen repeats the consent check and the
        // routing.
        checkPrivacyAndStart();
    }

    public void checkPrivacyAndStart() {
        // A missing flag reads as false, so a fresh install shows the privacy panel.
        boolean privacyAccepted = ViewUtil.getPreferences().getBoolean("EverReadPrivacy", false);

        if (privacyAccepted) {
            DKApplication.getInstance().initThirdPartySdks();
            continueLaunch();
        } else if (getFragmentManager().findFragmentById(contentView.getId()) == null) {
            // The panel is added once: a later onStart finds it still in place.
            fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
            fragmentTransaction.add(contentView.getId(), privacyPolicyFragment).show(privacyPolicyFragment);
            // commitAllowingStateLoss lets the add go through even after the state has been saved,
            // at the cost of the add being lost if the activity is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * With a stored key the next page opens once, in the key branch. Otherwise routeToNextPage
     * runs at the end and again from LaunchInitCallback; loginLaunched keeps the login screen
     * from opening twice.
     */
    private void continueLaunch() {
        checkAppVersion();
        if (!updateChecked) {
            updateChecked = true;
            // The version fetch is skipped when AesUtil has a stored key, and resetting
            // updateChecked then makes the next pass look for the key again.
            String key = AesUtil.loadKey();
            if (key != null && !key.isEmpty()) {
                updateChecked = false;
                routeToNextPage();
                return;
            } else {
                // Only the first pass without a key reaches this fetch; updateChecked stays true,
                // so later passes go straight to routeToNextPage.
                VersionManager.getInstance().fetchVersion(new LaunchInitCallback(this));
            }
        }
        routeToNextPage();
    }

    public void routeToNextPage() {
        // An empty access token means the user is not signed in. Otherwise MainActivity opens with
        // no transition animation and a reconnect event is dispatched. Only the login branch is
        // guarded by loginLaunched.
        if (AppUtils.isEmpty(ViewUtil.getAccessToken())) {
            if (!loginLaunched) {
                loginLaunched = true;
                ActivityNavigator.getInstance().startActivity(LoginActivity.class, 0, null, false);
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(0, 0);
            EventBus.getInstance().dispatch(new Event("DKUserNeedReconnectKey"));
        }
    }

    public void checkAppVersion() {
        DKVersion onlineVersion = ViewUtil.getConfig();
        if (onlineVersion == null) {
            return;
        }
        // Versions are compared part by part as numbers, so "1.10" counts as newer than "1.9" and
        // "1.0.1" as newer than "1.0".
        String[] curVersion = onlineVersion.getVersion().split("\\.");
        String[] lastVersion = onlineVersion.getLastVersion().split("\\.");
        int newer = 0;
        // newer takes the sign of the latest version minus the installed one at the first part
        // that differs, and missing parts count as 0. For example, installed 1.2.3 against latest
        // 1.2 gives compare(0, 3) = -1 at the third part, so no prompt appears. A part that is not
        // an integer makes parseInt throw NumberFormatException.
        for (int i = 0; newer == 0 && i < Math.max(curVersion.length, lastVersion.length); i++) {
            newer = Integer.compare(i < lastVersion.length ? Integer.parseInt(lastVersion[i]) : 0,
                    i < curVersion.length ? Integer.parseInt(curVersion[i]) : 0);
        }

        // A forced update takes precedence and is shown even when newer is not positive. Its
        // dialog has no cancel button and cannot be dismissed with back or an outside touch.
        if (ViewUtil.getConfig().getForce_update() == 1) {
            // runOnUiThread runs the block at once when called on the main thread and posts it
            // when called from any other thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDialog = MessageDialog.showMessageDialog("", "发现新的版本,当前版本v"+ViewUtil.getConfig().getVersion()+"已过期使用,请下载v"+ViewUtil.getConfig().getLastVersion()+"点击确定前往更新",
                            new ForcedUpdateDialogListener(LaunchActivity.this));
                    updateDialog.cancelButton.setVisibility(View.GONE);
                    updateDialog.setCanceledOnTouchOutside(false);
                    updateDialog.setCancelable(false);
                    updateDialog.persistent = true;
                }
            });
        } else if (newer > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDialog = MessageDialog.showMessageDialog("", "发现新的版本,当前版本v"+ViewUtil.getConfig().getVersion()+",新的版本为v"+ViewUtil.getConfig().getLastVersion()+",是否立即下载更新?",
                            new UpdateDialogListener(LaunchActivity.this));
                }
            });
        }
    }

    /**
     * Opens the download link from the config with ACTION_VIEW; if no app can handle the link,
     * startActivity throws ActivityNotFoundException.
     */
    public void openDownloadPage() {
        Uri url = Uri.parse(ViewUtil.getConfig().getDownload());
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When other activities sit below this one in its task, the launch screen finishes itself
        // as soon as it comes back into view.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On Android 8.0 only, a translucent or floating activity that asks for a fixed
        // orientation is rejected with an exception. The theme is therefore checked first through
        // the hidden Window attributes and ActivityInfo.isTranslucentOrFloating. If reflection
        // fails, the flag stays false and the orientation is set as usual.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {//8.0
            boolean translucentOrFloating = false;
            try {
                TypedArray windowAttributes = obtainStyledAttributes(
                        (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null));
                Method method = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                method.setAccessible(true);
                translucentOrFloating = (Boolean) method.invoke(null, windowAttributes);
                method.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 透明或浮动窗口不设置方向
            if (translucentOrFloating) {
                return;
            }
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
