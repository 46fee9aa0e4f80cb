/*
 * Callback that carries only a result code and a message.
 */
package d.i.a.callback;

public interface ResultCallback {
    void onComplete(int code, String msg);
}
