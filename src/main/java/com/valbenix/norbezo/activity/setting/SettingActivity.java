/*
 * Shows the settings screen: rows that open other screens, copy the account ID, clear the cache or
 * log out, plus four switches. A single onClick tells the rows apart by comparing the clicked view
 * with each field. refreshSettings fills in the cache size, the account ID and the switch states
 * from the current user's setting and from shared preferences. It runs in onCreate before the
 * switch listeners are attached, so its setChecked calls there do not trigger them; a later
 * refresh, after the cache is cleared, happens with the listeners in place.
 */
package com.valbenix.norbezo.activity.setting;

import base.util.ViewUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.admin.AdminListActivity;
import com.valbenix.norbezo.activity.common.PrivacyActivity;
import com.valbenix.norbezo.activity.common.TeenActivity;
import com.valbenix.norbezo.activity.login.FixPasswordActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.EventBus;
import app.chat.ui.MessageDialog;
import app.setting.PushSwitchListener;
import app.setting.RandSwitchListener;
import app.setting.RelationDialogListener;
import app.setting.ShakeSwitchListener;
import app.setting.SoundSwitchListener;
import chat.service.ActivityNavigator;
import chat.service.CosFileTransfer;
import chat.service.DatabaseHelper;
import chat.service.UserManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public ConstraintLayout clearCacheLayout;
    public ConstraintLayout friendAddLayout;
    public ConstraintLayout changePasswordLayout;
    public ConstraintLayout teenLayout;
    public ConstraintLayout adminLayout;
    public ConstraintLayout copyLayout;
    public ConstraintLayout privacyLayout;
    public ConstraintLayout aboutLayout;

    public TextView cacheSizeText;
    public Switch pushSwitch;
    public Switch randMatchSwitch;

    public Switch shakeSwitch;
    public Switch soundSwitch;

    public TextView accountIdText;

    public Button logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);

        this.navigationBar = this.findViewById(R.id.navigation_bar);
        this.navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        };

        // Right-button clicks also go to onClick, which acts only when the clicked view is one of
        // the fields it compares against.
        this.navigationBar.rightClickListener = this;

        this.clearCacheLayout = this.findViewById(R.id.clear_cache_layout);
        this.friendAddLayout = this.findViewById(R.id.relation_layout);
        this.changePasswordLayout = this.findViewById(R.id.change_password_layout);
        this.adminLayout = this.findViewById(R.id.admin_layout);
        this.copyLayout = this.findViewById(R.id.copy_id);
        this.teenLayout = this.findViewById(R.id.teen_layout);

        this.privacyLayout = this.findViewById(R.id.privacy_layout);
        this.aboutLayout = this.findViewById(R.id.about_layout);

        this.logoutButton = this.findViewById(R.id.logout_button);

        // this::onClick passes this activity's onClick, so every row shares the one dispatcher.
        this.clearCacheLayout.setOnClickListener(this::onClick);
        this.friendAddLayout.setOnClickListener(this::onClick);
        this.teenLayout.setOnClickListener(this::onClick);
        this.adminLayout.setOnClickListener(this::onClick);
        this.copyLayout.setOnClickListener(this::onClick);
        this.changePasswordLayout.setOnClickListener(this::onClick);
        this.privacyLayout.setOnClickListener(this::onClick);
        this.aboutLayout.setOnClickListener(this::onClick);
        this.logoutButton.setOnClickListener(this::onClick);

        this.accountIdText = this.findViewById(R.id.account_id_text);

        this.cacheSizeText = this.findViewById(R.id.cache_size_text);
        this.pushSwitch = this.findViewById(R.id.push_switch);
        this.randMatchSwitch = this.findViewById(R.id.relation_switch);
        this.shakeSwitch = this.findViewById(R.id.shake_switch);
        this.soundSwitch = this.findViewById(R.id.sound_switch);

        // Must stay before the listeners are attached. Called from the UI thread, runOnUiThread
        // runs the update at once, so the initial setChecked calls finish before any listener
        // exists.
        this.refreshSettings();

        this.pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));
        this.randMatchSwitch.setOnCheckedChangeListener(new RandSwitchListener(this));

        this.soundSwitch.setOnCheckedChangeListener(new SoundSwitchListener(this));
        this.shakeSwitch.setOnCheckedChangeListener(new ShakeSwitchListener(this));



        this.navigationBar.setTitle("设置");

    }

    @Override
    public void onClick(View v) {
        // Plain ifs rather than else-if are harmless here, since the compared views are distinct
        // and at most one matches.
        if(v == this.clearCacheLayout) {
            CosFileTransfer.getInstance().deleteAllTempFiles();
            // The temp files are deleted and the database closed before the refresh, so the size
            // shown afterwards is read after the deletion.
            DatabaseHelper.getInstance().closeDatabase();
            this.refreshSettings();
        }
        if(v == this.friendAddLayout) {
            // Offers three add-friend choices in a dialog; what happens on selection is left to
            // RelationDialogListener.
            MessageDialog.showChoiceDialog("加好友选项", "", new String[]{"所有人都可以添加", "需要申请添加", "拒绝所有人"}, new RelationDialogListener(this));

        }

        if(v == this.changePasswordLayout) {
            ActivityNavigator.getInstance().startActivity(FixPasswordActivity.class, 0, null, false);
        }

        if(v == this.teenLayout) {
            this.startActivity(new Intent(this, TeenActivity.class));
        }

        if(v == this.adminLayout) {
            this.startActivity(new Intent(this, AdminListActivity.class));
        }


        if(v == this.copyLayout) {
            // Copies whatever accountIdText currently shows. If refreshSettings found no current
            // user, that is the layout's default text.
            ClipData clipData = ClipData.newPlainText("norbezo_text_msg", this.accountIdText.getText());
            ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(clipData);
            ToastUtil.showToast("复制成功");
        }

        if(v == this.privacyLayout) {
            this.startActivity(new Intent(this, PrivacyActivity.class));
        }

        if(v == this.aboutLayout) {
            this.startActivity(new Intent(this, AboutActivity.class));
        }

        if(v == this.logoutButton) {
            // Logout is only announced as a named event, and this screen does not finish itself.
            EventBus.dispatchByName("DKUserNeedLoginKey");
        }
    }

    /**
     * Runs in a fixed order with early exits: the cache size is always updated; with no current
     * user nothing else changes; with no setting the account ID is set but all four switches keep
     * their previous states, including the two that come from preferences.
     */
    public void refreshSettings() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long cacheSize = CosFileTransfer.getInstance().sizeOfCacheFiles();
                // Multiplying by 1.0 makes the division floating-point, so 3,145,728 bytes gives
                // 3.0 and the text "3.00MB". Integer division would drop the fraction. The decimal
                // separator follows the default locale.
                String cacheSizeStr = String.format("%.2fMB", cacheSize * 1.0 / 1024 / 1024);
                SettingActivity.this.cacheSizeText.setText(cacheSizeStr);

                DKUser currentUser = UserManager.getInstance().getCurrentUser();
                if(currentUser == null) return;
                // The ID the user can copy, the same one the profile page shows.
                SettingActivity.this.accountIdText.setText("" + currentUser.getSid());
                if(currentUser.fetchSetting() == null) return;

                if(currentUser.fetchSetting().getRelation() == 0) { }
                if(currentUser.fetchSetting().getRelation() == 1) { }
                if(currentUser.fetchSetting().getRelation() == 2) { }

                // A value of 0 means enabled, so getPush() == 0 checks the switch and 1 unchecks
                // it; the same holds for rand.
                SettingActivity.this.pushSwitch.setChecked(currentUser.fetchSetting().getPush() == 0);
                SettingActivity.this.randMatchSwitch.setChecked(currentUser.fetchSetting().getRand() == 0);

                // Shake and sound are stored only in local preferences, not in the user's setting,
                // and read as false when the key is absent.
                boolean shakeEnableState = ViewUtil.getPreferences().getBoolean("DKSettingShakeEnableKey" , false);
                boolean soundEnableState = ViewUtil.getPreferences().getBoolean("DKSettingSoundEnableKey" , false);
                SettingActivity.this.shakeSwitch.setChecked(shakeEnableState);
                SettingActivity.this.soundSwitch.setChecked(soundEnableState);


            }
        });
    }
}
