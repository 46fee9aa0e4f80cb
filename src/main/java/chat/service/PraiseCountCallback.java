/*
 * Reads the praise count from a successful response and hands it to an ObjectCallback as an
 * Integer, along with the request's code and description.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

public class PraiseCountCallback extends RequestCallback {

    public final ObjectCallback callback;

    public PraiseCountCallback(SubjectController service, ObjectCallback completion) {
        this.callback = completion;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        // Only code 0 reaches the callback; any other code returns without calling it.
        if (code == 0) {
            JSONObject data = (JSONObject) resp.getData();
            // castToInt converts the "praised" value whether it is sent as a number or as a
            // numeric string.
            int count = TypeUtils.castToInt(data.get("praised"));
            callback.onComplete(count, code, desc);
        }
    }
}
