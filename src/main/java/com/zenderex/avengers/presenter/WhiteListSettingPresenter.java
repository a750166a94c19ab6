/*
 * Makes the whole settings row clickable and starts WhistListActivity from the context of the
 * tapped view.
 */
package com.zenderex.avengers.presenter;

import android.content.Intent;
import android.view.View;

import com.zenderex.avengers.activity.WhistListActivity;
import com.zenderex.avengers.model.MarvelModel;

/**
 * The white-list settings row opens WhistListActivity on tap.
 */
public class WhiteListSettingPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        helper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), WhistListActivity.class));
            }
        });
    }
}
