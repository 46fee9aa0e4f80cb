/*
 * Login screen that signs in with an 11-character phone number and either a password or an SMS
 * code. The login button stays disabled until AesUtil.loadKey returns a non-empty value; if it is
 * empty at creation, a version fetch runs with InitCallback instead. In password mode the hashed
 * password goes to user/login through LoginSyncCallback wrapping LoginCallback. In code mode the
 * code goes to user/register through RegisterSyncCallback wrapping RegisterCallback, and both
 * requests include the cached push token. codeMode, toggled by the switch button, selects the path
 * and what the input field means. A 2-second timer rotates hint texts, and the screen closes
 * itself on resume or on a later start while logged in.
 */
package com.valbenix.norbezo.activity.login;

import base.util.ViewUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import d.i.a.callback.RequestCallback;
import chat.service.ActivityNavigator;
import chat.service.HttpClient;
import chat.service.LoginSyncCallback;
import chat.service.RegisterSyncCallback;
import chat.service.UserManager;
import chat.service.VersionManager;
import app.login.InitCallback;
import app.login.LoginCallback;
import app.login.RegisterCallback;
import app.chat.ui.AesUtil;
import app.chat.ui.AppUtils;
import app.chat.ui.DensityUtil;
import app.chat.ui.KeyboardUtils;

