/*
 * Hides the ad container whenever a model is bound; the model's contents are never read.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;

public class AdHidePresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel model) {
        helper.find(R.id.ad_outer_container).setVisibility(View.GONE);
    }
}
