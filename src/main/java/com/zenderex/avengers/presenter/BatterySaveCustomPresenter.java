/*
 * Fills the custom battery-saver card. It swaps two card layouts into the detail container, shows
 * the stored start and end times, switches, brightness and sleep timeout, and wires each control
 * to write back to PrefsManager. Every handler that changes a setting then calls
 * SaverManager.getInstance().refresh(), so the manager is told about the value just written. The
 * time pickers convert between one stored minute count and hour/minute fields. Brightness and
 * sleep are handed to BrightnessListener and SleepTimeoutListener, and each of those keeps its own
 * reusable choice dialog.
 */
package com.zenderex.avengers.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.fragment.TimePickerFragment;
import com.zenderex.avengers.helper.BatteryInfo;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.util.DensityUtil;

public class BatterySaveCustomPresenter extends BasePresenter {

  @Override
  protected void bindModel(MarvelModel model) {
    ViewGroup detailContainer = view.findViewById(R.id.detail_container);

    // Clears the container first, so binding the same view again does not stack a second copy of
    // both cards. The first layout added sits above the second.
    detailContainer.removeAllViews();
    detailContainer.addView(DensityUtil.inflate(detailContainer, R.layout.card_bat_save_sleep));
    detailContainer.addView(DensityUtil.inflate(detailContainer, R.layout.card_bat_save_custom));

    // Labels are read through BatteryInfo, the same source the time pickers below start from, so a
    // label and its picker agree.
    helper.find(R.id.time_start).setText(FormatHelper.formatDuration(BatteryInfo.getCustomBegin()));
    helper.find(R.id.time_end).setText(FormatHelper.formatDuration(BatteryInfo.getCustomEnd()));

    helper.find(R.id.time_start).setOnClickListener(timeClickListener);
    helper.find(R.id.time_end).setOnClickListener(timeClickListener);

    helper.find(R.id.wifi_switch).setOnClickListener(switchListener);
    helper.find(R.id.bluetooth_switch).setOnClickListener(switchListener);
    helper.find(R.id.haptic_switch).setOnClickListener(switchListener);
    helper.find(R.id.volume_switch).setOnClickListener(switchListener);

    helper.find(R.id.brightness_content).setOnClickListener(brightnessListener);
    helper.find(R.id.sleep_content).setOnClickListener(sleepListener);

    // Initial switch states come from the same keys that switchListener writes, and an unset key
    // reads as off.
    helper.find(R.id.wifi_switch)
        .setChecked(PrefsManager.getInstance().getBoolean("MODE_CUSTOM_WIFI", false));
    helper.find(R.id.bluetooth_switch)
        .setChecked(PrefsManager.getInstance().getBoolean("MODE_CUSTOM_BLUETOOTH", false));
    helper.find(R.id.haptic_switch)
        .setChecked(PrefsManager.getInstance().getBoolean("MODE_CUSTOM_HAPTIC", false));
    // Mute defaults to true, so with nothing stored the volume switch shows unchecked.
    helper.find(R.id.volume_switch)
        .setChecked(!PrefsManager.getInstance().getBoolean("MODE_CUSTOM_MUTE", true));

    // Brightness defaults to 20 and the timeout to 15. These defaults must match the ones in
    // BrightnessListener, SleepTimeoutListener and SleepTimeoutConfirmListener, or the label and
    // the dialog's marked option disagree.
    helper.find(R.id.brightness_content)
        .setText(PrefsManager.getInstance().getInt("MODE_CUSTOM_BRIGHT", 20) + "%");
    helper.find(R.id.sleep_content)
        .setText(FormatHelper.formatDuration(
            PrefsManager.getInstance().getInt("MODE_CUSTOM_TIME_OUT", 15)));
  }

