/*
 * Builds an alert dialog whose content is a NumberPicker offering 31 consecutive days, starting
 * the day after the current date. Each day is labelled with a format string taken from resources.
 * The picker index from 0 to 30 maps one-to-one onto the dates array, so getSelectedDate reads the
 * date stored at the picker's current value. Preselection matches the given date by calendar day
 * only, ignoring time of day.
 */
package com.cyvovel.tf2.app.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.jaguar.incontrolremote.ch.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WakeupDatePickerDialog extends AlertDialog.Builder {

    private NumberPicker datePicker;
    private Date[] dates;

    /**
     * Dialog builder for wakeup date selection
     * @param context context used for resources and layout inflation
     * @param currentDate date to preselect when it is among the offered dates
     */
    public WakeupDatePickerDialog(Context context, Date currentDate) {
        super(context);
        setTitle(context.getString(R.string.vehicle_settings_wakeup_set_date));
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.dialog_wakeup_datepicker, null);
        setView(root);

        datePicker = (NumberPicker) root.findViewById(R.id.datepicker);
        datePicker.setMinValue(0);
        datePicker.setMaxValue(30);

        dates = new Date[31];
        String[] dateStrings = new String[31];
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // The calendar starts at the current time, and the loop adds a day before reading, so
        // index 0 is tomorrow. For example, if today is the 10th, dates[0] is the 11th and
        // dates[30] is 31 days after today.
        cal.setTime(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.vehicle_settings_wakeup_date_format));
        SimpleDateFormat sdfd = new SimpleDateFormat("yyyyMMdd");
        // If currentDate falls on none of the 31 offered days, the selection stays at index 0,
        // tomorrow.
        int currentIndex = 0;
        for (int i=0 ; i < 31 ; i++) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            dates[i] = cal.getTime();
            dateStrings[i] = sdf.format(cal.getTime());
            // Comparing yyyyMMdd strings matches the same calendar day whatever the hour, so a
            // date at 08:00 matches the entry built at the current time on that day.
            if (sdfd.format(cal.getTime())
                    .equals(sdfd.format(currentDate))) {
                currentIndex = i;
            }
        }
        datePicker.setValue(currentIndex);
        datePicker.setDisplayedValues(dateStrings);
        // With wrapping off, the wheel stops at the first and last day instead of cycling from day
        // 31 back to tomorrow.
        datePicker.setWrapSelectorWheel(false);

        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // labels cannot be edited by typing.
        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public NumberPicker getDatePicker() {
        return datePicker;
    }

    public Date getSelectedDate () {
        // The picker's value is limited to the 0 to 30 range set above, so the index always lies
        // inside dates.
        return dates[getDatePicker().getValue()];
    }
}
