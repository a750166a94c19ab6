/*
 * Opens the brightness choice dialog when a brightness label is clicked. The dialog is built once,
 * on the first click, and reused; each open reloads the stored percent into brightnessPercent and
 * marks its option. BrightnessOptionListener changes brightnessPercent while the dialog is open,
 * and BrightnessConfirmListener stores it and writes it to content, the label recorded at click
 * time. The three classes share these package-private fields, so the other two listeners work only
 * after onClick has run.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.theme.ThemeRectColorView;
import com.zenderex.walkr.view.WalkrAlertDialog;

// Option menu Click listener
class BrightnessListener implements View.OnClickListener {
  final BatterySaveCustomPresenter presenter;

  /**
   * Null until the first click; later clicks reuse the same dialog with its listeners already
   * bound.
   */
  WalkrAlertDialog choiceDialog;
  /**
   * The pending choice, which becomes MODE_CUSTOM_BRIGHT only when the positive button is pressed.
   */
  int brightnessPercent;

  /** The label that was tapped; the confirm listener writes the stored value to it. */
  View content;

  /**
   * One instance serves all eight options and branches on the view id.
   */
  private View.OnClickListener optionListener;

  BrightnessListener(BatterySaveCustomPresenter presenter) {
    this.presenter = presenter;
    this.optionListener = new BrightnessOptionListener(this);
  }

  @Override
  public void onClick(View view) {
    content = view;
    // The dialog takes its context from the first clicked view and keeps it for later opens.
    if (choiceDialog == null) {
      choiceDialog = new WalkrAlertDialog(
          view.getContext(), R.layout.dialog_brightness_choose, false);
      choiceDialog.setButtonListener(new BrightnessConfirmListener(this));
      bindOptions();
    }

    // Reset from storage on every open, so a pick left unconfirmed last time does not carry over.
    // The default of 20 matches the presenter's label.
    brightnessPercent =
        PrefsManager.getInstance().getInt("MODE_CUSTOM_BRIGHT", 20);
    updateOptions(brightnessPercent);
    choiceDialog.show();
  }

  /**
   * All eight ids must exist in dialog_brightness_choose, or findViewById returns null and the
   * call throws.
   */
  private void bindOptions() {
    choiceDialog.findViewById(R.id.check_10).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_20).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_30).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_40).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_50).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_60).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_70).setOnClickListener(optionListener);
    choiceDialog.findViewById(R.id.check_80).setOnClickListener(optionListener);
  }

  /**
   * Redraws the selection. Every option is reset to mode 1, then the one matching the percent is
   * set to mode 2, so at most one is marked; for example, 30 marks check_30.
   */
  final void updateOptions(int brightnessPercent) {
    ThemeRectColorView check10 = choiceDialog.findViewById(R.id.check_10);
    ThemeRectColorView check20 = choiceDialog.findViewById(R.id.check_20);
    ThemeRectColorView check30 = choiceDialog.findViewById(R.id.check_30);
    ThemeRectColorView check40 = choiceDialog.findViewById(R.id.check_40);
    ThemeRectColorView check50 = choiceDialog.findViewById(R.id.check_50);
    ThemeRectColorView check60 = choiceDialog.findViewById(R.id.check_60);
    ThemeRectColorView check70 = choiceDialog.findViewById(R.id.check_70);
    ThemeRectColorView check80 = choiceDialog.findViewById(R.id.check_80);

    check10.setColorMode(1);
    check20.setColorMode(1);
    check30.setColorMode(1);
    check40.setColorMode(1);
    check50.setColorMode(1);
    check60.setColorMode(1);
    check70.setColorMode(1);
    check80.setColorMode(1);

    switch (brightnessPercent) {
      case 10:
        check10.setColorMode(2);
        break;
      case 20:
        check20.setColorMode(2);
        break;
      case 30:
        check30.setColorMode(2);
        break;
      case 40:
        check40.setColorMode(2);
        break;
      case 50:
        check50.setColorMode(2);
        break;
      case 60:
        check60.setColorMode(2);
        break;
      case 70:
        check70.setColorMode(2);
        break;
      case 80:
        check80.setColorMode(2);
        break;
      // Any other value, such as 25 or 90, leaves every option in mode 1.
      default:
        break;
    }
  }
}
