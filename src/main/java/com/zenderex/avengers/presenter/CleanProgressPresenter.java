/*
 * Shows the status bar of the junk-clean screen: the total size split into a number and a unit, a
 * progress bar, and a line of state text. bindModel draws everything from the shared
 * CleanManager's current state and progress, so a row bound mid-scan or after a clean starts out
 * correct. The registered scan listener then updates the bar as events arrive, and unbind removes
 * that listener.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.cleaner.CleanManager;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.theme.ThemeProgressbar;

/**
 * ROM垃圾清理界面扫描状态栏VM
 * 显示扫描结果大小、当前阶段和进度条
 */
public class CleanProgressPresenter extends BasePresenter {
    /**
     * Kept from bindModel because most listener callbacks set its progress.
     */
    private ThemeProgressbar progressBar;

    private CleanManager.ScanListener cleanListener = new CleanManager.ScanListener() {
        @Override
        public void onProgress(int progress) {
            progressBar.setProgress(progress);
        }

        @Override
        public void onSizeUpdated(int progress, long size) {
            // FormatHelper.formatBytes and sizeUnit split the same size across two views, one for
            // the number and one for the unit.
            helper.find(R.id.info_main).setText(FormatHelper.formatBytes(size));
            helper.find(R.id.info_suffix).setText(FormatHelper.sizeUnit(size));
            progressBar.setProgress(progress);
        }

        @Override
        public void onScanFinished(long size) {
            helper.find(R.id.info_detail).setText(R.string.rom_clean_state_scanned);
            // Forced to 100 when the scan finishes, whatever progress was last reported.
            progressBar.setProgress(100);
        }

        @Override
        public void onItemFound(CleanManager.CleanItem cleanItem) {
            // Shows the localized scanning text followed by a colon and the label of the item just
            // found.
            helper.find(R.id.info_detail).setText(view.getContext().getResources()
                    .getString(R.string.rom_clean_state_scanning) + ": " + cleanItem.label);
        }

        @Override
        public void onCleaned(long cleanedSize) {
            String cleaningDesc = view.getContext().getString(
                    R.string.rom_clean_state_clean_size) + FormatHelper.formatSizeOrDash(cleanedSize);

            helper.find(R.id.info_detail).setText(cleaningDesc);
            progressBar.setProgress(100);

            // The large number is re-read from the manager's total rather than computed from
            // cleanedSize.
            long totalSize = BaseApplication.getInstance().getCleanManager().getTotalSize();

            helper.find(R.id.info_main).setText(FormatHelper.formatBytes(totalSize));
            helper.find(R.id.info_suffix).setText(FormatHelper.sizeUnit(totalSize));
        }
    };

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        CleanManager manager = BaseApplication.getInstance().getCleanManager();

        manager.addListener(cleanListener);

        long totalSize = manager.getTotalSize();

        helper.find(R.id.info_main).setText(FormatHelper.formatBytes(totalSize));
        helper.find(R.id.info_suffix).setText(FormatHelper.sizeUnit(totalSize));

        helper.find(R.id.info_clean).setText(R.string.rom_clean_cleanable);

        progressBar = (ThemeProgressbar) view.findViewById(R.id.info_progress);
        progressBar.setProgress(manager.getProgress());

        // INIT shares the scanning text. CLEANED rebuilds the same text that onCleaned shows, this
        // time from getTotalCleaned.
        switch (manager.getState()) {
            case INIT:
            case SCANNING:
                helper.find(R.id.info_detail).setText(R.string.rom_clean_state_scanning);
                break;
            case SCANNED:
                helper.find(R.id.info_detail).setText(R.string.rom_clean_state_scanned);
                break;
            case CLEANING:
                helper.find(R.id.info_detail).setText(R.string.rom_clean_state_cleaning);
                break;
            case CLEANED:
                String cleaningDesc = view.getContext().getString(
                        R.string.rom_clean_state_clean_size) + FormatHelper.formatSizeOrDash(
                        manager.getTotalCleaned());

                helper.find(R.id.info_detail).setText(cleaningDesc);
                break;
        }
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
    }
}
