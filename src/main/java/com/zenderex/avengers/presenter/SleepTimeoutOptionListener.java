/*
 * Maps each tapped timeout option to seconds on the shared SleepTimeoutListener and redraws the
 * marks. Storing waits for the confirm button.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;

// Options listener
class SleepTimeoutOptionListener implements View.OnClickListener {
  final SleepTimeoutListener parent;

  SleepTimeoutOptionListener(SleepTimeoutListener parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View view) {
    // Minute options are converted to seconds: 1min is 60, 5min is 300, and so on up to 30min at
    // 1800, the same values updateOptions switches on.
    if (view.getId() == R.id.check_15s) {
      parent.timeoutSeconds = 15;
    } else if (view.getId() == R.id.check_30s) {
      parent.timeoutSeconds = 30;
    } else if (view.getId() == R.id.check_1min) {
      parent.timeoutSeconds = 60;
    } else if (view.getId() == R.id.check_5min) {
      parent.timeoutSeconds = 300;
    } else if (view.getId() == R.id.check_10min) {
      parent.timeoutSeconds = 600;
    } else if (view.getId() == R.id.check_15min) {
      parent.timeoutSeconds = 900;
    } else if (view.getId() == R.id.check_20min) {
      parent.timeoutSeconds = 1200;
    } else if (view.getId() == R.id.check_30min) {
      parent.timeoutSeconds = 1800;
    } else {
      // An unknown id keeps the current pending seconds and only redraws.
      parent.updateOptions(parent.timeoutSeconds);
      return;
    }

    parent.updateOptions(parent.timeoutSeconds);
  }
}
