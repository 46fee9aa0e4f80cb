/*
 * Finishes an avatar change in two steps. A failed upload (any code other than 0) passes its code
 * and message straight to the ResultCallback and makes no request. A successful upload posts the
 * uploaded file's path to the avatar endpoint, and the caller receives that request's code and
 * message instead.
 */
package chat.service;

import d.i.a.callback.FileCallback;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;
import com.valbenix.norbezo.model.DKFile;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.alibaba.fastjson.JSONObject;

public class AvatarUploadCallback implements FileCallback {
    public final ResultCallback callback;

    public AvatarUploadCallback(UserManager manager, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(DKFile file, int code, String msg) {
        if (code != 0) {
            callback.onComplete(code, msg);
            return;
        }
        String path = file.getPath();
        JSONObject params = new JSONObject();
        params.put("path", path);

        // onMainThread is false, so the caller's callback runs on whichever thread HttpClient
        // completes the request, not on the main thread.
        HttpClient.request("/user/avatar/upload/v2", params, false, new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest req, int code, String msg) {
                callback.onComplete(code, msg);
            }
        });
    }
}
