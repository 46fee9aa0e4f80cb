/*
 * Lets a user set a first password, change it, or recover it with an SMS code, depending on the
 * static mode and on the setting fetched for the current user. onCreate binds the views, picks the
 * title and which rows show, and wires two buttons. Submit checks the two password fields and
 * hashes the new password. If hasPassword is false it posts the password to user/setPassword; if
 * true it posts it to user/fixPassword with the SMS code and phone. The send-code button starts a
 * CountdownTask on a Timer and asks VersionManager for an SMS code, and onDestroy cancels the
 * timer and task.
 */
package com.valbenix.norbezo.activity.login;

import base.util.ViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import d.i.a.callback.ResultCallback;
import chat.service.HttpClient;
import chat.service.UserManager;
import chat.service.VersionManager;
import app.login.CountdownTask;
import app.login.FixPasswordCallback;
import app.login.SendCodeCallback;
import app.login.SetPasswordCallback;
import app.chat.ui.AppUtils;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class FixPasswordActivity extends BaseActivity {

    public Button submitButton;
    public Button sendCodeButton;
    public EditText phoneEdit;
    public EditText codeEdit;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public ConstraintLayout oldPasswordLayout;
    public ConstraintLayout codeLayout;
    /**
     * Taken from UserManager in onCreate; when it is null no setting is fetched, and only mode can
     * change hasPassword from its default false.
     */
    public DKUser user;
    /**
     * Chooses the submit path: true requires an SMS code and calls user/fixPassword, false calls
     * user/setPassword with the password alone.
     */
    public boolean hasPassword;
    /**
     * Created by the first send-code tap and not reset anywhere in this class; cancelled in
     * onDestroy together with countdownTask.
     */
    public Timer countdownTimer;
    public TimerTask countdownTask;
    public int countdownSeconds = 0;
    /**
     * Static, so a caller sets it before starting this screen. 1 forces the first-set path. 2 and
     * 3 force the code path, and 3 also clears and enables the phone field. Other values change
     * nothing.
     */
    public static int mode = 0;

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_fix_password);
        navigationBar = findViewById(R.id.nav_view);
        submitButton = findViewById(R.id.loginButton);
        sendCodeButton = findViewById(R.id.sendButton);
        TextView phoneLabel = findViewById(R.id.textView2);
        TextView codeLabel = findViewById(R.id.textView3);
        TextView newPasswordLabel = findViewById(R.id.textView4);
        TextView confirmPasswordLabel = findViewById(R.id.textView5);
        phoneEdit = findViewById(R.id.phoneEdit);
        codeEdit = findViewById(R.id.codeEdit);
        newPasswordEdit = findViewById(R.id.newPassword);
        confirmPasswordEdit = findViewById(R.id.confirmPassword);
        oldPasswordLayout = findViewById(R.id.old_layout);
        codeLayout = findViewById(R.id.code_layout);
        ConstraintLayout passwordLayout = findViewById(R.id.passwordLayout);
        ConstraintLayout confirmPasswordLayout = findViewById(R.id.confirmPasswordLayout);

        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FixPasswordActivity.this.finish();
            }
        };


        // A present user starts on the code path with their user name as the phone; the fetched
        // setting may then switch the path.
        user = UserManager.getInstance().getCurrentUser();

        if (user != null) {
            phoneEdit.setText(user.getUsername());
            hasPassword = true;

            // The result comes through a callback and is moved to the UI thread because it changes
            // views. Only code 0 applies it, so on failure the values set in onCreate stay.
            user.fetchSetting(new ResultCallback (){
                @Override
                public void onComplete(int code, String errmsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // A password flag of 1 gives the change title and shows the
                                // old-password and code rows. Any other value gives the first-set
                                // title and hides both rows.
                                hasPassword = user.getSetting().getPassword() == 1 ? true : false;
                                if (hasPassword) {
                                    navigationBar.setTitle("修改密码");
                                }else {
                                    navigationBar.setTitle("首次设置密码");
                                }
                                if (hasPassword) {
                                    oldPasswordLayout.setVisibility(View.VISIBLE);
                                    codeLayout.setVisibility(View.VISIBLE);
                                } else {
                                    oldPasswordLayout.setVisibility(View.GONE);
                                    codeLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            });
        }

        // These checks run right after the fetch is started, so a successful fetch applied
        // afterwards can overwrite the hasPassword and title they set.
        if (mode == 1) {
            hasPassword = false;
            navigationBar.setTitle("首次设置密码");
        }

        if (mode == 2) {
            hasPassword = true;
            navigationBar.setTitle("修改密码");
        }

        // Forgotten-password mode: the phone field is emptied and made editable so a number can be
        // typed, and submit is enabled.
        if (mode == 3) {
            hasPassword = true;

            navigationBar.setTitle("忘记密码");
            phoneEdit.setEnabled(true);
            phoneEdit.setText("");
            submitButton.setEnabled(true);
        }


        //submit.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty and equal; each failure shows a toast and returns
                // before any request. For example, "abc" and "abd" pass the empty check and stop
                // at the mismatch.
                if (newPasswordEdit.getText().toString().isEmpty() || confirmPasswordEdit.getText().toString().isEmpty()) {
                    ToastUtil.showToast("输入密码");
                    return;
                }

                if (!(newPasswordEdit.getText().toString().contentEquals(confirmPasswordEdit.getText().toString()))) {
                    ToastUtil.showToast("输入密码不一致");
                    return;
                }

                if (!hasPassword) {
                    // The new password is hashed before it is put in the request, the same
                    // step the login screen applies.
                    String password = ViewUtil.hashPassword(newPasswordEdit.getText().toString());
                    SetPasswordCallback callback = new SetPasswordCallback(FixPasswordActivity.this);
                    JSONObject params = new JSONObject();
                    params.put("password", password);
                    HttpClient.request("user/setPassword", params, false, callback);
                }else {
                    // The code path requires a non-empty SMS code, and the phone is read from the
                    // field as typed.
                    if (AppUtils.isEmpty(codeEdit.getText().toString())) {
                        ToastUtil.showToast("输入验证码");
                        return;
                    }
                    String password = ViewUtil.hashPassword(newPasswordEdit.getText().toString());
                    String code = codeEdit.getText().toString();
                    String phone = phoneEdit.getText().toString();
                    FixPasswordCallback callback = new FixPasswordCallback(FixPasswordActivity.this);
                    // The keys differ from the first-set request: pass, code and phone instead of
                    // password.
                    JSONObject params = new JSONObject();
                    params.put("pass", password);
                    params.put("code", code);
                    params.put("phone", phone);
                    HttpClient.request("user/fixPassword", params, false, callback);
                }
            }
        });

        //sendCode.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap while the field is null builds the timer, which runs CountdownTask at
                // once and then every 1000 ms. Since the field is never cleared here, later taps
                // only request another code.
                if (countdownTimer == null) {

                    countdownTask = new CountdownTask(FixPasswordActivity.this);
                    countdownTimer = new Timer();
                    countdownTimer.schedule(countdownTask, 0, 1000);
                }

                ToastUtil.HudView hud = ToastUtil.showHud("获取验证码..", false);
                // Sends the phone as typed with type 1; the hud goes to SendCodeCallback along
                // with this activity.
                VersionManager.getInstance().sendSmsCode(phoneEdit.getText().toString(), 1, new SendCodeCallback(FixPasswordActivity.this, hud));
            }
        });


        // Runs last in onCreate, so the stored user name replaces the phone text set from the
        // current user or cleared for mode 3.
        phoneEdit.setText(ViewUtil.getPreferences().getString("DKUserNameKey", ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops the Timer's background thread, so the task no longer runs after the
        // activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (countdownTask!= null) {
            countdownTask.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
