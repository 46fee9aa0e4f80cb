/*
 * An ObjectCallback whose onComplete does nothing with the object, code or message.
 */
package chat.service;

import d.i.a.callback.ObjectCallback;

public class NoOpObjectCallback implements ObjectCallback {
    public NoOpObjectCallback(UserManager manager) {
    }

    @Override
    public void onComplete(Object object, int code, String message) {

    }
}
