/*
 * Shows the optimised mode's fixed settings in the row's detail container. Every value is a
 * literal and is not read from PrefsManager, and old views are removed first so binding again does
 * not stack cards.
 */
package com.zenderex.avengers.presenter;

import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;

public class BatterySaveOptPresenter extends BasePresenter {

  @Override
  protected void bindModel(MarvelModel model) {
    ViewGroup detailContainer = view.findViewById(R.id.detail_container);

    detailContainer.removeAllViews();
    detailContainer.addView(DensityUtil.inflate(detailContainer, R.layout.card_bat_save_opt));

    helper.find(R.id.wifi_content).setText(R.string.off);
    helper.find(R.id.bluetooth_content).setText(R.string.off);
    helper.find(R.id.haptic_content).setText(R.string.off);
    // Literal text, so it does not follow the custom mode's stored brightness or timeout.
    helper.find(R.id.brightness_content).setText("20%");
    helper.find(R.id.sleep_content).setText("15s");
    helper.find(R.id.volume_content).setText(R.string.off);
  }
}
