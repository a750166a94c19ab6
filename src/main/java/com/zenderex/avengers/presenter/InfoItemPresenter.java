/*
 * Fills a static info row from the model, casting each value to Integer: data is the title string
 * resource, extraData the content string resource and extraData2 the icon resource.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.common.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.theme.ThemeIcon;

public class InfoItemPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        helper.find(R.id.item_title).setText((Integer) data.data);
        helper.find(R.id.item_content).setText((Integer) data.extraData);
        ((ThemeIcon) view.findViewById(R.id.item_icon)).setImageResId((Integer) data.extraData2);
    }
}
