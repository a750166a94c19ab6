package com.zenderex.walkr.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store and mail links. The store app is the host's; without one the web store opens.
 */
public class AppInstaller {

    /** Opens the store page of a package. */
    public static void openApp(Context context, String packageName) {
        open(context, "details?id=" + packageName);
    }

    /** Opens the store's list of the developer's apps (the package namespace, e.g. com.designed4you). */
    public static void install(Context context) {
        String pkg = context.getPackageName();
        int cut = pkg.indexOf('.', pkg.indexOf('.') + 1);
        open(context, "search?q=" + (cut > 0 ? pkg.substring(0, cut) : pkg));
    }

    public static void openFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static void open(Context context, String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/" + query));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
