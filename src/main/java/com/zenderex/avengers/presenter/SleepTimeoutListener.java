/*
 * Opens the sleep-timeout choice dialog when the timeout label is clicked. The dialog is built on
 * the first click and reused; each open reloads the stored seconds into timeoutSeconds and marks
 * the matching option. SleepTimeoutOptionListener changes timeoutSeconds while the dialog is open,
 * and SleepTimeoutConfirmListener stores it and writes the formatted value to content. Those two
 * listeners read these package-private fields, so they depend on onClick having run first.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.theme.ThemeRectColorView;
import com.zenderex.walkr.view.WalkrAlertDialog;

// Option manu click listener
class SleepTimeoutListener implements View.OnClickListener {
  final BatterySaveCustomPresenter presenter;

  WalkrAlertDialog choiceDialog;
  /**
   * Pending timeout in seconds, from 15 up to 1800 among the offered options, and not stored until
   * confirmed.
   */
  int timeoutSeconds;

  /** The label that was tapped; the confirm listener writes the stored value to it. */
  View content;
  /**
   * One instance handles all eight options and branches on the view id.
   */
  private View.OnClickListener optionListener;

  SleepTimeoutListener(BatterySaveCustomPresenter presenter) {
    this.presenter = presenter;
    this.optionListener = new SleepTimeoutOptionListener(this);
  }

  @Override
  public void onClick(View view) {
    content = view;
    // Built only once, using the context of the first clicked view and binding the option and
    // button listeners at that time.
    if (choiceDialog == null) {
      choiceDialog = new WalkrAlertDialog(
          view.getContext(), R.layout.dialog_sleep_choose, false);
      choiceDialog.setButtonListener(new SleepTimeoutConfirmListener(this));
      bindOptions();
    }

    // Reloaded on every open, so an unconfirmed pick from a previous open is dropped. The default
    // of 15 matches the presenter's label.
    timeoutSeconds = PrefsManager.getInstance().getInt("MODE_CUSTOM_TIME_OUT", 15);
    updateOptions(timeoutSeconds);
    choiceDialog.show();
  }

  /**
   * All eight ids must exist in dialog_sleep_choose, or findViewById returns null and the call
   * throws.
   */
  private void bindOptions() {
    choiceDialog.findViewById(R.id.check_15s).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_30s).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_1min).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_5min).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_10min).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_15min).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_20min).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_30min).setOnClickListener(optionListener);
  }

  /**
   * Resets every option to mode 1, then sets the one matching the seconds to mode 2. For example,
   * 60 marks check_1min and 900 marks check_15min.
   */
  final void updateOptions(int timeoutSeconds) {
    ThemeRectColorView check15s = choiceDialog.findViewById(R.id.check_15s);
    ThemeRectColorView check30s = choiceDialog.findViewById(R.id.check_30s);
    ThemeRectColorView check1min = choiceDialog.findViewById(R.id.check_1min);
    ThemeRectColorView check5min = choiceDialog.findViewById(R.id.check_5min);
    ThemeRectColorView check10min =
        (ThemeRectColorView) choiceDialog.findViewById(R.id.check_10min);
    ThemeRectColorView check15min =
        (ThemeRectColorView) choiceDialog.findViewById(R.id.check_15min);
    ThemeRectColorView check20min =
        (ThemeRectColorView) choiceDialog.findViewById(R.id.check_20min);
    ThemeRectColorView check30min =
        (ThemeRectColorView) choiceDialog.findViewById(R.id.check_30min);

    check15s.setColorMode(1);
    check30s.setColorMode(1);
    check1min.setColorMode(1);
    check5min.setColorMode(1);
    check10min.setColorMode(1);
    check15min.setColorMode(1);
    check20min.setColorMode(1);
    check30min.setColorMode(1);

    // There is no default branch, so a value outside the eight, such as 45, leaves no option
    // marked.
    switch (timeoutSeconds) {
      case 15:
        check15s.setColorMode(2);
        break;
      case 30:
        check30s.setColorMode(2);
        break;
      case 60:
        check1min.setColorMode(2);
        break;
      case 300:
        check5min.setColorMode(2);
        break;
      case 600:
        check10min.setColorMode(2);
        break;
      case 900:
        check15min.setColorMode(2);
        break;
      case 1200:
        check20min.setColorMode(2);
        break;
      case 1800:
        check30min.setColorMode(2);
        break;
    }
  }
}
