/*
 * Counts the file uploads of a batch on the shared CosFileTransfer and reports once, when the
 * finished count reaches uploadCount.
 */
package chat.service;

import com.valbenix.norbezo.model.DKFile;

import d.i.a.callback.FileCallback;
import d.i.a.callback.ResultCallback;

public class UploadBatchListener implements FileCallback {
    public final CosFileTransfer owner;
    public final ResultCallback listener;

    public UploadBatchListener(CosFileTransfer cosFileTransfer, ResultCallback listener) {
        this.owner = cosFileTransfer;
        this.listener = listener;
    }

    @Override
    public void onComplete(DKFile file, int code, String message) {
        owner.finishedCount++;
        if (code == 0) {
            owner.succeededCount++;
        }

        // With uploadCount 3, the third callback reports 0 if all three uploads succeeded, and
        // otherwise the code and message of that third file. The counters must start at zero for
        // each batch.
        if (owner.finishedCount == owner.uploadCount) {
            if (owner.succeededCount == owner.uploadCount) {
                listener.onComplete(0, "ss");
            } else {
                listener.onComplete(code, message);
            }
        }
    }
}
