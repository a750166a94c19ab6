/*
 * Starts other screens of the app from a caller's Activity. The two upgrade methods fill a Bundle
 * with drawable and string resource ids and a target package name, then open UpgradeActivity with
 * it, so one screen shows different content per call. openRating and openDeveloper start their
 * screens with no extras. openDanteUpgradeIfLite checks the running package and only then
 * delegates to openDanteUpgrade.
 */
package com.zenderex.avengers.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenderex.common.R;
import com.zenderex.avengers.activity.DeveloperActivity;
import com.zenderex.avengers.activity.RatingActivity;
import com.zenderex.walkr.view.UpgradeActivity;

public class ActivityNavigator {
    /**
     * Resource ids, not loaded images or text, travel under fixed keys; the receiving activity
     * finds them in the intent extras.
     */
    public static void openMarvelUpgrade(Activity activity) {
        Intent intent = new Intent(activity, UpgradeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("screenshot_1", R.drawable.screenshot_marvel_1);
        bundle.putInt("screenshot_2", R.drawable.screenshot_marvel_2);
        bundle.putInt("screenshot_3", R.drawable.screenshot_marvel_3);
        bundle.putInt("icon", R.drawable.logo_marvel);
        bundle.putInt("title", R.string.app_name_marvel);
        bundle.putInt("content", R.string.ultimate);
        bundle.putInt("description", R.string.desc_marvel);
        // package_name is the only string extra; the other seven values are int resource ids.
        bundle.putString("package_name", "com.designed4you.monster");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Same keys and steps as openMarvelUpgrade with its own resources and package name; content
     * uses R.string.ultimate in both methods.
     */
    public static void openDanteUpgrade(Activity activity) {
        Intent intent = new Intent(activity, UpgradeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("screenshot_1", R.drawable.screenshot_dante_1);
        bundle.putInt("screenshot_2", R.drawable.screenshot_dante_2);
        bundle.putInt("screenshot_3", R.drawable.screenshot_dante_3);
        bundle.putInt("icon", R.drawable.logo_dante);
        bundle.putInt("title", R.string.app_name_dante);
        bundle.putInt("content", R.string.ultimate);
        bundle.putInt("description", R.string.desc_dante);
        bundle.putString("package_name", "com.zenderex.game.booster.pro");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openRating(Activity activity) {
        Intent ratingIntent = new Intent(activity, RatingActivity.class);
        activity.startActivity(ratingIntent);
    }

    public static void openDeveloper(Activity activity) {
        Intent intent = new Intent(activity, DeveloperActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns true only when the running package equals the lite id and the upgrade screen was
     * started, so the caller can tell whether navigation happened; any other package gives false
     * and starts nothing.
     */
    public static boolean openDanteUpgradeIfLite(Activity activity) {
        String packageName = activity.getPackageName();
        if (packageName.equals("com.zenderex.game.booster.lite")) {
            openDanteUpgrade(activity);
            return true;
        }
        return false;
    }
}
