package com.zenderex.avengers.presenter;

import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.adapter.ViewAction;

/**
 * A card's presenter: ViewBinder.update hands it the model (it may be null), ViewBinder.release
 * releases what the last bind held.
 */
public abstract class BasePresenter extends ViewAction {

    @Override
    protected void update(Object model) {
        bindModel((MarvelModel) model);
    }

    @Override
    protected void release() {
        unbind();
    }

    protected void bindModel(MarvelModel model) {
    }

    protected void unbind() {
    }
}
