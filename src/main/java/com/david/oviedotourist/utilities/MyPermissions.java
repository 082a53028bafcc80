/*
 * Static helpers that lead the user to turn on a service or grant runtime permissions.
 * requestServiceActivation only shows a dialog and, on OK, starts the activity for a given intent
 * action. requestPermissionsFromActivity sends one request per permission, sometimes behind a
 * rationale dialog, and the answers arrive later in the activity's onRequestPermissionsResult
 * under each permission's own request code, so the caller must handle those codes. Its three
 * arrays are read by the same index, so messageIds and requestCodes must be at least as long as
 * permissions.
 */
package com.david.oviedotourist.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

public class MyPermissions {
    /**
     * Some static methods which ask the user for services and permissions
     */

    /**
     * Shows a dialog whose positive button opens the screen of the given action, for instance the
     * settings where the user can switch the service on. The other button just closes it.
     */
    public static void requestServiceActivation(final Activity activity, int titleId, int messageId,
                                                final String action) {
        new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action decides which screen opens; HomeTest expects the general
                        // system settings, LiveTourTest the location source settings.
                        activity.startActivity(new Intent(action));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks for each permission with its own request code, one permission per request. Where
     * Android says a rationale should be shown, its message comes first and the request follows
     * once the user accepts it.
     */
    public static void requestPermissionsFromActivity(final Activity activity, String[] permissions,
                                                      int[] messageIds, int[] requestCodes) {
        for (int i = 0; i < permissions.length; i++) {
            // A new one-element array on each pass, final so the anonymous listener below keeps
            // this pass's permission; requestPermissions takes an array.
            final String[] permission = {permissions[i]};
            final int requestCode = requestCodes[i];

            // Android returns true here when the user has already refused the permission without
            // choosing not to be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission[0])) {
                new AlertDialog.Builder(activity)
                        .setMessage(messageIds[i])
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is sent only when OK is pressed; the dialog has no
                                // other button, and closing it another way sends nothing.
                                ActivityCompat.requestPermissions(activity, permission, requestCode);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(activity, permission, requestCode);
            }
        }
    }
}
