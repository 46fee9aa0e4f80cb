/*
 * Saves the ad keys that a request returns: when the status is 0, the JSON array from the response
 * is turned into a JSON string and stored under the preference key DKAdKeys.
 */
package app.launch;

import base.util.ViewUtil;

import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSON;

public class AdKeysResponseHandler extends RequestCallback {

    public AdKeysResponseHandler(MainActivity activity) {
        super();
    }

    @Override
    public void requestCompleted(DKResponse result, DKRequest request,
                                 int status, String desc) {
        // A non-zero status leaves the stored keys as they were.
        if(status == 0) {
            JSON keys = result.getJSONArray();
            ViewUtil.getEditor().putString("DKAdKeys",
                    keys.toJSONString()).commit();
        }
    }
}
