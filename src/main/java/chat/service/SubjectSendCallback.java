/*
 * Continues a subject post after an earlier step reports its result. A positive code is passed
 * straight back. Otherwise the subject is sent to subject/send/v2, and that request's code and
 * message go to the listener.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKSubject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;

public class SubjectSendCallback implements ResultCallback {
    public final ResultCallback listener;
    public final DKSubject subject;

    public SubjectSendCallback(SubjectController commentService, ResultCallback listener, DKSubject subject) {
        this.listener = listener;
        this.subject = subject;
    }

    @Override
    public void onComplete(int code, String msg) {
        if (code > 0) {
            listener.onComplete(code, msg);
        } else {
            // images, sound and bonus are sent as JSON strings nested in the parameters, replacing
            // the object forms that toJSON put there.
            String images = JSON.toJSONString(subject.getImages());
            String sound = JSON.toJSONString(subject.getSound());
            String bonus = JSON.toJSONString(subject.getBonus());
            JSONObject jsonParams = (JSONObject) JSON.toJSON(subject);
            jsonParams.put("images", images);
            jsonParams.put("sound", sound);
            jsonParams.put("bonus", bonus);
            HttpClient.request("subject/send/v2", jsonParams, false, new RequestCallback() {
                @Override
                public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
                    // The request's code and message replace those of the earlier step, so a zero
                    // or negative earlier code never reaches the listener.
                    listener.onComplete(code, message);
                }
            });
        }
    }
}
