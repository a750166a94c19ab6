/*
 * Draws the RAM usage pie and its labels. The total and available figures come from the model at
 * bind, and fresh available figures then come from the MemoryManager listener. The total is stored
 * once, so each update reuses it and only the used part changes.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathPieView;

/**
 * 内存项目RAM内存占用率的VM
 */
public class RamUsagePresenter extends BasePresenter {

    private long totalBytes;

    private MemoryManager.MemoryListener ramListener = new MemoryManager.MemoryListener() {
        @Override
        public void onMemory(long availableBytes) {
            long usedBytes = totalBytes - availableBytes;
            // The percent is truncated and then turned into degrees. For example, 3 of 4 GB used
            // gives 75% and 270; 2.99 of 4 gives 74.75, truncated to 74 and an angle of 266.
            int percent = (int) ((float) usedBytes / totalBytes * 100);
            ((MathPieView) helper.find(R.id.pie_view).getView()).setAngle(percent * 360 / 100);
            helper.find(R.id.pie_percent).setText(String.valueOf(percent) + "%");
            helper.find(R.id.used_value).setText(FormatHelper.formatSizeOrDash(usedBytes));
        }
    };

    @Override
    protected void bindModel(MarvelModel marvelModel) {

        totalBytes = marvelModel.ramInfo.total;
        long usedBytes = marvelModel.ramInfo.total - marvelModel.ramInfo.available;

        // Uses the same arithmetic as the listener, so the bind and later updates agree.
        int percent = (int) ((float) usedBytes / totalBytes * 100);
        ((MathPieView) helper.find(R.id.pie_view).getView()).setAngle(percent * 360 / 100);
        helper.find(R.id.pie_percent).setText(String.valueOf(percent) + "%");
        helper.find(R.id.total_value).setText(FormatHelper.formatSizeOrDash(totalBytes));
        helper.find(R.id.used_value).setText(FormatHelper.formatSizeOrDash(usedBytes));

        helper.find(R.id.total_size).setText(R.string.ram_total_size);
        helper.find(R.id.used_size).setText(R.string.ram_usage_size);

        // Removed again in unbind.
        BaseApplication.getInstance().getMemoryManager().addListener(ramListener);
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getMemoryManager().removeListener(ramListener);
    }
}