  /**
   * Shared by both time labels. The view id picks which stored value is edited, and each branch
   * builds a fresh picker seeded from the current value.
   */
  private View.OnClickListener timeClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View view) {
      // Final so the picker callbacks can still write through it after onClick has returned.
      final PrefsManager prefs = PrefsManager.getInstance();

      if (view.getId() == R.id.time_start) {
        int startTime = BatteryInfo.getCustomBegin();

        // Splits a minute count into picker fields. For example, 450 gives hour 7 and minute 30,
        // and for non-negative values the subtraction equals startTime % 60.
        int hour = startTime / 60;
        int minute = startTime - 60 * hour;

        TimePickerFragment timePicker = new TimePickerFragment();

        Bundle arguments1 = new Bundle();
        arguments1.putInt("time_hour", hour);
        arguments1.putInt("time_minute", minute);
        timePicker.setArguments(arguments1);
        timePicker.setListener(new TimePickerFragment.TimeSetListener() {
          @Override
          public void onTimeSet(int hour, int minute) {
            // Stores hour*60+minute, the inverse of the split above, so 7:30 stores 450. The label
            // is then re-read through BatteryInfo rather than formatted from the picked values.
            prefs.setInt("MODE_CUSTOM_BEGIN", hour * 60 + minute);

            helper.find(R.id.time_start)
                .setText(FormatHelper.formatDuration(BatteryInfo.getCustomBegin()));

            SaverManager.getInstance().refresh();
          }
        });

        // The clicked view's context must be a FragmentActivity for this cast to succeed. Each
        // picker is shown under its own tag.
        timePicker.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "StartTimePicker");

      } else if (view.getId() == R.id.time_end) {
        // Same split, store and refresh as the start branch, against the end key.
        int endTime = BatteryInfo.getCustomEnd();

        int hour = endTime / 60;
        int minute = endTime - 60 * hour;

        TimePickerFragment timePicker = new TimePickerFragment();

        Bundle arguments2 = new Bundle();
        arguments2.putInt("time_hour", hour);
        arguments2.putInt("time_minute", minute);
        timePicker.setArguments(arguments2);
        timePicker.setListener(new TimePickerFragment.TimeSetListener() {
          @Override
          public void onTimeSet(int hour, int minute) {
            prefs.setInt("MODE_CUSTOM_END", hour * 60 + minute);

            helper.find(R.id.time_end)
                .setText(FormatHelper.formatDuration(BatteryInfo.getCustomEnd()));

            SaverManager.getInstance().refresh();
          }
        });

        timePicker.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "EndTimePicker");
      }
    }
  };

  /**
   * Attached as a click listener. CompoundButton toggles itself before it calls click listeners,
   * so isChecked() here already holds the new state.
   */
  private View.OnClickListener switchListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      PrefsManager prefs = PrefsManager.getInstance();

      if (view.getId() == R.id.wifi_switch) {
        prefs.setBoolean("MODE_CUSTOM_WIFI", ((CompoundButton) view).isChecked());
      } else if (view.getId() == R.id.bluetooth_switch) {
        prefs.setBoolean("MODE_CUSTOM_BLUETOOTH", ((CompoundButton) view).isChecked());
      } else if (view.getId() == R.id.haptic_switch) {
        prefs.setBoolean("MODE_CUSTOM_HAPTIC", ((CompoundButton) view).isChecked());
      } else if (view.getId() == R.id.volume_switch) {
        // The volume switch shows sound on, so mute is stored inverted
        prefs.setBoolean("MODE_CUSTOM_MUTE", !((CompoundButton) view).isChecked());
      }

      // Runs after whichever branch matched. A view id that matches no branch stores nothing but
      // still refreshes.
      SaverManager.getInstance().refresh();
    }
  };

  /**
   * Created once per presenter, so the dialog each listener builds on its first click is reused
   * for later clicks.
   */
  private View.OnClickListener sleepListener = new SleepTimeoutListener(this);

  private View.OnClickListener brightnessListener = new BrightnessListener(this);
}
