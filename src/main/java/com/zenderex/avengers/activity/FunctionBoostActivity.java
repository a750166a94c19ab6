/*
 * Memory sheet. initViews binds the floating boost button; animateIn, which runs once the base
 * class holds the data helper, fills the boost action, the current RAM summary, the
 * available-memory panel and the usage-history curve. Each panel gets its own model built from
 * MemoryManager readings and the helper's memory records.
 */
package com.zenderex.avengers.activity;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.BoostButtonPresenter;
import com.zenderex.avengers.presenter.FloatButtonPresenter;
import com.zenderex.avengers.presenter.RamAvailPresenter;
import com.zenderex.avengers.presenter.RamBoostActionPresenter;
import com.zenderex.avengers.presenter.RamUsageCurvePresenter;
import com.zenderex.avengers.presenter.RamUsagePresenter;
import com.zenderex.walkr.adapter.ViewBinder;

public class FunctionBoostActivity extends FunctionBaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe_boost;
    }

    @Override
    protected void initViews() {
        // super.initViews may call animateIn at once or only after the service binds, so the float
        // button below is bound independently of that timing.
        super.initViews();

        //float button
        View floatButton = dialogRoot.findViewById(R.id.float_action_button);
        MarvelModel actionModel = new MarvelModel(MarvelModel.ModelType.NONE);
        // The activity itself is passed as the model's data to both button presenters, which are
        // chained on one binder.
        actionModel.data = this;
        new ViewBinder(floatButton).bind(new FloatButtonPresenter()).bind(new BoostButtonPresenter()).update(actionModel);
    }

    @Override
    protected void animateIn() {
        //boost action
        new ViewBinder(dialogRoot).bind(R.id.ram_boost, new RamBoostActionPresenter()).update(null);

        //ram summary
        MarvelModel ramSummary = new MarvelModel(MarvelModel.ModelType.RAM_SUMMARY);
        ramSummary.ramInfo.total = MemoryManager.getTotalMemory();
        ramSummary.ramInfo.available = MemoryManager.getAvailableMemory(this);
        new ViewBinder(dialogRoot).bind(R.id.ram_summary, new RamUsagePresenter()).update(ramSummary);

        //ram available
        MarvelModel ramAvail = new MarvelModel(MarvelModel.ModelType.RAM_AVAILS);
        // The records are queried again for the history panel below rather than shared between the
        // two models.
        ramAvail.memoryHistory = dataHelper.getMemoryRecords(100);
        ramAvail.ramInfo.total = ramSummary.ramInfo.total;
        ramAvail.ramInfo.available = ramSummary.ramInfo.available;
        new ViewBinder(dialogRoot).bind(R.id.ram_avail, new RamAvailPresenter()).update(ramAvail);

        //ram usage history
        MarvelModel ramUsage = new MarvelModel(MarvelModel.ModelType.ANALYSIS_RAM_USAGE);
        // Total and available memory are read a second time, so the history panel's available
        // value can differ slightly from the summary's.
        ramUsage.ramInfo.total = MemoryManager.getTotalMemory();
        ramUsage.ramInfo.available = MemoryManager.getAvailableMemory(this);
        ramUsage.memoryHistory = dataHelper.getMemoryRecords(100);
        new ViewBinder(dialogRoot).bind(R.id.ram_history, new RamUsageCurvePresenter()).update(ramUsage);
    }
}
