/*
 * Extracts the orderId string from a successful response's JSON data and hands it to the listener
 * with the original code and message; any non-zero code yields null instead.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;

public class OrderIdCallback extends RequestCallback {
    public final ObjectCallback listener;

    public OrderIdCallback(LabelCatalog labelCatalog, ObjectCallback listener) {
        this.listener = listener;
    }

    @Override
    public void requestCompleted(DKResponse response, DKRequest request, int code, String message) {
        if (code == 0) {
            // getString gives null when the data has no orderId key.
            String orderId = response.getJSONData().getString("orderId");
            listener.onComplete(orderId, code, message);
        } else {
            listener.onComplete(null, code, message);
        }
    }
}
