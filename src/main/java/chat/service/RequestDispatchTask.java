package chat.service;

import com.valbenix.norbezo.model.DKRequest;

import d.i.a.callback.RequestCallback;

/**
 * Runs one HttpClient.send call with the given request, text and callback, so it can be handed to
 * a thread or executor.
 */
public class RequestDispatchTask implements Runnable {
   public final HttpClient owner;
   public final RequestCallback listener;
   public final DKRequest request;
   public final String text;

   public RequestDispatchTask(HttpClient owner, DKRequest request, String text, RequestCallback listener) {
      this.owner = owner;
      this.request = request;
      this.text = text;
      this.listener = listener;
   }

   @Override
   public void run() {
      this.owner.send(this.request, this.text, this.listener);
   }
}
