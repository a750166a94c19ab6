/*
 * Draws the storage usage pie from the model's ramInfo totals at bind, and redraws it after each
 * clean finishes. The redraw reads total and available storage directly from MemoryManager, so
 * after a clean the figures come from the device rather than from the model.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.cleaner.CleanManager;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathPieView;

/**
 * 内存项目中ROM占用的VM
 */
public class RomUsagePresenter extends BasePresenter {
    private CleanManager.ScanListener cleanListener = new CleanManager.ScanListener() {
        @Override
        public void onCleaned(long cleanedSize) {
            // Only the pie, the percent and the used value are refreshed here; the total label
            // keeps its value from bind.
            long totalBytes = MemoryManager.getTotalStorage();
            long usedBytes = totalBytes - MemoryManager.getAvailableStorage();

            // For example, 48 used of 64 gives 75% and an angle of 270 degrees.
            int percent = (int) ((float) usedBytes / totalBytes * 100);
            ((MathPieView) helper.find(R.id.pie_view).getView()).setAngle(percent * 360 / 100);
            helper.find(R.id.pie_percent).setText(String.valueOf(percent) + "%");
            helper.find(R.id.used_value).setText(FormatHelper.formatSizeOrDash(usedBytes));
        }
    };

    @Override
    protected void bindModel(MarvelModel marvelModel) {

        long usedBytes = marvelModel.ramInfo.total - marvelModel.ramInfo.available;

        int percent = (int) ((float) usedBytes / marvelModel.ramInfo.total * 100);
        ((MathPieView) helper.find(R.id.pie_view).getView()).setAngle(percent * 360 / 100);
        helper.find(R.id.pie_percent).setText(percent + "%");
        helper.find(R.id.total_value).setText(FormatHelper.formatSizeOrDash(marvelModel.ramInfo.total));
        helper.find(R.id.used_value).setText(FormatHelper.formatSizeOrDash(usedBytes));

        helper.find(R.id.total_size).setText(R.string.rom_total_size);
        helper.find(R.id.used_size).setText(R.string.rom_usage_size);

        // onCleaned is the only callback this listener overrides, so the pie changes only after a
        // clean.
        BaseApplication.getInstance().getCleanManager().addListener(cleanListener);
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
    }
}
