/*
 * Shows a 24-hour time picker preset to an hour and minute passed in the fragment arguments, and
 * forwards the chosen time to a listener set through setListener. onCreate reads the arguments, so
 * they must be set before the fragment is created.
 */
package com.zenderex.avengers.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Receives the picked hour and minute without the picker view.
     */
    public interface TimeSetListener {
        void onTimeSet(int hour, int minute);
    }

    private int hour;
    private int minute;
    private TimeSetListener listener;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // getArguments must be non-null here, or this throws; a missing key reads as 0 through
        // Bundle.getInt.
        hour = data.getInt("time_hour");
        minute = data.getInt("time_minute");
    }

    public void setListener(TimeSetListener listener) {
        this.listener = listener;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Lollipop and later get the Material light alert theme, while older releases use the
        // default dialog theme; in both, the last argument true selects the 24-hour layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new TimePickerDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert, this, hour, minute, true);
        } else {
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }
    }

    /**
     * A picker the system restored after a rotation has no listener: the time it sets goes nowhere.
     */
    @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) listener.onTimeSet(hourOfDay, minute);
    }
}
