/*
 * Bottom-sheet dialog whose go button passes this app's own package name to AppInstaller.openApp
 * and then closes the dialog.
 */
package com.zenderex.avengers.activity;

import android.view.View;

import com.zenderex.resources.R;
import com.zenderex.walkr.util.AppInstaller;
import com.zenderex.walkr.view.BottomDialog;

public class RatingActivity extends BottomDialog {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_rating;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        dialogRoot.findViewById(R.id.go).setOnClickListener(rateClickListener);
    }

    private View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppInstaller.openApp(v.getContext(), v.getContext().getPackageName());
            finish();
        }
    };
}
