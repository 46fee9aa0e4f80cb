/*
 * Negative-button handler for the permission prompt; it cancels the navigator's shared
 * permissionDialog rather than the dialog passed in.
 */
package chat.service;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public final ActivityNavigator navigator;

    public CancelClickListener(ActivityNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.navigator.permissionDialog.cancel();
    }
}
