/*
 * Callback that delivers a DKFile together with a result code and message.
 */
package d.i.a.callback;

import com.valbenix.norbezo.model.DKFile;

public interface FileCallback {
    void onComplete(DKFile file, int code, String msg);
}
