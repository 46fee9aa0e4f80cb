/*
 * Saves the shake switch: each change stores its checked state under DKSettingShakeEnableKey
 * through the shared editor, with no server call.
 */
package app.setting;

import base.util.ViewUtil;

import android.widget.CompoundButton;

import com.valbenix.norbezo.activity.setting.SettingActivity;

public class ShakeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public ShakeSwitchListener(SettingActivity activity) {}

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ViewUtil.getEditor().putBoolean("DKSettingShakeEnableKey",
                checked).commit();
    }
}
