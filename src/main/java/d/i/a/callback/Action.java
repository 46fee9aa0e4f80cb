/*
 * Callback with no arguments, called when an action has finished.
 */
package d.i.a.callback;

public interface Action {
    void onDone();
}
