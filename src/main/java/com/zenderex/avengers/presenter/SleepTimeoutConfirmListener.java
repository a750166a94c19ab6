/*
 * Handles the sleep-timeout dialog's buttons. The positive button stores the pending seconds,
 * refreshes the tapped label and notifies SaverManager, and every button dismisses the dialog.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.TextView;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.settings.PrefsManager;

// Confirm listener
class SleepTimeoutConfirmListener implements View.OnClickListener {
  final SleepTimeoutListener parent;

  SleepTimeoutConfirmListener(SleepTimeoutListener parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.alert_button_positive) {
      // After the write, the label is re-read from PrefsManager, so it shows what was stored
      // rather than the pending field.
      PrefsManager.getInstance()
          .setInt("MODE_CUSTOM_TIME_OUT", parent.timeoutSeconds);

      ((TextView) parent.content)
          .setText(FormatHelper.formatDuration(PrefsManager.getInstance()
              .getInt("MODE_CUSTOM_TIME_OUT", 15)));

      SaverManager.getInstance().refresh();
    }
    // Any other button leaves the stored value unchanged; the pending seconds are reset from
    // storage on the next open.
    parent.choiceDialog.dismiss();
  }
}
