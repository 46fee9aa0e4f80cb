/*
 * Shows an About screen with a back button and a version line built from the package's version
 * name and code. Tapping the version line sets a static web address on DKWebActivity and opens
 * that page through ActivityNavigator.
 */
package com.valbenix.norbezo.activity.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.utils.DKWebActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import chat.service.ActivityNavigator;

public class AboutActivity extends BaseActivity {

    public TextView versionText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        this.navigationBar = this.findViewById(R.id.navigation_bar);
        this.navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        };
        this.navigationBar.setTitle("关于");

        this.versionText = this.findViewById(R.id.version_text);
        String versionName = ToastUtil.getVersionName(this);
        // Starts at 0 so that, if the package lookup throws, the line still renders, for example
        // as "version <name>(0) auto".
        int versionCode = 0;
        PackageManager pm = this.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.versionText.setText(String.format("version %s(%s) auto", versionName, versionCode + ""));

        this.versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is handed over through a static field on DKWebActivity, assigned
                // before the navigator starts that page, and no Intent extras are used.
                DKWebActivity.url = "https://homepage.example";
                ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
            }
        });
    }


}
