/*
 * Shows a bottom-sheet dialog that promotes another app and sends the user to it. initViews reads
 * resource ids and a package name from the launching intent's extras, then puts three screenshots,
 * an icon and three texts into the dialog's views. It wires the install button to a listener that
 * opens that package and closes the dialog. The package name is kept in a field because the
 * listener reads it later, on click, after initViews has stored it.
 */
package com.zenderex.walkr.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderex.res.R;
import com.zenderex.walkr.util.AppInstaller;

public class UpgradeActivity extends BottomDialog {

    private String packageName;

    /**
     * Reads packageName on click rather than capturing it, so it opens whatever initViews stored.
     * It finishes the activity right after the open call so the dialog does not stay behind the
     * app it launched.
     */
    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppInstaller.openApp(v.getContext(), packageName);
            finish();
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_upgrade;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        // Each extra is a resource id chosen by the caller, not literal text or image data; only
        // package_name is a plain string.
        Bundle bundle = getIntent().getExtras();
        int screenshot1 = bundle.getInt("screenshot_1");
        int screenshot2 = bundle.getInt("screenshot_2");
        int screenshot3 = bundle.getInt("screenshot_3");
        int iconRes = bundle.getInt("icon");
        int titleRes = bundle.getInt("title");
        int contentRes = bundle.getInt("content");
        int descriptionRes = bundle.getInt("description");
        packageName = bundle.getString("package_name");

        ((ImageView)dialogRoot.findViewById(R.id.screenshot_1)).setImageResource(screenshot1);
        ((ImageView)dialogRoot.findViewById(R.id.screenshot_2)).setImageResource(screenshot2);
        ((ImageView)dialogRoot.findViewById(R.id.screenshot_3)).setImageResource(screenshot3);
        ((ImageView)dialogRoot.findViewById(R.id.icon)).setImageResource(iconRes);
        ((TextView)dialogRoot.findViewById(R.id.title)).setText(titleRes);
        ((TextView)dialogRoot.findViewById(R.id.content)).setText(contentRes);
        ((TextView)dialogRoot.findViewById(R.id.description)).setText(descriptionRes);
        // Set last so a click can only happen after packageName has been filled in above.
        dialogRoot.findViewById(R.id.install).setOnClickListener(installClickListener);
    }
}
