/*
 * Binds one detail row under an expanded clean category to its CleanItem. It first looks up the
 * item's path as an installed package to get an icon and label, and falls back to a generic icon
 * and the file name of the item's label. Its checkbox writes the selection into the shared
 * CleanManager and posts a CLEAN_ITEM_CHECK event. Each bound row listens for that event and
 * re-reads its own selected flag.
 */
package com.zenderex.avengers.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.cleaner.CleanManager;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.utils.FileUtils;

import de.greenrobot.event.EventBus;

/**
 * 清理项目的点击后详细选择框VM
 */
public class CleanDetailPresenter extends BasePresenter {

    private CleanManager.CleanItem cleanItem;

    @Override
    protected void bindModel(MarvelModel marvelModel) {

        cleanItem = (CleanManager.CleanItem) marvelModel.data;

        PackageManager pm = view.getContext().getPackageManager();
        ApplicationInfo applicationInfo;

        try {
            // When no package has this name, NameNotFoundException sends control to the fallback
            // branch, so a plain file path still gets an icon and a name.
            applicationInfo = pm.getApplicationInfo(cleanItem.path, PackageManager.GET_META_DATA);

            helper.find(R.id.icon).image(applicationInfo.loadIcon(pm));
            helper.find(R.id.desc).setText(applicationInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            helper.find(R.id.icon).image(R.drawable.clean_app_icon);
            helper.find(R.id.desc).setText(FileUtils.getFileName(cleanItem.label));
        }

        helper.find(R.id.size).setText(FormatHelper.formatSizeOrDash(cleanItem.size));
        helper.find(R.id.item_check).setChecked(cleanItem.selected);
        helper.find(R.id.item_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new checked state is passed with the item's type and path, which the manager
                // uses to find the entry; the event then lets the button and the other rows
                // refresh.
                BaseApplication.getInstance().getCleanManager().setItemSelected(((CheckBox) v).isChecked(),
                        cleanItem.type, cleanItem.path);

                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.CLEAN_ITEM_CHECK));
            }
        });

        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.CLEAN_ITEM_CHECK) {
            // The flag is read from the bound item rather than from the event, so the checkbox
            // follows whatever the manager has set on it.
            helper.find(R.id.item_check).setChecked(cleanItem.selected);
        }
    }
}
