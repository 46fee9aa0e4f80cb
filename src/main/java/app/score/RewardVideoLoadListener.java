/*
 * Shows a rewarded video ad as soon as the ad SDK loads it, and asks the score activity for a
 * reward once the SDK reports its reward check. The loaded ad is stored on the activity, given an
 * interaction listener and displayed at once; load errors are only toasted. Among the interaction
 * events only onRewardVerify acts, by calling requestRewardAd(3); the others, including
 * onRewardArrived, have empty bodies.
 */
package app.score;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.valbenix.norbezo.activity.property.ScoreGetActivity;
import com.valbenix.norbezo.utils.ToastUtil;

public class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {

    public final ScoreGetActivity activity;

    public RewardVideoLoadListener(ScoreGetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
        // Kept on the activity; each new load replaces the previous ad.
        this.activity.rewardVideoAd = rewardVideoAd;
        this.activity.rewardVideoAd.setRewardAdInteractionListener(
                new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                               String rewardName, int code, String msg) {
                        // The callback's arguments are not read here; each onRewardVerify call
                        // leads to one requestRewardAd(3).
                        RewardVideoLoadListener.this.activity.requestRewardAd(3);
                    }

                    @Override
                    public void onSkippedVideo() {
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }
                });
        // Shown right after loading, not after the cached callbacks.
        this.activity.rewardVideoAd.showRewardVideoAd(this.activity);
    }

    @Override
    public void onRewardVideoCached() {
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
    }
}
