/*
 * Lets the user earn score through ads and shows a live countdown to the next time an ad is
 * allowed. onCreate binds the views, loads the ad key list from AppConfig or stored preferences,
 * and asks the server for the last-click time. It also starts a one-second Timer that rewrites the
 * countdown text. requestRewardAd gates each reward with mayRequestAd, which checks that keys are
 * present, that su does not run and that the clock is past nextAdTime. It then posts the ad
 * position, and on success refreshes the score and stores the returned next_time. nextAdTime is
 * shared by the gate, the reward callback and the countdown.
 */
package com.valbenix.norbezo.activity.property;

import base.util.ViewUtil;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.valbenix.norbezo.R;
import com.valbenix.norbezo.activity.mine.UserOrdersActivity;
import com.valbenix.norbezo.base.BaseActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import app.score.CoinsToScoreClickListener;
import app.score.FullScreenAdClickListener;
import app.score.RewardVideoClickListener;
import app.score.ScoreToCoinsClickListener;
import app.score.ScoreNextTimeCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.UserCallback;
import chat.service.ActivityNavigator;
import chat.service.AppConfig;
import chat.service.HttpClient;
import chat.service.UserManager;
import app.chat.ui.AppUtils;

import java.io.DataOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScoreGetActivity extends BaseActivity {
    public TextView scoreText;
    public TextView countdownText;
    public Timer countdownTimer;
    public TimerTask countdownTask;
    public ConstraintLayout coinsToScoreLayout;
    public ConstraintLayout scoreToCoinsLayout;
    public ConstraintLayout orderLayout;
    public ImageView fullScreenAdButton;
    public ImageView rewardVideoButton;
    /**
     * Ad key entries loaded in onCreate; when this is null or empty, mayRequestAd refuses with a
     * restart hint.
     */
    public List<List> adKeyList;
    public TTAdNative adLoader;
    public TTFullScreenVideoAd fullScreenAd;
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Time in whole seconds before which ad rewards are refused; the countdown and mayRequestAd
     * both compare it with currentTimeMillis / 1000, and while it is 0 the time check passes.
     */
    public long nextAdTime;

    /**
     * Returns true when an ad reward may be requested: ad keys are loaded,
     * the device is not rooted and the clock is past the next allowed time.
     */
    public boolean mayRequestAd() {
        if (adKeyList == null || adKeyList.size() == 0) {
            ToastUtil.showToast("未获取到广告key,重启app重试");
            return false;
        }


        // Stays false when the su probe throws, so a device without an su binary passes; only an
        // su that starts and exits with 0 blocks ads. The probe is synchronized on the activity,
        // so concurrent calls never run two su processes at once.
        boolean rootCheck = false;
        synchronized (this) {
            Process process = null;
            DataOutputStream os = null;
            try {
                // on a rooted device "su" starts and exits with code 0
                process = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes("exit\n");
                os.flush();
                int exitValue = process.waitFor();
                rootCheck = exitValue == 0;
            } catch (Exception e) {
                Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "+e.getMessage());
            }
            finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (rootCheck) {
            ToastUtil.showToast("root手机不支持");
            return false;
        }
        // Example: with the clock at 1000 seconds and nextAdTime at 1060, the request is refused;
        // at 1060 or later it passes.
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        if (currentTimestamp < nextAdTime) {
            ToastUtil.showToast("时间貌似有问题");
            return false;
        }
        return true;
    }

    public void requestRewardAd(int position) {
        if (!this.mayRequestAd()) {
            return ;
        }
        // On code 0 the score is refreshed first, then nextAdTime is replaced by the server's
        // next_time, which the countdown reads on its next tick.
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
                if (code == 0) {
                    refreshScore();
                    nextAdTime = response.getJSONData().getLongValue("next_time");

                }
                // The server message is shown for both success and failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(message);
                    }
                });
            }
        };
        // position comes from the caller, channel is always 0, and the device uuid is sent along.
        JSONObject params = new JSONObject();
        String uuid = AppUtils.getUuid();
        params.put("position", position);
        params.put("uuid", uuid);
        params.put("channel", 0);
        HttpClient.request("property/ad/get", params, true, callback);
    }

    /**
     * Shows the cached score at once, then refetches user info and writes the new score on the UI
     * thread. The callback ignores its arguments and rereads UserManager. It needs the current
     * user to have a property object.
     */
    public void refreshScore() {
        StringBuilder appender = new StringBuilder();
        appender.append(UserManager.getInstance().getCurrentUser().fetchProperty().getScore());
        scoreText.setText(appender.toString());
        UserManager.getInstance().fetchMyInfo(new UserCallback() {
            @Override
            public void onComplete(DKUser user, int status, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder appender = new StringBuilder();
                        appender.append(UserManager.getInstance().getCurrentUser().fetchProperty().getScore());
                        scoreText.setText(appender.toString());
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score);
        scoreText = findViewById(R.id.property_score_count);
        navigationBar = findViewById(R.id.navigation_bar);
        countdownText = findViewById(R.id.score_text_countdown);
        fullScreenAdButton = findViewById(R.id.close_button);
        rewardVideoButton = findViewById(R.id.help_button);
        coinsToScoreLayout = findViewById(R.id.ad_layout);
        scoreToCoinsLayout = findViewById(R.id.reward_layout);
        orderLayout = findViewById(R.id.score_layout_orders);



        ProgressBar scoreProgressBar = findViewById(R.id.progressBarScore);
        ProgressBar coinProgressBar = findViewById(R.id.progressBarCoin);
        // Each ad or exchange view gets a listener holding this activity, which can reach
        // requestRewardAd and the shared ad fields.
        fullScreenAdButton.setOnClickListener(new FullScreenAdClickListener(this));
        rewardVideoButton.setOnClickListener(new RewardVideoClickListener(this));
        coinsToScoreLayout.setOnClickListener(new CoinsToScoreClickListener(this));
        scoreToCoinsLayout.setOnClickListener(new ScoreToCoinsClickListener(this));

        // The timer is cancelled here as well as in onDestroy; a second Timer.cancel has no
        // further effect.
        navigationBar.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                countdownTimer.cancel();
            }
        };

        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserManager.getInstance().getUserId();
                ActivityNavigator.getInstance().startActivity(UserOrdersActivity.class, 0, null, false);

            }
        });

        navigationBar.setTitle("免费获取神秘值");

        // Keys cached in AppConfig.pages are used first. Otherwise the stored DKAdKeys JSON array,
        // or an empty array when it is absent, is parsed and written back to AppConfig so later
        // reads skip the parsing.
        AppConfig config = AppConfig.getInstance();
        List adKeys = config.pages;
        if (adKeys == null) {
            String storedKeys = ViewUtil.getPreferences().getString("DKAdKeys", "[]");
            adKeys = JSON.parseArray(storedKeys).toJavaList(List.class);
            config.pages = adKeys;
        }
        adKeyList = adKeys;

        // An empty HUD is shown and passed, together with this activity, to ScoreNextTimeCallback
        // while the last-click time is fetched; refreshScore is called right after the request is
        // issued.
        ToastUtil.HudView hud = ToastUtil.showHud("");
        JSONObject params = new JSONObject();
        HttpClient.request("version/ad/last/click", params, true, new ScoreNextTimeCallback(this, hud));
        refreshScore();

        // Runs on the Timer thread, so view updates are posted to the UI thread. Example:
        // nextAdTime 1060 at time 1015 shows 45 remaining seconds, and from 1060 on the ready
        // message appears.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long current = System.currentTimeMillis() / 1000;
                        if (current < nextAdTime) {
                            StringBuilder appender = new StringBuilder();
                            appender.append("倒计时");
                            appender.append(nextAdTime-current);
                            appender.append("秒后可以点广告获取神秘值");
                            countdownText.setText(appender.toString());
                        }
                        else {
                            countdownText.setText("当前可以点击广告获取神秘值了");
                        }

                    }
                });

            }
        };
        this.countdownTimer =  new Timer();
        // The first tick runs at once, then one runs every 1000 ms until the timer is cancelled.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops countdown ticks from touching views after destruction, and the ad
        // objects are released by clearing their references.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        if (this.fullScreenAd != null) {
            this.fullScreenAd = null;
        }
        if (this.rewardVideoAd != null) {
            this.rewardVideoAd = null;
        }

    }
}
