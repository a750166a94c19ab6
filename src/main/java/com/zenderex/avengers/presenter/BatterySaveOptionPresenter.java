package com.zenderex.avengers.presenter;

import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;

public class BatterySaveOptionPresenter extends BasePresenter {
    @Override
    protected void refresh(MarvelModel model) {
        // Removing the children first stops repeated refreshes from stacking copies of the card.
        ViewGroup group = ((ViewGroup)rootView.findViewById(R.id.detail_container));
        group.removeAllViews();
        group.addView(DensityUtil.inflate(group, R.layout.card_bat_save_opt));
        // Fixed texts; the model is not read.
        wrapper.find(R.id.wifi_content).setTextRes(R.string.on);
        wrapper.find(R.id.bluetooth_content).setTextRes(R.string.off);
        wrapper.find(R.id.haptic_content).setTextRes(R.string.off);
        wrapper.find(R.id.brightness_content).setText("50%");
        wrapper.find(R.id.sleep_content).setText("30s");
        wrapper.find(R.id.volume_content).setTextRes(R.string.off);
    }
}
