/*
 * Replaces whatever the detail container holds with the save-option card and fills its six rows
 * with fixed texts; the model's contents are never read.
 */
package com.zenderex.avengers.presenter;

import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.util.DensityUtil;

public class BatterySaveOptionPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        ViewGroup group = ((ViewGroup)view.findViewById(R.id.detail_container));
        // Clearing first keeps repeated binds from stacking copies of the card, and the rows can
        // only be found after the card is inflated.
        group.removeAllViews();
        group.addView(DensityUtil.inflate(group, R.layout.card_bat_save_opt));
        helper.find(R.id.wifi_content).setText(R.string.on);
        helper.find(R.id.bluetooth_content).setText(R.string.off);
        helper.find(R.id.haptic_content).setText(R.string.off);
        helper.find(R.id.brightness_content).setText("50%");
        helper.find(R.id.sleep_content).setText("30s");
        helper.find(R.id.volume_content).setText(R.string.off);
    }
}
