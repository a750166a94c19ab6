/*
 * Bottom-sheet list of apps for a RAM boost, built on the calling thread under two header rows.
 * Below Android N it groups running processes by package, sums their PSS and lists the packages
 * largest first. From N on it lists the packages from AppManager.getPackagesByType, each checked
 * when its package is in the KEY_CLEAN_WHITELIST set. Either path shows a single RAM_BOOST_NO_NEED
 * row when it produces no items.
 */
package com.zenderex.avengers.activity;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;

import com.zenderex.resources.R;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.view.BottomDialog;
import com.zenderex.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MemBoostActivity extends BottomDialog {

    protected WalkrRecyclerView recyclerView;
    protected CardAdapter adapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        adapter = new CardAdapter();
        recyclerView = dialogRoot.findViewById(R.id.bottom_dialog_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final List<MarvelModel> list = new ArrayList<>();
        list.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER));
        list.add(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_HEADER));
        adapter.setDataList(list);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            loadRunningApps();
        } else {
            loadInstalledApps();
        }
    }

    private void loadRunningApps() {
        final List<MarvelModel> itemList = new ArrayList<>();
        final List<MarvelModel.AppItem> appItems = new ArrayList<>();

        final PackageManager pm = getPackageManager();
        // Items are collected into appItems first so every package's total size is complete before
        // the sorted rows are built.
        for (final ActivityManager.RunningAppProcessInfo processInfo : AppManager.getRunningProcesses(this)) {
            try {
                // If the stripped name is not an installed package, getApplicationInfo throws; the
                // catch logs it and moves on to the next process.
                final String packageName = AppManager.stripProcessSuffix(processInfo.processName);
                final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Combine memory usage which belongs to same package.
                boolean combined = false;
                // Linear search of the packages collected so far; another process of the same
                // package adds its PSS to the existing item instead of creating a second one.
                for (final MarvelModel.AppItem item : appItems) {
                    if (item.packageName.equals(packageName)) {
                        item.size += AppManager.getProcessPss(this, processInfo);
                        combined = true;
                        break;
                    }
                }
                if (!combined) {
                    final MarvelModel.AppItem item = new MarvelModel.AppItem();
                    item.icon = appInfo.loadIcon(pm);
                    item.appName = appInfo.loadLabel(pm).toString();
                    item.size = AppManager.getProcessPss(this, processInfo);
                    item.packageName = packageName;
                    appItems.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Inserts by descending size: each item goes before the first entry it strictly exceeds,
        // so sizes 30, 50, 10 end up as 50, 30, 10, and equal sizes keep their encounter order.
        for (final MarvelModel.AppItem item : appItems) {
            final MarvelModel model = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_TASKS);
            model.data = item;
            boolean added = false;
            for (int i = 0; i < itemList.size(); i++) {
                MarvelModel.AppItem appItem = (MarvelModel.AppItem) itemList.get(i).data;
                if (item.size > appItem.size) {
                    itemList.add(i, model);
                    added = true;
                    break;
                }
            }
            if (!added) itemList.add(model);
        }

        // addItems and addItem append below the two header rows set in initViews.
        if (!itemList.isEmpty()) {
            adapter.addItems(itemList);
        } else {
            adapter.addItem(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_NO_NEED));
        }
    }

    private void loadInstalledApps() {
        final List<MarvelModel> result = new ArrayList<>();

        // Packages in the saved whitelist set start checked; this path measures no sizes.
        final Set<String> whitelist = PrefsManager.getInstance().getStringSet("KEY_CLEAN_WHITELIST");
        final PackageManager pm = getPackageManager();
        for (final PackageInfo info : AppManager.getPackagesByType(this, 1)) {
            final MarvelModel.AppItem item = new MarvelModel.AppItem();
            item.icon = info.applicationInfo.loadIcon(pm);
            item.appName = info.applicationInfo.loadLabel(pm).toString();
            item.packageName = info.packageName;
            item.checked = whitelist.contains(info.packageName);

            final MarvelModel model = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_TASKS_AFTER_N);
            model.data = item;
            result.add(model);
        }

        if (!result.isEmpty()) {
            adapter.addItems(result);
        } else {
            adapter.addItem(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_NO_NEED));
        }
    }

    @Override
    protected int getThemeColor() {
        return ThemeManager.getInstance().getFlagSecondaryColor();
    }
}
