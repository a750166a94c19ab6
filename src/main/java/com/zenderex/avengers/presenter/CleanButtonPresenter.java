/*
 * Drives the clean button on the junk-clean screen and the selected-size label beside it. A click
 * acts only once the shared CleanManager has finished a scan or a clean. It then shows a toast
 * when there is nothing to clean or nothing selected, and otherwise shows a confirm dialog whose
 * positive button calls startClean. The label is set from the manager on bind, on scan size
 * updates, after a clean, and on each CLEAN_ITEM_CHECK event from EventBus. bindModel registers
 * the scan listener and the EventBus subscriber, and unbind removes both, so the two calls must
 * stay paired.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.Toast;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.cleaner.CleanManager;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.theme.ThemeIcon;
import com.zenderex.walkr.view.WalkrAlertDialog;

import de.greenrobot.event.EventBus;

/**
 * ROM垃圾清理界面中的清理按钮VM
 * 显示需要清理的大小和按钮的图标
 */
public class CleanButtonPresenter extends BasePresenter {
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CleanManager manager = BaseApplication.getInstance().getCleanManager();
            // In any other state (before or during a scan, or while cleaning) a click does
            // nothing, so startClean is never requested mid-scan.
            if (manager.getState() == CleanManager.State.SCANNED
                    || manager.getState() == CleanManager.State.CLEANED) {

                // The order of checks matters: an empty scan result is reported before an empty
                // selection, so with a total of 0 the user sees the no-need message even though
                // the selected size is also 0.
                if (manager.getTotalSize() == 0) {
                    Toast.makeText(view.getContext(), R.string.rom_clean_state_no_need,
                            Toast.LENGTH_SHORT).show();
                } else if (manager.getSelectedSize() == 0) {
                    Toast.makeText(view.getContext(), R.string.rom_clean_state_no_select,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is built on the first confirmed click and reused by later clicks;
                    // its button listener dismisses it whichever button is pressed.
                    if (dialog == null) {
                        dialog = new WalkrAlertDialog(v.getContext(), R.layout.dialog_default, false);
                        dialog.setContentText(R.string.rom_clean_tip);
                        dialog.setButtonListener(dialogButtonListener);
                    }
                    dialog.show();
                }
            }
        }
    };
    private WalkrAlertDialog dialog;

    private View.OnClickListener dialogButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the positive button starts cleaning; any other button just closes the dialog.
            if (v.getId() == R.id.alert_button_positive) {
                BaseApplication.getInstance().getCleanManager().startClean();
            }
            dialog.dismiss();
        }
    };

    private CleanManager.ScanListener cleanListener = new CleanManager.ScanListener() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSizeUpdated(int progress, long size) {
            // While scanning, the label shows the running scanned size rather than the selection;
            // onCleaned and the event handler switch it back to the selected size.
            helper.find(R.id.clean_size).setText(FormatHelper.formatSizeOrDash(size));
        }

        @Override
        public void onScanFinished(long size) {
        }

        @Override
        public void onItemFound(CleanManager.CleanItem cleanItem) {
        }

        @Override
        public void onCleaned(long cleanedSize) {
            String cleaningDesc = view.getContext().getString(R.string.rom_clean_state_clean_size) + FormatHelper.
                    formatSizeOrDash(cleanedSize);

            Toast.makeText(view.getContext(), cleaningDesc, Toast.LENGTH_SHORT).show();

            CleanManager manager = BaseApplication.getInstance().getCleanManager();

            // After a clean, the label is re-read from whatever the manager now reports as
            // selected.
            helper.find(R.id.clean_size).setText(FormatHelper.formatSizeOrDash(manager.getSelectedSize()));
        }
    };

    @Override
    protected void bindModel(MarvelModel marvelModel) {

        helper.find(R.id.action_button).setOnClickListener(actionClickListener);

        ThemeIcon iconView = view.findViewById(R.id.action_icon);
        iconView.setImageResId(R.drawable.mem_clean);

        CleanManager manager = BaseApplication.getInstance().getCleanManager();

        manager.addListener(cleanListener);

        helper.find(R.id.clean_size).setText(FormatHelper.formatSizeOrDash(manager.getSelectedSize()));

        // Registering lets onEventMainThread hear checkbox changes posted by the header and detail
        // rows; unbind must unregister, or the bus keeps delivering to this presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getCleanManager().removeListener(cleanListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted EventMessage; every type other than
     * CLEAN_ITEM_CHECK is ignored.
     */
    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.CLEAN_ITEM_CHECK) {
            CleanManager manager = BaseApplication.getInstance().getCleanManager();
            helper.find(R.id.clean_size).setText(FormatHelper.formatSizeOrDash(manager.getSelectedSize()));
        }
    }
}
