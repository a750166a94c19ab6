/*
 * Builds the sleep-mode detail card. It inflates the sleep and options layouts into
 * detail_container, fills the option labels with fixed text and shows the start and end times.
 * Tapping either time opens a TimePickerFragment seeded with the stored minutes. When a time is
 * set, the new value is written to PrefsManager as hour * 60 + minute, the label is redrawn from
 * BatteryInfo and SaverManager.refresh is called.
 */
package com.zenderex.avengers.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.fragment.TimePickerFragment;
import com.zenderex.avengers.helper.BatteryInfo;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.util.DensityUtil;

public class SleepModePresenter extends BasePresenter {
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      final PrefsManager prefs = PrefsManager.getInstance();
      if (v.getId() == R.id.time_start) {
        // Minutes are split into hour and minute for the picker; e.g. 1350 gives hour 22 and
        // minute 1350 - 1320 = 30.
        int time = BatteryInfo.getSleepStartMinutes();
        int hour = time / 60;
        int minute = time - hour * 60;

        TimePickerFragment tpf = new TimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("time_hour", hour);
        bundle.putInt("time_minute", minute);
        tpf.setArguments(bundle);
        tpf.setListener(new TimePickerFragment.TimeSetListener() {
          @Override public void onTimeSet(int hour, int minute) {
            // Stored as hour * 60 + minute, the inverse of the split above, so 22:30 becomes 1350.
            prefs.setInt("MODE_SLEEP_BEGIN", hour * 60 + minute);
            // The label is read back through BatteryInfo rather than built from the picked values.
            helper.find(R.id.time_start)
                .setText(FormatHelper.formatDuration(BatteryInfo.getSleepStartMinutes()));
            SaverManager.getInstance().refresh();
          }
        });
        // The clicked view's context is cast to FragmentActivity, so the card must be hosted in
        // one for the picker to show.
        tpf.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "StartTimePicker");
      } else if (v.getId() == R.id.time_end) {
        int time = BatteryInfo.getSleepEndMinutes();
        int hour = time / 60;
        int minute = time - hour * 60;

        TimePickerFragment tpf = new TimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("time_hour", hour);
        bundle.putInt("time_minute", minute);
        tpf.setArguments(bundle);
        tpf.setListener(new TimePickerFragment.TimeSetListener() {
          @Override public void onTimeSet(int hour, int minute) {
            prefs.setInt("MODE_SLEEP_END", hour * 60 + minute);
            helper.find(R.id.time_end)
                .setText(FormatHelper.formatDuration(BatteryInfo.getSleepEndMinutes()));
            SaverManager.getInstance().refresh();
          }
        });
        // Same flow as the start time, but with the end key, label and tag.
        tpf.show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), "EndTimePicker");
      }
    }
  };

  @Override protected void bindModel(MarvelModel model) {
    ViewGroup container = view.findViewById(R.id.detail_container);
    // Cleared first so repeated binds don't stack duplicate layouts; the views found below come
    // from these two inflated layouts.
    container.removeAllViews();
    container.addView(DensityUtil.inflate(container, R.layout.card_bat_save_sleep));
    container.addView(DensityUtil.inflate(container, R.layout.card_bat_save_opt));

    // Fixed labels set here, not read from any setting.
    helper.find(R.id.wifi_content).setText(R.string.off);
    helper.find(R.id.bluetooth_content).setText(R.string.off);
    helper.find(R.id.haptic_content).setText(R.string.off);
    helper.find(R.id.brightness_content).setText("20%");
    helper.find(R.id.sleep_content).setText("15s");
    helper.find(R.id.volume_content).setText(R.string.off);

    helper.find(R.id.time_start).setText(FormatHelper.formatDuration(BatteryInfo.getSleepStartMinutes()));
    helper.find(R.id.time_end).setText(FormatHelper.formatDuration(BatteryInfo.getSleepEndMinutes()));
    helper.find(R.id.time_start).setOnClickListener(clickListener);
    helper.find(R.id.time_end).setOnClickListener(clickListener);
  }
}
