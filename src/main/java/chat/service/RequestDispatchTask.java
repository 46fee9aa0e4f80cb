package chat.service;

import com.valbenix.norbezo.model.DKRequest;

import d.i.a.callback.RequestCallback;

/**
 * Runs one HttpClient.send call with the given request, key and callback, so it can be handed to
 * a thread or executor.
 */
public class RequestDispatchTask implements Runnable {
   public final HttpClient owner;
   public final RequestCallback listener;
   public final DKRequest request;
   public final String key;

   public RequestDispatchTask(HttpClient owner, DKRequest request, String key, RequestCallback listener) {
      this.owner = owner;
      this.request = request;
      this.key = key;
      this.listener = listener;
   }

   @Override
   public void run() {
      this.owner.send(this.request, this.key, this.listener);
   }
}
