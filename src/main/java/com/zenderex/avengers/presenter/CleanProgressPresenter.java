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
    private ThemeProgressbar progressBar;

    /**
     * Every callback touches the bound views, so the listener must be removed in unbind.
     */
    private CleanManager.ScanListener cleanListener = new CleanManager.ScanListener() {
        @Override
        public void onProgress(int progress) {
            progressBar.setProgress(progress);
        }

        @Override
        public void onSizeUpdated(int progress, long size) {
            holder.find(R.id.info_main).text(FormatHelper.formatNumber(size));
            holder.find(R.id.info_suffix).text(FormatHelper.formatUnit(size));
            progressBar.setProgress(progress);
        }

        @Override
        public void onScanFinished(long size) {
            // Forces the bar to 100 whatever the last reported progress was.
            holder.find(R.id.info_detail).text(R.string.rom_clean_state_scanned);
            progressBar.setProgress(100);
        }

        @Override
        public void onItemFound(CleanManager.CleanItem cleanItem) {
            holder.find(R.id.info_detail).text(rootView.getContext().getResources()
                    .getString(R.string.rom_clean_state_scanning) + ": " + cleanItem.label);
        }

        @Override
        public void onCleaned(long cleanedSize) {
            String cleaningDesc = rootView.getContext().getString(
                    R.string.rom_clean_state_clean_size) + FormatHelper.formatSize(cleanedSize);

            holder.find(R.id.info_detail).text(cleaningDesc);
            progressBar.setProgress(100);

            // The headline shows the manager's current total, not cleanedSize, so it matches what
            // bind would show on a rebind.
            long totalCleaned = BaseApplication.getInstance().getCleanManager().getTotalSize();

            holder.find(R.id.info_main).text(FormatHelper.formatNumber(totalCleaned));
            holder.find(R.id.info_suffix).text(FormatHelper.formatUnit(totalCleaned));
        }
    };

    @Override
    protected void bind(MarvelModel marvelModel) {
        CleanManager manager = BaseApplication.getInstance().getCleanManager();

        // Added before the current size, progress and state are read, so an update arriving
        // between the reads and the registration is still delivered.
        manager.addListener(cleanListener);

        long totalClean = manager.getTotalSize();

        holder.find(R.id.info_main).text(FormatHelper.formatNumber(totalClean));
        holder.find(R.id.info_suffix).text(FormatHelper.formatUnit(totalClean));

        holder.find(R.id.info_clean).text(R.string.rom_clean_cleanable);

        progressBar = (ThemeProgressbar) rootView.findViewById(R.id.info_progress);
        progressBar.setProgress(manager.getProgress());

        switch (manager.getState()) {
            // INIT has no text of its own and shows the scanning text.
            case INIT:
            case SCANNING:
                holder.find(R.id.info_detail).text(R.string.rom_clean_state_scanning);
                break;
            case SCANNED:
                holder.find(R.id.info_detail).text(R.string.rom_clean_state_scanned);
                break;
            case CLEANING:
                holder.find(R.id.info_detail).text(R.string.rom_clean_state_cleaning);
                break;
            case CLEANED:
                // Rebuilds the same text as onCleaned, from the manager's stored cleaned total.
                String cleaningDesc = rootView.getContext().getString(
                        R.string.rom_clean_state_clean_size) + FormatHelper.formatSize(
                        manager.getTotalCleaned());

                holder.find(R.id.info_detail).text(cleaningDesc);
                break;
        }
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
    }
}
