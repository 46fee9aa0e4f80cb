/*
 * Builds the screen entirely in code as a vertical LinearLayout: title bar, two text rows that
 * each open a web page, and an account-cancel button below them. Each row hands its URL to
 * DKWebActivity through the static DKWebActivity.url just before starting it, so the page shown is
 * the one for the row tapped last. The button asks for confirmation first, then shows a hud and
 * posts user/cancel. The reply goes to a ResultForwardCallback that wraps UserManager and a
 * PrivacyHudCallback holding this activity and that hud.
 */
package com.valbenix.norbezo.activity.common;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.base.NavigationBar;
import com.valbenix.norbezo.utils.DKWebActivity;
import com.valbenix.norbezo.utils.ToastUtil;

import app.chat.ui.DensityUtil;
import app.chat.ui.MessageDialog;
import app.user.action.PrivacyHudCallback;
import chat.service.ActivityNavigator;
import chat.service.HttpClient;
import chat.service.ResultForwardCallback;
import chat.service.UserManager;

/**
 * User agreement and privacy policy pages, and cancelling the account (which logs out).
 */
public class PrivacyActivity extends BaseActivity {
    public TextView privacyRow;
    public TextView agreementRow;
    public Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Assigns the navigationBar field inherited from BaseActivity. With null attrs the bar
        // reads no android:hint, so its right button gets no hint or grey background.
        navigationBar = new NavigationBar(this, null);
        navigationBar.setTitle("用户协议");
        privacyRow = newRow("隐私政策", "http://chatapp.example/chat/protectPrivacy.html");
        agreementRow = newRow("用户协议", "http://chatapp.example/chat/usePrivacy.html");
        cancelButton = new Button(this);
        cancelButton.setText("注销账号");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.showMessageDialog("注销账号", "注销后账号将无法登录,确定注销?", new MessageDialog.OnDialogButtonListener() {
                    @Override
                    public void onButtonClick(MessageDialog dialog, int which) {
                        // Only the negative button stops here; any other value of which goes on to
                        // the request.
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            return;
                        }
                        // The hud is passed into PrivacyHudCallback below together with this
                        // activity.
                        ToastUtil.HudView hud = ToastUtil.showHud(false);
                        HttpClient.request("user/cancel", null, true, new ResultForwardCallback(UserManager.getInstance(), new PrivacyHudCallback(PrivacyActivity.this, hud)));
                    }
                });
            }
        });
        // The order of addView calls is the top-to-bottom order on screen.
        layout.addView(navigationBar);
        layout.addView(privacyRow);
        layout.addView(agreementRow);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    /**
     * Returns a 16sp row padded 16dp left and right and 14dp top and bottom, converted by
     * DensityUtil.dpToPx. The url parameter is captured by the row's own listener, so each row
     * keeps its own address.
     */
    public TextView newRow(String text, String url) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextSize(16);
        row.setPadding(DensityUtil.dpToPx(16), DensityUtil.dpToPx(14), DensityUtil.dpToPx(16), DensityUtil.dpToPx(14));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address travels in this static field, not in the start call, whose extras
                // argument is null. It is set before startActivity.
                DKWebActivity.url = url;
                ActivityNavigator.getInstance().startActivity(DKWebActivity.class, 0, null, false);
            }
        });
        return row;
    }
}
