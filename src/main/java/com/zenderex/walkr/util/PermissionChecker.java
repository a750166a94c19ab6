/*
 * Reports whether this app currently holds the named permission, using the support library's
 * ContextCompat check.
 */
package com.zenderex.walkr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
