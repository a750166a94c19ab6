/*
 * Binds a row whose click opens the app's feedback screen through AppInstaller.openFeedback with
 * the clicked view's context; bindModel never reads the model.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.AppInstaller;

public class FeedbackPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstaller.openFeedback(v.getContext());
            }
        });
    }
}
