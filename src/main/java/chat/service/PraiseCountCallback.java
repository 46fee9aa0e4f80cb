package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import d.a.a.e_2;
import d.a.a.k.d_2;

/**
 * Reports the value under "praised" as an int count.
 */
public class PraiseCountCallback extends RequestCallback {

    public final ObjectCallback callback;

    public PraiseCountCallback(SubjectController service, ObjectCallback completion) {
        this.callback = completion;
    }

    @Override
    public void requestCompleted(DKResponse resp, DKRequest req, int code, String desc) {
        // On a non-zero code the callback is never invoked.
        if (code == 0) {
            e_2 data = (e_2) resp.getData();
            int count = d_2.l(data.g.get("praised"));
            callback.onComplete(count, code, desc);
        }
    }
}
