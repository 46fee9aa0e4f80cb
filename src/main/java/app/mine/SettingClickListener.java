/*
 * Opens the settings screen on any tap through the navigator, with request code 0, no extras and
 * the final flag false; the view passed in is not checked.
 */
package app.mine;

import android.view.View;

import com.valbenix.norbezo.activity.setting.SettingActivity;

import chat.service.ActivityNavigator;

/**
 * Opens the settings screen; the fragment reference is not used.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final MineFragment fragment;

    public SettingClickListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ActivityNavigator.getInstance().startActivity(SettingActivity.class, 0,  null, false);
    }
}
