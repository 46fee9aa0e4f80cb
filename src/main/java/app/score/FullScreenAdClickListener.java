/*
 * Loads a full-screen video ad when the score screen allows a request, picking one slot key at
 * random from the first key list. The ad native is kept on the activity, and the load result goes
 * to FullScreenVideoLoadListener.
 */
package app.score;

import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.valbenix.norbezo.activity.property.ScoreGetActivity;

import java.util.List;

public final class FullScreenAdClickListener implements View.OnClickListener {
    public final ScoreGetActivity activity;

    @Override
    public final void onClick(View v) {
        ScoreGetActivity activity = this.activity;
        // The load runs only when mayRequestAd() is true, like the reward-video button.
        if (activity.mayRequestAd()) {
            // Index 0 of adKeyList holds the full-screen keys, and the reward-video button uses
            // index 1.
            List<String> keyList = activity.adKeyList.get(0);

            // Math.random() is below 1, so the index stays inside the list. With 3 keys, a value
            // of 0.7 gives index 2.
            int adIndex = (int) (Math.random() * keyList.size());
            String key = keyList.get(adIndex);

            activity.adLoader = TTAdSdk.getAdManager().createAdNative(activity);
            AdSlot buildSlot = (new AdSlot.Builder()).setAdLoadType(TTAdLoadType.LOAD).setCodeId(key).build();

            activity.adLoader.loadFullScreenVideoAd(buildSlot, new FullScreenVideoLoadListener(activity));
        }
    }

    public FullScreenAdClickListener(ScoreGetActivity activity) {
        this.activity = activity;
    }
}
