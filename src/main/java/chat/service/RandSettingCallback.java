/*
 * Adapts a completed rand-setting request to a ResultCallback: the result code and error text go
 * through unchanged, while the response and request are dropped.
 */
package chat.service;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;

import d.i.a.callback.RequestCallback;
import d.i.a.callback.ResultCallback;

public class RandSettingCallback extends RequestCallback {
   public final ResultCallback listener;

   public RandSettingCallback(UserManager controller, ResultCallback listener) {
      this.listener = listener;
   }

   @Override
   public void requestCompleted(DKResponse response, DKRequest request, int resCode, String errorText) {
      this.listener.onComplete(resCode, errorText);
   }
}
