package com.zenderex.avengers.presenter;

import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;

/**
 * Detail card for the optimized mode. Its values are fixed text and are not read from prefs.
 */
public class BatterySaveOptPresenter extends BasePresenter {

  @Override
  protected void bindModel(MarvelModel model) {
    ViewGroup detailContainer = (ViewGroup) rootView.findViewById(R.id.detail_container);

    detailContainer.removeAllViews();
    detailContainer.addView(DensityUtil.inflate(detailContainer, R.layout.card_bat_save_opt));

    wrapper.find(R.id.wifi_content).setTextRes(R.string.off);
    wrapper.find(R.id.bluetooth_content).setTextRes(R.string.off);
    wrapper.find(R.id.haptic_content).setTextRes(R.string.off);
    // These equal the custom mode defaults of 20 percent and 15 seconds. Changing one set does not
    // change the other.
    wrapper.find(R.id.brightness_content).setText("20%");
    wrapper.find(R.id.sleep_content).setText("15s");
    wrapper.find(R.id.volume_content).setTextRes(R.string.off);
  }
}
