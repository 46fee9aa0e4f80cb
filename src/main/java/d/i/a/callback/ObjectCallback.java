/*
 * Callback that delivers an untyped result object together with a code and message.
 */
package d.i.a.callback;

public interface ObjectCallback {
    void onComplete(Object obj, int code, String msg);
}
