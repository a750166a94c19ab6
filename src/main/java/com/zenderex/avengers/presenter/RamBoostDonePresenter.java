package com.zenderex.avengers.presenter;

import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.res.R;

/**
 * The row that replaces the app rows after a boost: model.data is the freed amount in bytes.
 */
public class RamBoostDonePresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel model) {
        helper.find(R.id.boost_result).setText(view.getContext().getString(R.string.ram_boost_freed)
                + FormatHelper.formatSizeOrDash((Long) model.data));
    }
}
