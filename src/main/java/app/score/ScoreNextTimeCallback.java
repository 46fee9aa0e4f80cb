/*
 * Handles the reply that gives the next ad time. On success it stores next_time from the response
 * data on the activity as a long. The loading HUD is hidden whether or not the request worked.
 */
package app.score;

import com.valbenix.norbezo.activity.property.ScoreGetActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.utils.ToastUtil;

import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSONObject;

public class ScoreNextTimeCallback extends RequestCallback {

    public final ScoreGetActivity activity;
    public final ToastUtil.HudView hudView;

    public ScoreNextTimeCallback(ScoreGetActivity activity, ToastUtil.HudView hudView) {
        super();
        this.activity = activity;
        this.hudView = hudView;
    }

    @Override
    public void requestCompleted(DKResponse result, DKRequest request,
                                 int status, String desc) {
        if(status == 0) {
            JSONObject data = result.getJSONData();
            // fastjson's getLongValue gives 0 when next_time is absent.
            this.activity.nextAdTime = data.getLongValue("next_time");
        }
        // Outside the status check, so the HUD cannot stay up after a failed request.
        ToastUtil.setHudVisible(hudView, false);
    }
}
