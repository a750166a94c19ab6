/*
 * Builds the onboarding pages shown by the WelcomeBaseActivity base. initViews fills the inherited
 * pages list with one permission page, which holds a single item asking for external storage read
 * and write access along with its icon, title and content resources.
 */
package com.zenderex.avengers.activity;

import android.Manifest;

import com.zenderex.res.R;
import com.zenderex.walkr.view.WelcomeBaseActivity;

public class WelcomeActivity extends WelcomeBaseActivity {
    @Override
    protected void initViews() {
        // 权限引导
        WelcomePage permissionPage = new WelcomePage(WelcomeBaseActivity.ItemType.PERMISSION);
        permissionPage.title = getString(R.string.permission_title);
        permissionPage.message = getString(R.string.permission_storage_tips);
        WelcomeItem storageItem = new WelcomeItem(WelcomeBaseActivity.ItemType.PERMISSION, this);
        // Both storage permissions are requested together as one item.
        storageItem.permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        storageItem.extra = 1000;
        storageItem.iconResId = R.drawable.permission_folder;
        storageItem.title = R.string.permission_storage_title;
        storageItem.content = R.string.permission_storage_content;
        permissionPage.items.add(storageItem);
        pages.add(permissionPage);
    }
}
