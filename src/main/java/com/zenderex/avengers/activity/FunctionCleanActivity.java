package com.zenderex.avengers.activity;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.CleanButtonPresenter;
import com.zenderex.avengers.presenter.CleanItemPresenter;
import com.zenderex.avengers.presenter.CleanProgressPresenter;
import com.zenderex.avengers.presenter.FloatButtonPresenter;
import com.zenderex.avengers.presenter.RomUsagePresenter;
import com.zenderex.walkr.adapter.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class FunctionCleanActivity extends FunctionBaseActivity {

    /**
     * Keeps every binder created here so onDestroy can call release on each one. The list stays
     * empty when animateIn never ran and initViews was skipped.
     */
    private List<ViewBinder> bindings = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe_clean;
    }

    @Override
    protected void initViews() {
        BaseApplication.getInstance().getCleanManager().startScan();
        super.initViews();

        //float button
        View floatButton = dialogRoot.findViewById(R.id.float_action_button);
        MarvelModel model = new MarvelModel(MarvelModel.ModelType.NONE);
        model.data = this;
        ViewBinder binder = new ViewBinder(floatButton);
        bindings.add(binder);
        // The float button binder follows animateIn's binders when the service was already held;
        // otherwise animateIn adds its binders once the service is bound.
        binder.bind(new FloatButtonPresenter()).bind(new CleanButtonPresenter()).update(model);
    }

    @Override
    protected void animateIn() {
        //clean action
        ViewBinder binder = new ViewBinder(dialogRoot);
        bindings.add(binder);
        binder.bind(R.id.rom_clean, new CleanProgressPresenter()).update(null);

        //rom summary
        MarvelModel romSummary = new MarvelModel(MarvelModel.ModelType.ROM_SUMMARY);
        // Storage figures are read once when the dialog opens and are not refreshed here.
        romSummary.ramInfo.total = MemoryManager.getTotalStorage();
        romSummary.ramInfo.available = MemoryManager.getAvailableStorage();

        binder = new ViewBinder(dialogRoot);
        bindings.add(binder);
        binder.bind(R.id.rom_summary, new RomUsagePresenter()).update(romSummary);

        //clean items
        //app
        MarvelModel cleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        // data carries the category code that CleanItemPresenter receives. Each row is bound to
        // its own view id, so screen order comes from the layout, not from these codes.
        cleanItem.data = 1;
        binder = new ViewBinder(dialogRoot);
        bindings.add(binder);
        binder.bind(R.id.clean_app, new CleanItemPresenter()).update(cleanItem);

        //sys
        cleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        cleanItem.data = 2;
        binder = new ViewBinder(dialogRoot);
        bindings.add(binder);
        binder.bind(R.id.clean_sys, new CleanItemPresenter()).update(cleanItem);

        //apk
        cleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        cleanItem.data = 6;
        binder = new ViewBinder(dialogRoot);
        bindings.add(binder);
        binder.bind(R.id.clean_apk, new CleanItemPresenter()).update(cleanItem);

        //ad
        cleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        cleanItem.data = 3;
        binder = new ViewBinder(dialogRoot);
        bindings.add(binder);
        binder.bind(R.id.clean_ad, new CleanItemPresenter()).update(cleanItem);

        //uninstall
        cleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        cleanItem.data = 5;
        binder = new ViewBinder(dialogRoot);
        bindings.add(binder);
        binder.bind(R.id.clean_uninstall, new CleanItemPresenter()).update(cleanItem);
    }

    @Override
    protected void onDestroy() {
        // release is called on each binder, in the order they were added, after super.onDestroy.
        super.onDestroy();

        for (ViewBinder b : bindings) {
            b.release();
        }
    }
}
