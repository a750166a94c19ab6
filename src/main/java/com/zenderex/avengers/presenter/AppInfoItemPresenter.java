package com.zenderex.avengers.presenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.res.R;

/**
 * One app row: icon, name, version and size. A tap asks the system to uninstall the app; the
 * screens drop the row when the package is removed.
 */
public class AppInfoItemPresenter extends BasePresenter {

    private MarvelModel.AppItem appItem;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getContext().startActivity(new Intent(Intent.ACTION_DELETE,
                    Uri.parse("package:" + appItem.packageName)));
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        appItem = (MarvelModel.AppItem) model.data;
        helper.find(R.id.app_icon).image(appItem.icon);
        helper.find(R.id.app_name).setText(appItem.appName);
        helper.find(R.id.app_version).setText(appItem.versionName);
        helper.find(R.id.app_size).setText(FormatHelper.formatSizeOrDash(appItem.size));
        helper.setOnClickListener(clickListener);
    }
}
