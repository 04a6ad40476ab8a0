// Replaces jjobes' SlideDateTimePicker: show() opens Android's date picker and then its time picker, and
// hands the picked Date to the listener.
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    private final FragmentManager fragmentManager;

    private SlideDateTimeListener listener;

    private Date minDate;

    private Date initialDate;

    private int minuteMultiple = 1;

    private SlideDateTimePicker(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate;
    }

    /**
     * Opens two plain Android dialogs in turn, date then time, unlike jjobes' picker, which shows
     * one dialog with date and time tabs; cancelling either dialog here calls nothing on the
     * listener, where jjobes' listener is told through onDateTimeCancel.
     */
    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.picker = this;
        fragment.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {

        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fragmentManager) {
            picker = new SlideDateTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            picker.minDate = minDate;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        /**
         * The picked minute is rounded down to a multiple of this.
         */
        public Builder setMinuteMultiple(int minuteMultiple) {
            picker.minuteMultiple = minuteMultiple;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }

    /**
     * Hosts the date dialog; picking a date opens the time dialog.
     */
    public static class PickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

        SlideDateTimePicker picker;

        private final Calendar calendar = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            calendar.setTime(picker.initialDate != null ? picker.initialDate : new Date());
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (picker.minDate != null) {
                dialog.getDatePicker().setMinDate(picker.minDate.getTime());
            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(year, month, dayOfMonth);
            new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute - minute % picker.minuteMultiple);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            picker.listener.onDateTimeSet(calendar.getTime());
        }
    }
}
