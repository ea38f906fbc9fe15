// Stand-in for the Solnodor push SDK's permission check: whether the app holds the permission.
package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

final class PermissionChecker {
    static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
