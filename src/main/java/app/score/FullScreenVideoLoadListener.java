/*
 * Shows a full-screen video ad as soon as the ad SDK finishes loading it. The loaded ad is stored
 * on the score activity, given an interaction listener and displayed at once; a load error is only
 * toasted. Of the interaction events, only a click on the ad's bar acts, by calling
 * requestRewardAd(2) on the activity.
 */
package app.score;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.valbenix.norbezo.activity.property.ScoreGetActivity;
import com.valbenix.norbezo.utils.ToastUtil;

public class FullScreenVideoLoadListener implements
        TTAdNative.FullScreenVideoAdListener {

    public final ScoreGetActivity activity;

    public FullScreenVideoLoadListener(ScoreGetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        ToastUtil.showToast(message);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd fullScreenVideoAd) {
        // Stored on the activity before it is shown; each later load replaces it.
        this.activity.fullScreenAd = fullScreenVideoAd;
        this.activity.fullScreenAd.setFullScreenVideoAdInteractionListener(
                new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        FullScreenVideoLoadListener.this.activity.requestRewardAd(2);
                    }

                    @Override
                    public void onAdClose() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                }
        );
        // Shown right after loading, without waiting for either cached callback.
        this.activity.fullScreenAd.showFullScreenVideoAd(this.activity);
    }

    @Override
    public void onFullScreenVideoCached() {
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
    }
}
