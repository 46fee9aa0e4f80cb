/*
 * Handles a dialog button by cancelling the host's permissionDialog and then starting the Android
 * application-details settings screen for the top activity's package, addressed with a package:
 * URI.
 */
package chat.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PermissionSettingsListener implements DialogInterface.OnClickListener {

    public final ActivityNavigator host;

    public PermissionSettingsListener(ActivityNavigator host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.permissionDialog.cancel();
        Uri data = Uri.parse("package:" + host.getTopActivity().getPackageName());
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", data);
        host.getTopActivity().startActivity(intent);
    }
}
