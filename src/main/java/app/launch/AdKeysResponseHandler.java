package app.launch;

import a.u.s;

import com.valbenix.norbezo.activity.root.MainActivity;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import d.a.a.a_2;

/**
 * Saves the ad-key array returned by the server into preferences under "DKAdKeys".
 */
public class AdKeysResponseHandler extends RequestCallback {

    public AdKeysResponseHandler(MainActivity activity) {
        super();
    }

    @Override
    public void requestCompleted(DKResponse result, DKRequest request,
                                 int status, String desc) {
        if(status == 0) {
            a_2 keys = result.getJSONArray();
            // Written only when status is 0, so a failed request keeps the previously saved keys.
            s.O0().putString("DKAdKeys",
                    keys.a()).commit();
        }
    }
}
