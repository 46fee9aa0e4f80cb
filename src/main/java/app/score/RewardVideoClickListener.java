/*
 * Loads a reward video ad from a randomly chosen slot key in the score screen's second key list
 * and passes the result to RewardVideoLoadListener. Unlike the full-screen button, it does not
 * keep the ad native on the activity.
 */
package app.score;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valbenix.norbezo.activity.property.ScoreGetActivity;

import java.util.List;

public final class RewardVideoClickListener implements View.OnClickListener {
    public final ScoreGetActivity activity;

    @Override
    public final void onClick(View v) {
        ScoreGetActivity activity = this.activity;
        // Ads load only when mayRequestAd() is true; otherwise the click does nothing.
        if (activity.mayRequestAd()) {
            List<String> keyList = activity.adKeyList.get(1);

            // The index falls between 0 and the size minus 1. With 4 keys, a random value of 0.5
            // picks index 2.
            int adIndex = (int) (Math.random() * keyList.size());
            String key = keyList.get(adIndex);

            TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(new AdSlot.Builder().setAdLoadType(TTAdLoadType.LOAD).setCodeId(key).build(), new RewardVideoLoadListener(activity));
        }
    }

    public RewardVideoClickListener(ScoreGetActivity activity) {
        this.activity = activity;
    }
}
