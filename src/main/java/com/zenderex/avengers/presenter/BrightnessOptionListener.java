/*
 * Maps each tapped brightness option to its percent on the shared BrightnessListener and redraws
 * the marks. Nothing is stored until the confirm listener runs.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;

// Options listener
class BrightnessOptionListener implements View.OnClickListener {
  final BrightnessListener parent;

  BrightnessOptionListener(BrightnessListener parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(View view) {
    // For example, tapping check_40 sets 40, and updateOptions below then marks check_40 alone.
    if (view.getId() == R.id.check_10) {
      parent.brightnessPercent = 10;
    } else if (view.getId() == R.id.check_20) {
      parent.brightnessPercent = 20;
    } else if (view.getId() == R.id.check_30) {
      parent.brightnessPercent = 30;
    } else if (view.getId() == R.id.check_40) {
      parent.brightnessPercent = 40;
    } else if (view.getId() == R.id.check_50) {
      parent.brightnessPercent = 50;
    } else if (view.getId() == R.id.check_60) {
      parent.brightnessPercent = 60;
    } else if (view.getId() == R.id.check_70) {
      parent.brightnessPercent = 70;
    } else if (view.getId() == R.id.check_80) {
      parent.brightnessPercent = 80;
    } else {
      // An unknown id keeps the current pending value and only redraws.
      parent.updateOptions(parent.brightnessPercent);
      return;
    }

    parent.updateOptions(parent.brightnessPercent);
  }
}
