/*
 * Saves the sound switch: each change stores its checked state under DKSettingSoundEnableKey
 * through the shared editor, with no server call.
 */
package app.setting;

import base.util.ViewUtil;

import android.widget.CompoundButton;

import com.valbenix.norbezo.activity.setting.SettingActivity;

public class SoundSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public SoundSwitchListener(SettingActivity activity) {}

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ViewUtil.getEditor().putBoolean("DKSettingSoundEnableKey",
                checked).commit();
    }
}
