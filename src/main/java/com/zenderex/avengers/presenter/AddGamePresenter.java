/*
 * Makes the whole card start GameAddActivity from the tapped view's context when tapped; the model
 * is never read.
 */
package com.zenderex.avengers.presenter;

import android.content.Intent;
import android.view.View;

import com.zenderex.avengers.activity.GameAddActivity;
import com.zenderex.avengers.model.MarvelModel;

/**
 * The home screen's add button opens GameAddActivity.
 */
public class AddGamePresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel model) {
        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), GameAddActivity.class));
            }
        });
    }
}
