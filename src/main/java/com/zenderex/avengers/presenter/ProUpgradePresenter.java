/*
 * Binds a row whose click opens another app by package name, choosing the target from the running
 * app's own package name.
 */
package com.zenderex.avengers.presenter;

import android.content.Context;
import android.view.View;

import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.AppInstaller;

public class ProUpgradePresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = v.getContext();
                // The lite build points to the pro package, every other build to another app
                if (ctx.getPackageName().equals("com.zenderex.game.booster.lite")) {
                    AppInstaller.openApp(v.getContext(), "com.zenderex.game.booster.pro");
                } else {
                    // Every package name other than the lite one takes this branch, including the
                    // pro package itself.
                    AppInstaller.openApp(v.getContext(), "com.example.booster");
                }
            }
        });
    }
}
