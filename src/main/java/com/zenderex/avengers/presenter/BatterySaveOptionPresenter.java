package com.zenderex.avengers.presenter;

import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;

public class BatterySaveOptionPresenter extends BasePresenter {
    @Override
    protected void refresh(MarvelModel model) {
        // Removing the children first stops repeated refreshes from stacking copies of the card.
        ViewGroup group = ((ViewGroup)rootView.findViewById(R.Ids.detail_container));
        group.removeAllViews();
        group.addView(DensityUtil.inflate(group, R.Layout.card_bat_save_opt));
        // Fixed texts; the model is not read.
        wrapper.find(R.Ids.wifi_content).setTextRes(R.Strings.on);
        wrapper.find(R.Ids.bluetooth_content).setTextRes(R.Strings.off);
        wrapper.find(R.Ids.haptic_content).setTextRes(R.Strings.off);
        wrapper.find(R.Ids.brightness_content).setText("50%");
        wrapper.find(R.Ids.sleep_content).setText("30s");
        wrapper.find(R.Ids.volume_content).setTextRes(R.Strings.off);
    }
}
