/*
 * Hosts the home screen, which needs write access to external storage. It adds HomeFragment as the
 * full content and makes Back leave edit mode before leaving the screen. On each start it notifies
 * the application controller and refreshes widgets.
 */
package com.zenderex.dante;

import android.Manifest;
import android.content.Intent;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.MarvelActivity;
import com.zenderex.avengers.activity.WelcomeActivity;
import com.zenderex.avengers.helper.WidgetUpdater;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.util.PermissionChecker;

public class HomeActivity extends MarvelActivity {

    @Override
    protected int getPrimaryThemeRes() {
        return ThemeManager.getInstance().getFlagSecondaryColor();
    }

    @Override
    protected int getDefaultThemeRes() {
        return ThemeManager.getInstance().getFlagSecondaryColor();
    }

    @Override
    protected void initContent() {
        // Without the permission, the user is sent to WelcomeActivity with this class's name in
        // the "home_activity" extra. finish and return keep this screen from showing and skip
        // adding the fragment.
        if (!PermissionChecker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("home_activity", getClass().getName());
            startActivity(intent);
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
    }

    @Override
    public void onBackPressed() {
        // While edit mode is on, Back only turns it off; a second press reaches the default
        // handling.
        if (PrefsManager.getInstance().isEditMode()) {
            PrefsManager.getInstance().setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens, so the widgets are refreshed
        // each time.
        BaseApplication.getInstance().getController().onStart();
        WidgetUpdater.refreshWidgets(this);
    }
}