import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.common.PrivacyActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

    public Button loginButton;
    public Button sendCodeButton;
    public ImageView menuImage;
    public Button switchModeButton;
    public TextView tipText;
    public TextView inputLabel;
    public Timer tipTimer;
    public TimerTask tipTask;
    /**
     * False means password login and true means SMS-code login; passwordEdit holds either the
     * password or the code.
     */
    public boolean codeMode;
    /**
     * Ticks counted by the send-code countdown, reset to 0 when it starts; the button shows 60
     * minus this value.
     */
    public int countdownSeconds = 0;
    /**
     * Non-null only while a countdown runs; the 60th tick or a failed SMS request cancels it and
     * sets it back to null.
     */
    public Timer countdownTimer;
    public TimerTask countdownTask;
    public EditText passwordEdit;
    public EditText phoneEdit;
    /**
     * Set on the first onStart; a later onStart closes the screen once a login has happened.
     */
    public boolean started;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press returns false without reaching the superclass, so the activity does
        // not handle it; repeats and all other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&(event.getRepeatCount() == 0)) {
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // If ViewUtil.isLoggedIn() reports true when the screen resumes, the screen closes itself.
        if (ViewUtil.isLoggedIn()) {
            this.finish();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);


        // A long press opens the server chooser only in debuggable builds; returning false leaves
        // the event unconsumed.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (ToastUtil.isDebuggable(LoginActivity.this.getApplicationContext())) {
                    ActivityNavigator.chooseServer();
                }
                return false;
            }
        });


        // Tapping the background hides the keyboard for both fields.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(passwordEdit);
                KeyboardUtils.hideKeyboard(phoneEdit);
            }
        });

        loginButton = findViewById(R.id.loginButton);
        sendCodeButton = findViewById(R.id.sendButton);
        menuImage = findViewById(R.id.menuImg);
        switchModeButton = findViewById(R.id.switchModeBtn);
        tipText = findViewById(R.id.tipTextView);
        inputLabel = findViewById(R.id.textView3);
        passwordEdit = findViewById(R.id.passwordEdit);
        phoneEdit = findViewById(R.id.phoneEdit);

        if (ToastUtil.isDebuggable(getApplicationContext())) {
            passwordEdit.setText("PASSWORD_PLACEHOLDER");
        }

        // Starts disabled with the disabled-colour background; it is enabled below only when a key
        // is already stored.
        loginButton.setEnabled(false);

        loginButton.setBackground(ViewUtil.createCardBackground(this, DensityUtil.dpToPx(4.0F), R.color.color_btn_disabled, true));

        //loginButton dispatchLogin.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.clearFocus();
                passwordEdit.clearFocus();
                // Exactly 11 characters are required, and the digits are not otherwise checked; a
                // 10-character entry such as 1380013800 gets the toast and no request.
                if (phoneEdit.getText().length() != 11) {
                    ToastUtil.showToast("输入正确的手机号");
                }else if (!codeMode) {
                    // Password path: the text is hashed before sending, and the button is disabled
                    // for the request; this listener does not enable it again.
                    if (passwordEdit.getText().length() == 0) {
                        ToastUtil.showToast("输入密码");
                    }else {
                        String password = ViewUtil.hashPassword(passwordEdit.getText().toString());
                        ToastUtil.HudView progress = ToastUtil.showHud("登录中..", false);
                        loginButton.setEnabled(false);
                        UserManager userManager = UserManager.getInstance();
                        String phone = phoneEdit.getText().toString();
                        LoginCallback callback = new LoginCallback(LoginActivity.this, progress);
                        JSONObject params = new JSONObject();
                        params.put("username", phone);
                        params.put("password", password);
                        // An empty string is sent when no push token has been cached.
                        String pushToken = ViewUtil.getPreferences().getString("DKCachePushToken", "");
                        params.put("device_token", pushToken);
                        HttpClient.request("user/login", params, false, new LoginSyncCallback(userManager, callback));
                    }
                }else {
                    // Code path: the typed code goes to user/register, not user/login, with the
                    // same username and device_token fields.
                    if (passwordEdit.getText().length() == 0) {
                        ToastUtil.showToast("输入正确的验证码");
                    }else {
                        loginButton.setEnabled(false);
                        ToastUtil.HudView progress = ToastUtil.showHud("登录中..", false);
                        UserManager userManager = UserManager.getInstance();
                        String phone = phoneEdit.getText().toString();
                        String code = passwordEdit.getText().toString();
                        RegisterCallback callback = new RegisterCallback(LoginActivity.this,progress);
                        JSONObject params = new JSONObject();
                        params.put("username", phone);
                        params.put("code", code);
                        String pushToken = ViewUtil.getPreferences().getString("DKCachePushToken", "");
                        params.put("device_token", pushToken);
                        HttpClient.request("user/register", params, false, new RegisterSyncCallback(userManager, callback));
                    }
                }
            }
        });

        //sendCode.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single timer is kept while the countdown runs, and the button takes no tap
                // then; the timer field is cleared when the countdown ends, so a later tap starts
                // it again from 60.
                if (countdownTimer == null) {
                    // setClickable(false) blocks further taps until the countdown ends or the
                    // request fails.
                    countdownSeconds = 0;
                    sendCodeButton.setClickable(false);
                    countdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Timer ticks run on its own thread, so each tick posts its view
                            // changes to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Worked example: the first tick runs at once, raises the
                                    // count to 1 and shows 59. About 59 seconds later the 60th
                                    // tick shows 0, then restores the label, cancels the timer and
                                    // task, and clears the field.
                                    countdownSeconds +=1;
                                    sendCodeButton.setText(String.format("%d秒重试", 60-countdownSeconds));
                                    if (countdownSeconds == 60) {
                                        sendCodeButton.setClickable(true);
                                        sendCodeButton.setText("获取验证码");
                                        countdownTimer.cancel();
                                        countdownTask.cancel();
                                        countdownTimer = null;
                                    }
                                }
                            });
                        }
                    };
                    countdownTimer = new Timer();
                    countdownTimer.schedule(countdownTask, 0, 1000);
                }

                ToastUtil.HudView hud = ToastUtil.showHud("获取验证码..", false);
                // Whatever the outcome, the hud shows the returned message and is then dismissed.
                VersionManager.getInstance().sendSmsCode(phoneEdit.getText().toString(), 1, new RequestCallback() {
                    @Override
                    public void requestCompleted(DKResponse response, DKRequest request, int error, String errmsg) {
                        hud.setTitle(errmsg);
                        // A positive error ends the countdown at once, if it still runs, and
                        // restores the button.
                        if (error > 0) {
                            sendCodeButton.setClickable(true);
                            sendCodeButton.setText("获取验证码");
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer = null;
                            }
                        }
                        hud.dismiss(true);
                    }
                });
            }
        });

        // With no stored key the version fetch runs and the button stays disabled here; with a
        // key, login is enabled at once with the normal background.
        if (AppUtils.isEmpty(AesUtil.loadKey())) {
            VersionManager.getInstance().fetchVersion(new InitCallback(this));
        }else {
            loginButton.setEnabled(true);
            loginButton.setBackground(getResources().getDrawable(R.drawable.login_bg));
        }

        // Five hints; TipRotateTask shows one chosen at random every 2000 ms, the first right
        // away.
        List tips = Arrays.asList("提示: 分享邀请码可以获取大量神秘值", "提示: 拖拽消息数量气泡可以直接清空未读计数", "提示: 群资料详情中可以屏蔽消息哦", "提示: 没有神秘值了可以前往-我的-免费获取神秘值", "提示:分享app3次都可以获取神秘值哦");

        tipTask = new TipRotateTask(this, tips);
        tipTimer = new Timer();
        tipTimer.schedule(tipTask, 0, 2000);

        // Prefills the phone with the user name stored in preferences, or an empty string when
        // none was saved.
        phoneEdit.setText(ViewUtil.getPreferences().getString("DKUserNameKey", ""));

        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(LoginActivity.this, menuImage);

                popupMenu.getMenu().add(1, 1, 1, "忘记密码");
                popupMenu.getMenu().add(1, 2, 2, "用户协议");
                popupMenu.show();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == 1) {
                            // The static mode must be set before starting, because
                            // FixPasswordActivity reads it in onCreate; 3 selects its
                            // forgotten-password layout.
                            FixPasswordActivity.mode = 3;
                            ActivityNavigator.getInstance().startActivity(FixPasswordActivity.class,0,null,false);
                        }
                        if (menuItem.getItemId() == 2) {
                            ActivityNavigator.getInstance().startActivity(PrivacyActivity.class,0,null,false);
                        }
                        // Returns false after dismissing, so the click is reported as unhandled.
                        popupMenu.dismiss();
                        return false;
                    }
                });
            }
        });

        //switchcode
        switchModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is cleared on every switch, so text typed in one mode is not carried
                // into the other.
                passwordEdit.setText("");
                // Branches on the old value, because codeMode is flipped only at the end. Leaving
                // code mode hides the send button and restores masked password input; entering it
                // shows the button and a numeric keypad.
                if (codeMode) {
                    inputLabel.setText("密码");
                    passwordEdit.setHint("请填写密码");
                    sendCodeButton.setVisibility(View.INVISIBLE);
                    switchModeButton.setText("用短信验证码登录");
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    inputLabel.setText("验证码");
                    passwordEdit.setHint("请填写验证码");
                    sendCodeButton.setVisibility(View.VISIBLE);
                    switchModeButton.setText("用密码登录");
                    passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                codeMode  = !codeMode;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tip timer, so its thread no longer posts updates to a destroyed activity.
        tipTimer.cancel();
        tipTask.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (started && ViewUtil.isLoggedIn()) {
            this.finish();
        }
        started = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

}
