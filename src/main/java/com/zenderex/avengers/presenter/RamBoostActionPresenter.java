/*
 * Shows used RAM on the memory action card, as a number with its unit and as a progress bar.
 * bindModel sets the fixed labels, draws once, then subscribes to memory readings and to the event
 * bus; unbind drops both subscriptions. onMemory ignores its argument and queries used memory and
 * its percentage from the context, so it works both as the listener callback and as a plain
 * refresh. A BOOST_COMPLETE event replaces the tip with the freed amount and redraws.
 */
package com.zenderex.avengers.presenter;

import android.content.Context;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.res.R;
import com.zenderex.walkr.theme.ThemeProgressbar;

import de.greenrobot.event.EventBus;

/**
 * RAM counterpart of CleanProgressPresenter on card_mem_action: used RAM, its share as the bar,
 * and the amount a finished boost freed. The model may be null.
 */
public class RamBoostActionPresenter extends BasePresenter implements MemoryManager.MemoryListener {

    @Override
    protected void bindModel(MarvelModel model) {
        helper.find(R.id.info_clean).setText(R.string.ram_usage_size);
        helper.find(R.id.info_detail).setText(R.string.ram_boost_tip);
        // onMemory never reads its argument, so 0 just forces a first draw from the live figures.
        onMemory(0);
        BaseApplication.getInstance().getMemoryManager().addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onMemory(long available) {
        Context context = view.getContext();
        long used = MemoryManager.getUsedMemory(context);
        helper.find(R.id.info_main).setText(FormatHelper.formatBytes(used));
        helper.find(R.id.info_suffix).setText(FormatHelper.sizeUnit(used));
        ((ThemeProgressbar) view.findViewById(R.id.info_progress)).setProgress(MemoryManager.getUsedPercent(context));
    }

    /**
     * EventBus calls this on the main thread for every posted EventMessage; types other than
     * BOOST_COMPLETE are ignored.
     */
    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.BOOST_COMPLETE) {
            // For this event msg.data has to be a Long byte count, or the cast throws.
            helper.find(R.id.info_detail).setText(view.getContext().getString(R.string.ram_boost_freed)
                    + FormatHelper.formatSizeOrDash((Long) msg.data));
            onMemory(0);
        }
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getMemoryManager().removeListener(this);
        EventBus.getDefault().unregister(this);
    }
}
