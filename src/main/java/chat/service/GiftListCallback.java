/*
 * Parses a gift-list response into DKGift objects, marks the first one as selected, and passes the
 * list on. On a non-zero code the listener gets null along with that code and message.
 */
package chat.service;

import com.valbenix.norbezo.model.DKGift;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import com.alibaba.fastjson.JSONArray;
import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;

import java.util.List;

public class GiftListCallback extends RequestCallback {
    public final ObjectCallback listener;

    public GiftListCallback(GiftController giftController, ObjectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
        if (code != 0) {
            listener.onComplete(null, code, message);
        } else {
            JSONArray array = (JSONArray) response.getData();
            List<DKGift> gifts = array.toJavaList(DKGift.class);
            if (gifts.size() > 0) {
                gifts.get(0).setSelected(true);

            }
            // An empty array still reaches the listener, as an empty list with code 0.
            listener.onComplete(gifts, 0, "ss");
        }
    }
}
