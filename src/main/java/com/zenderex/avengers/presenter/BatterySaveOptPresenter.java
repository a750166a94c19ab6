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
    ViewGroup detailContainer = (ViewGroup) rootView.findViewById(R.Ids.detail_container);

    detailContainer.removeAllViews();
    detailContainer.addView(DensityUtil.inflate(detailContainer, R.Layout.card_bat_save_opt));

    wrapper.find(R.Ids.wifi_content).setTextRes(R.Strings.off);
    wrapper.find(R.Ids.bluetooth_content).setTextRes(R.Strings.off);
    wrapper.find(R.Ids.haptic_content).setTextRes(R.Strings.off);
    // These equal the custom mode defaults of 20 percent and 15 seconds. Changing one set does not
    // change the other.
    wrapper.find(R.Ids.brightness_content).setText("20%");
    wrapper.find(R.Ids.sleep_content).setText("15s");
    wrapper.find(R.Ids.volume_content).setTextRes(R.Strings.off);
  }
}
