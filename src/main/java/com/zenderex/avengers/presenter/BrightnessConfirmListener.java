/*
 * Handles the brightness dialog's buttons. Only the positive button stores the pending percent
 * from BrightnessListener, updates the tapped label and refreshes SaverManager.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.TextView;

import com.zenderex.res.R;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.settings.PrefsManager;

// Confirm listener
class BrightnessConfirmListener implements View.OnClickListener {
  final BrightnessListener parent;

  BrightnessConfirmListener(BrightnessListener parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.alert_button_positive) {
      PrefsManager.getInstance()
          .setInt("MODE_CUSTOM_BRIGHT", parent.brightnessPercent);

      ((TextView) parent.content)
          .setText(parent.brightnessPercent + "%");

      SaverManager.getInstance().refresh();
    }
    // Dismisses for every button, so any other button discards the pending pick. The next open
    // reloads the value from PrefsManager.
    parent.choiceDialog.dismiss();
  }
}
