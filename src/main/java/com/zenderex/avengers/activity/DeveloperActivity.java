/*
 * Bottom sheet with a transparent status bar, inflated from the developer layout, holding one
 * button. Tapping the button passes the tapped view's context to AppInstaller.install. initViews
 * wires the button through dialogRoot.
 */
package com.zenderex.avengers.activity;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.walkr.util.AppInstaller;
import com.zenderex.walkr.view.BottomDialog;

public class DeveloperActivity extends BottomDialog {

    private View.OnClickListener goClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppInstaller.install(v.getContext());
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_developer;
    }

    @Override
    protected void initViews() {
        dialogRoot.findViewById(R.id.go).setOnClickListener(goClickListener);

    }
}
