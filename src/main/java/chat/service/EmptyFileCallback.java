/*
 * FileCallback that ignores every result; the constructor argument is not stored.
 */
package chat.service;

import com.valbenix.norbezo.model.DKFile;

import d.i.a.callback.FileCallback;

public class EmptyFileCallback implements FileCallback {

    public EmptyFileCallback(VersionManager versionManager) {}

    @Override
    public void onComplete(DKFile file, int code, String msg) {
    }
}
