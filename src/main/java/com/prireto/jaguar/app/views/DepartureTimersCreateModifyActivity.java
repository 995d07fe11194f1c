/*
 * A screen for creating or editing one departure timer: it combines a time, either a single date
 * or a set of weekdays, and a charge/climate type. The presenter supplies the timer being edited
 * (null when adding). A working copy is kept in `timer`. `applyPickers` and `fillTimer` rebuild
 * that copy from the pickers, switches and `selectedDays` on save and after the repeat dialog.
 * `showTimer` pushes a timer's values back into the widgets. The minute spinner holds an index
 * into 5-minute steps rather than a real minute, so every read multiplies it by MINUTE_STEP and
 * every write divides by it.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import timber.log.Timber;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.presenters.DepartureTimersPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.views.contracts.DepartureTimerDialogView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.ConfirmDialog;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.ChargeElementButton;
import com.prireto.jaguar.widget.view.SwitcherContainer;
import com.cyvovel.service.VehicleDataCache;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

import static com.prireto.jaguar.app.models.DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.BOTHCHARGEANDPRECONDITION;
import static com.prireto.jaguar.app.models.DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.CHARGEONLY;
import static com.prireto.jaguar.app.models.DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF;
import static com.prireto.jaguar.app.models.DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.PRECONDITIONONLY;

/**
 * Serves as the view driven by `DepartureTimersPresenter`. The presenter calls back into
 * `showTimer`, `setInProgress`, `showResult`, `showConfirm` and `onDataUpdated`, while the
 * activity itself decides what the pickers and switches mean for the timer.
 */
@ContentView(R.layout.activity_departure_timers_create_modify)
@ContextSingleton
public class DepartureTimersCreateModifyActivity extends NavigationActivity implements DepartureTimerDialogView {

    public static final int UPDATE_DELAY_MS = 500;

    /**
     * Empty day selection (no repeat days)
     */
    private static final boolean[] NO_DAYS = new boolean[7];

    public static final String EXTRA_SELECTED_TIMER_INDEX = "DepartureTimersCreateModifyActivity.SELECTED_DEPARTURE_TIMER_INDEX";

    /**
     * Result code that `showResult` sets together with the saved timer as JSON under the extra
     * "mDepartureTimerModified".
     */
    public static final int RESULT_TIMER_MODIFIED = 200;

    private static final int MINUTE_STEP = 5;

    @Inject
    DepartureTimersPresenter presenter;

    @InjectView(R.id.last_updated_status)
    TextView lastUpdatedStatus;

    @InjectView(R.id.time_picker)
    TimePicker timePicker;

    @InjectView(R.id.date_picker)
    DatePicker datePicker;

    @InjectView(R.id.repeat)
    View repeatView;

    @InjectView(R.id.charge_switch_holder)
    View chargeSwitchHolder;

    @InjectView(R.id.climate_switch_holder)
    View climateSwitchHolder;

    @InjectView(R.id.button_period)
    ChargeElementButton periodButton;

    @InjectView(R.id.climate_switch)
    SwitcherContainer climateSwitch;

    @InjectView(R.id.charge_switch)
    SwitcherContainer chargeSwitch;

    @InjectView(R.id.header_progress)
    ProgressBar headerProgress;

    @InjectView(R.id.header_save_btn)
    Button saveButton;

    @InjectView(R.id.confirm_panel)
    ConfirmDialog confirmPanel;

    /**
     * Keeps state of the repeat dialog, if it's showing on the screen.
     */
    private boolean isRepeatDialogShowing;

    /**
     * Weekday flags with index 0 for Monday through 6 for Sunday, in the same order as
     * `getRepeatDays` and the repeat dialog items. If any flag is true the timer gets a repeat
     * schedule; if all are false it gets a single date.
     */
    private boolean[] selectedDays = new boolean[7];

    /**
     * Keeps original days, when repeat schedule was selected for the timer
     */
    private boolean[] originalDays;

    /**
     * Set only by `updateSwitchVisibility` from the presenter. While it is false, `fillTimer`
     * ignores the switches and uses CHARGEONLY for non-electric vehicles.
     */
    private boolean showTimerType = false;

    /**
     * Working copy that the pickers are written into and that is saved and returned. When editing,
     * it is a copy built from `originalTimer`, so `originalTimer` is left as loaded.
     */
    private DepartureTimers.DepartureTimer timer;

    /**
     * Timer returned by `presenter.findSelectedTimer()`. Null means the screen is adding a new
     * timer, which selects the title, the save label and the defaults in `onCreate`.
     */
    private DepartureTimers.DepartureTimer originalTimer;

    /**
     * Is vehicle a battery electric vehicle
     */
    private boolean isElectric;

    /**
     * 1 when the last minute change went to a higher minute, otherwise 0. It picks rounding up or
     * rounding down in the listener.
     */
    private int minuteChangeDirection;

    /**
     * Real minute of the hour (0 to 55 in steps of 5), not the spinner index. The time listener
     * compares each new value against it to work out the direction.
     */
    private int selectedMinute;

    /**
     * Keeps the spinner on a 5-minute boundary and records the chosen minute. The listener
     * detaches itself before moving the spinner and reattaches afterwards, so its own
     * `setCurrentMinute` call does not fire it again.
     */
    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(
                TimePicker view, int hourOfDay, int minute) {
            // The `minute` argument is the spinner index set up by `configureMinutePicker`, so
            // index 7 becomes minute 35.
            int selectedMinute = minute * MINUTE_STEP;

            // Wrapping the wheel from 55 back to 00 compares 55 against 0, so it counts as going
            // down.
            if (DepartureTimersCreateModifyActivity.this.selectedMinute < selectedMinute) {
                minuteChangeDirection = 1; // going up
            } else {
                minuteChangeDirection = 0; // going down
            }

            if (minuteChangeDirection == 1) {
                // The product of index and step is already a multiple of 5, so the rounding
                // returns it unchanged. For example, moving from 10 to index 3 gives 15, direction
                // 1, `animatePanel(15)` = 15, and the spinner is set back to index 3.
                timePicker.setOnTimeChangedListener(null);
                DepartureTimersCreateModifyActivity.this.selectedMinute = animatePanel(selectedMinute);
            } else {
                timePicker.setOnTimeChangedListener(null);
                DepartureTimersCreateModifyActivity.this.selectedMinute = roundDownMinute(selectedMinute);
            }

            timePicker.setCurrentMinute(DepartureTimersCreateModifyActivity.this.selectedMinute / MINUTE_STEP);
            timePicker.setOnTimeChangedListener(this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalDateTime now = new LocalDateTime();

        // The starting minute is rounded up so the default departure is not earlier than now; from
        // minute 56 on that is the next hour.
        now = now.plusMinutes(animatePanel(now.getMinuteOfHour()) - now.getMinuteOfHour());
        // Worked example: at 14:23, `animatePanel(23)` is 25, so two minutes are added and
        // `selectedMinute` becomes 25. At 14:58 it returns 60, two minutes are added, and the
        // result is 15:00 with minute 0.
        selectedMinute = now.getMinuteOfHour();

        timePicker.setIs24HourView(true);

        // The minute is passed as a spinner index (25 / 5 = 5), because `setupTimePicker` may
        // replace the picker's internals and reapplies these values afterwards.
        setupTimePicker(timePicker, this, now.getHourOfDay(), selectedMinute / MINUTE_STEP, true);
        // Sets the hour and minute again on whatever delegate `setupTimePicker` left in place,
        // since that method may return without applying them (for example when its reflection
        // fails).
        timePicker.setCurrentHour(now.getHourOfDay());
        timePicker.setCurrentMinute(selectedMinute / MINUTE_STEP);
        timePicker.setOnTimeChangedListener(timeChangedListener);

        // Re-applies the minute rounding when the picker is tapped.
        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.clearFocus();
                // The picker is cleared of focus first, then the current hour and index are fed
                // back through the listener. Digits typed into the spinner are therefore committed
                // and snapped to a 5-minute step.
                timeChangedListener.onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        });

        // Hides the year spinner, so that only month and day can be picked. The min/max dates set
        // below already limit the range to about two weeks.
        try {
            Object delegate = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the spinners sit in a delegate object held by `DatePicker`.
                // That delegate is located by the field name "mDelegate" or, failing that, by its
                // type through `findField`. If `findField` returns null, the `get` call throws and
                // the catch below logs it.
                Field mDatePickerField = findField(DatePicker.class,
                                                   Class.forName("android.widget.DatePicker$DatePickerDelegate"),
                                                   "mDelegate");
                delegate = mDatePickerField.get(datePicker);
            } else {
                delegate = datePicker;
            }

            // The year spinner is looked up under both field names because the code accepts either
            // "mYearPicker" or "mYearSpinner". The date picker stays fully visible if neither name
            // is present.
            Field[] datePickerFields = delegate.getClass().getDeclaredFields();

            for (Field datePickerField : datePickerFields) {
                if (datePickerField.getName().equals("mYearPicker")
                        || datePickerField.getName().equals("mYearSpinner")) {
                    datePickerField.setAccessible(true);
                    Object dayPicker = datePickerField.get(delegate);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Timber.e("Unable to hide year in the DatePicker, unknown android version " + e);
        }

        // Blocking descendant focus keeps the spinners' text fields from taking keyboard focus, so
        // values change only through the wheels.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        LocalDateTime dateTime = new LocalDateTime();

        // Joda months run 1 to 12 while `DatePicker` months run 0 to 11, hence the -1. The change
        // listener is empty because the date is read only when `applyPickers` runs.
        datePicker.init(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });

        // Allows dates from one day before now up to 13 days ahead.
        datePicker.setMinDate(dateTime.minusDays(1).toDateTime().getMillis());
        datePicker.setMaxDate(dateTime.plusDays(13).toDateTime().getMillis());

        // Must run before the branch below, since a null result selects the add-timer path.
        originalTimer = presenter.findSelectedTimer();

        VehicleAttributes vehicleAttributes = VehicleDataCache.getInstance().getVehicleAttributes(this);
        // A missing attribute cache entry counts as non-electric, which leaves the charge/climate
        // switches eligible to be shown.
        isElectric = vehicleAttributes != null && EngineType.ELECTRIC_ENGINE == vehicleAttributes.getEngineType();

        if (originalTimer != null) {
            showTitle(getString(R.string.ev_departure_label_title_edit_timers));
            // Repeat days are loaded as a separate copy. Toggling days in the dialog replaces
            // `selectedDays`, while `originalDays` keeps the schedule the timer was loaded with.
            originalDays = getRepeatDays(originalTimer);
            selectedDays = Arrays.copyOf(originalDays, 7);
            // Edits go into this copy until save. For an electric vehicle the loaded type is
            // replaced here, because its switches are hidden and `fillTimer` never sets the type
            // for it.
            timer = new DepartureTimers.DepartureTimer(originalTimer);
            if (isElectricVehicle()) {
                DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum type = presenter.isTimedClimateAvailable() ? BOTHCHARGEANDPRECONDITION : CHARGEONLY;
                timer.timerType = new DepartureTimers.DepartureTimer.TimerType(type, true);
            }
        } else {
            showTitle(getString(R.string.ev_departure_label_title_add_timer));
            timer = new DepartureTimers.DepartureTimer();
            // A new timer is given index 50 before it is filled and saved.
            timer.timerIndex = 50;
            DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum type;
            if (isElectricVehicle()) {
                type = presenter.isTimedClimateAvailable() ? BOTHCHARGEANDPRECONDITION : CHARGEONLY;
            } else {
                // For a non-electric vehicle, OFF is chosen when timed climate is available and
                // CHARGEONLY otherwise.
                type = presenter.isTimedClimateAvailable() ? OFF : CHARGEONLY;
            }
            timer.timerType = new DepartureTimers.DepartureTimer.TimerType(type, true);
            selectedDays = new boolean[7];
            // With no repeat days this yields a single-day target taken from the date picker. At
            // this point `showTimerType` is still false, because `updateSwitchVisibility` runs at
            // the end of `onCreate`.
            timer = applyPickers(timer, datePicker, timePicker, selectedDays);
        }

        // The save button is visible from the start. `setInProgress` later swaps it with the
        // header progress bar while a save runs.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The latest picker and switch values are read into the working timer before it
                // goes to the presenter. The title resource tells the presenter whether this save
                // adds a timer or edits one.
                timer = applyPickers(timer, datePicker, timePicker, selectedDays);
                presenter.saveTimer(timer, originalTimer == null ? R.string.ev_departure_label_title_add_timer : R.string.ev_departure_label_title_edit_timers);
            }
        });

        // When adding, `originalTimer` is null, so this clears both switches, shows the date
        // picker and labels the repeat button "never".
        showTimer(originalTimer);

        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The repeat dialog sets this flag itself; checking it here too stops a second tap
                // from opening another copy.
                if (!isRepeatDialogShowing) {
                    showRepeatDialog();
                }
            }
        });
        // Runs last, after the timer and switch states have been applied.
        updateSwitchVisibility();
    }

    /**
     * Rounds a minute up to the next multiple of 5; multiples of 5 pass through unchanged.
     * Examples: 3 gives 5 and 23 gives 25. A value of 56 to 59 gives 60, which callers must carry
     * into the next hour, as `onCreate` does with `plusMinutes`.
     */
    private Integer animatePanel(int minute) {
        Integer returnValue;
        if (minute % 5 == 0) {
            returnValue = minute;
        } else if (minute < 5) {
            returnValue = Integer.valueOf(5);
        } else if (minute > 5) {
            returnValue = Integer.valueOf(5 - minute % 5 + minute);
        } else {
            returnValue = minute;
        }
        return returnValue;
    }

    /**
     * Rounds a minute down to a multiple of 5. Examples: 3 gives 0 and 23 gives 20. The listener
     * uses it for changes toward lower minutes.
     */
    private Integer roundDownMinute(int minute) {
        Integer returnValue;
        if (minute % 5 == 0) {
            returnValue = minute;
        } else if (minute < 5) {
            returnValue = Integer.valueOf(0);
        } else if (minute > 5) {
            returnValue = Integer.valueOf(minute - minute % 5);
        } else {
            returnValue = minute;
        }
        return returnValue;
    }

    /**
     * The date is read even when a repeat schedule hides the date picker. In that case `fillTimer`
     * uses only the hour and minute, because it sets `singleDay` to null.
     */
    private DepartureTimers.DepartureTimer applyPickers(DepartureTimers.DepartureTimer timer, DatePicker datePicker, TimePicker timePicker, boolean[] selectedDays) {
        // Converts the widget conventions: the zero-based month gets +1 and the minute index is
        // multiplied by 5. For example, month 2, index 9 at 07 gives March, 07:45.
        LocalDateTime value = new LocalDateTime(
                datePicker.getYear(),
                datePicker.getMonth() + 1,
                datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(),
                timePicker.getCurrentMinute() * MINUTE_STEP);

        fillTimer(timer, selectedDays, value);
        return timer;
    }

    /**
     * Replaces the timer's target and departure time outright. It sets the type only for
     * non-electric vehicles, and finally redraws the widgets from the result.
     */
    public void fillTimer(DepartureTimers.DepartureTimer timer, boolean[] selectedDays,
                           LocalDateTime value) {
        // `singleDay` stays true only when every one of the seven flags is false.
        boolean singleDay = true;
        for (boolean repeatDay: selectedDays) {
            if (repeatDay) {
                singleDay = false;
                break;
            }
        }
        // A fresh target is created each time, so stale `singleDay` or `repeatSchedule` values
        // cannot survive from an earlier fill.
        timer.timerTarget = new DepartureTimers.DepartureTimer.TimerTarget();
        DepartureTimers.DepartureTimer.DepartureTime departureTime = new DepartureTimers.DepartureTimer.DepartureTime().setHour(value.getHourOfDay()).setMinute(value.getMinuteOfHour());
        timer.departureTime = departureTime;

        // Switch mapping: both on gives BOTHCHARGEANDPRECONDITION, climate only gives
        // PRECONDITIONONLY, charge only gives CHARGEONLY, and neither gives OFF.
        if (!isElectricVehicle()) {
            // Timer type follows the switches only when they are shown
            DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum timerType;
            if (!showTimerType) {
                timerType = CHARGEONLY;
            } else if (chargeSwitch.isChecked() && climateSwitch.isChecked()) {
                timerType = BOTHCHARGEANDPRECONDITION;
            } else if (!chargeSwitch.isChecked() && climateSwitch.isChecked()) {
                timerType = PRECONDITIONONLY;
            } else if (chargeSwitch.isChecked() && !climateSwitch.isChecked()) {
                timerType = CHARGEONLY;
            } else if (!chargeSwitch.isChecked() && !climateSwitch.isChecked()) {
                timerType = OFF;
            } else {
                timerType = null;
            }
            timer.timerType = new DepartureTimers.DepartureTimer.TimerType(timerType, true);
        } else {
            Timber.d("Don't update timer type, options are invisible, this is BEV");
        }

        // Exactly one of `singleDay` and `repeatSchedule` is set.
        if (singleDay) {
            timer.timerTarget.singleDay = new DepartureTimers.DepartureTimer.TimeDate().setYear(value.getYear()).setMonth(value.getMonthOfYear()).setDay(value.getDayOfMonth());
            timer.timerTarget.repeatSchedule = null;
        } else {
            timer.timerTarget.singleDay = null;
            timer.timerTarget.repeatSchedule = new DepartureTimers.DepartureTimer.DayOfWeekSchedule().setDaysOfWeek(selectedDays);
        }
        // Pushing the filled timer back into the widgets hides the date picker and updates the
        // repeat label when a repeat schedule was chosen.
        showTimer(timer);
    }

    /**
     * A repeat schedule hides the date picker and shows the schedule label. A single day shows the
     * date picker set to that day, with the month converted back to zero-based, and the label
     * "never". Each timer type maps to fixed on/off states of the climate and charge switches.
     */
    @Override public void showTimer(DepartureTimers.DepartureTimer timer) {
        if (timer != null) {
            timePicker.setCurrentHour(timer.departureTime.hour);
            timePicker.setCurrentMinute(timer.departureTime.minute / MINUTE_STEP);
            // A repeat schedule is checked before a single day, so it wins if both were set.
            if (timer.timerTarget.repeatSchedule != null) {
                datePicker.setVisibility(View.GONE);
                periodButton.setValue(DateUtils2.scheduleLabel(timer.timerTarget.repeatSchedule, this));
            } else if (timer.timerTarget.singleDay != null) {
                datePicker.updateDate(timer.timerTarget.singleDay.year, timer.timerTarget.singleDay.month - 1, timer.timerTarget.singleDay.day);
                datePicker.setVisibility(View.VISIBLE);
                periodButton.setValue(getString(R.string.ev_departure_label_value_never));
            }
            switch (timer.timerType.key) {
                case OFF:
                    climateSwitch.setChecked(false, false);
                    chargeSwitch.setChecked(false, false);
                    break;
                case CHARGEONLY:
                    climateSwitch.setChecked(false, false);
                    chargeSwitch.setChecked(true, false);
                    break;
                case PRECONDITIONONLY:
                    climateSwitch.setChecked(true, false);
                    chargeSwitch.setChecked(false, false);
                    break;
                case BOTHCHARGEANDPRECONDITION:
                    climateSwitch.setChecked(true, false);
                    chargeSwitch.setChecked(true, false);
                    break;
            }
        } else {
            // With no timer, the screen shows the add-timer defaults: both switches off, the date
            // visible, and no repeat.
            climateSwitch.setChecked(false, false);
            chargeSwitch.setChecked(false, false);
            datePicker.setVisibility(View.VISIBLE);
            periodButton.setValue(getString(R.string.ev_departure_label_value_never));
        }
    }

    /**
     * Returns seven flags ordered Monday to Sunday. All are false when the timer has no repeat
     * schedule.
     */
    private boolean[] getRepeatDays(DepartureTimers.DepartureTimer timer) {
        boolean[] repeatDays = new boolean[7];

        if (timer.timerTarget.repeatSchedule != null) {
            repeatDays[0] = timer.timerTarget.repeatSchedule.monday;
            repeatDays[1] = timer.timerTarget.repeatSchedule.tuesday;
            repeatDays[2] = timer.timerTarget.repeatSchedule.wednesday;
            repeatDays[3] = timer.timerTarget.repeatSchedule.thursday;
            repeatDays[4] = timer.timerTarget.repeatSchedule.friday;
            repeatDays[5] = timer.timerTarget.repeatSchedule.saturday;
            repeatDays[6] = timer.timerTarget.repeatSchedule.sunday;
        }
        return repeatDays;
    }

    /**
     * Offers the seven weekdays as checkboxes, pre-checked from `selectedDays`.
     */
    private void showRepeatDialog() {
        if (!isRepeatDialogShowing) {
            isRepeatDialogShowing = true;

            AlertDialog.Builder alert = DialogFactory.createBuilder(this);

            CharSequence[] items = new CharSequence[7];
            // Changes are made on this copy, so Cancel leaves `selectedDays` and the timer
            // untouched.
            final boolean checked[] = Arrays.copyOf(selectedDays, 7);

            items[0] = getString(R.string.ev_departure_label_value_every_monday);
            items[1] = getString(R.string.ev_departure_label_value_every_tuesday);
            items[2] = getString(R.string.ev_departure_label_value_every_wednesday);
            items[3] = getString(R.string.ev_departure_label_value_every_thursday);
            items[4] = getString(R.string.ev_departure_label_value_every_friday);
            items[5] = getString(R.string.ev_departure_label_value_every_saturday);
            items[6] = getString(R.string.ev_departure_label_value_every_sunday);

            alert.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    checked[which] = isChecked;
                }
            });

            alert.setTitle(getString(R.string.ev_departure_label_title_repeat));
            // Not cancelable, so the dialog can only close through OK or Cancel, and both reset
            // `isRepeatDialogShowing`.
            alert.setCancelable(false);

            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Applying the pickers right away switches the timer between a single date and
                    // a repeat schedule. Unchecking every day turns it back into a single-day
                    // timer.
                    selectedDays = Arrays.copyOf(checked, 7);
                    timer = applyPickers(timer, datePicker, timePicker, selectedDays);
                    isRepeatDialogShowing = false;
                }
            });

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isRepeatDialogShowing = false;
                }
            });

            alert.show();
        }
    }

    @Override public void showMessage(String title, String message, boolean isMessageError) {
        super.showMessage(title, message, isMessageError);
    }

    /**
     * Confirms with fixed OK and Cancel labels through the shared confirm panel.
     */
    @Override
    public void showConfirm(int title, int message, @NonNull ConfirmDialog.ConfirmListener listener) {
        showTimePickerDialog(title, message, R.string.ok, R.string.cancel, listener);
    }

    /**
     * A request that arrives while the panel is already showing is dropped; the open prompt is not
     * replaced.
     */
    @Override public void showTimePickerDialog(int title, int message, int n, int m, @NonNull ConfirmDialog.ConfirmListener listener) {
        if (!confirmPanel.isShowing()) {
            confirmPanel.show(title, message, n, m, listener);
        }
    }

    /**
     * Finishing is held back while a confirm prompt is open, so a pending question is not
     * discarded with the screen.
     */
    @Override public void dismiss() {
        if (!confirmPanel.isShowing()) {
            finish();
        }
    }

    /**
     * Back presses are ignored while the confirm panel is showing.
     */
    @Override public void onBackPressed() {
        if (!confirmPanel.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    /**
     * While an update is running this shows an "updating" text. Otherwise it shows a message built
     * from the given time.
     */
    @Override public void onDataUpdated(boolean updating, Date at) {
        lastUpdatedStatus.setText(updating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedMessage(getResources(), at));
    }

    /**
     * Returns the timer as saved from this screen, not a value taken from the save result, and
     * closes the activity.
     */
    @Override
    public void showResult(DepartureTimersPresenter.Result saveResult) {
        Gson gson = new GsonBuilder().create();

        Intent result = new Intent();
        // Gson serializes the working timer. It already holds the picker values that the save
        // listener applied.
        result.putExtra("mDepartureTimerModified", gson.toJson(timer));
        setResult(RESULT_TIMER_MODIFIED, result);

        finish();
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
    }

    /**
     * The header progress bar and the save button take turns being visible, so save cannot be
     * tapped again while a save is in progress.
     */
    @Override public void setInProgress(boolean saving) {
        if (saving) {
            showSavingProgress();
        } else {
            hideSavingProgress();
        }
    }

    @Override
    public void showProgress() {
        chargeSwitch.showProgress();
    }

    private void showSavingProgress() {
        headerProgress.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
    }

    private void hideSavingProgress() {
        headerProgress.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Grays out the charge switch when the flag is false and swaps its left icon between the
     * timer_charge_yes and timer_charge_no drawables.
     */
    @Override public void setDeleteEnabled(boolean showIcon) {
        chargeSwitch.setGrayColor(!showIcon);
        Drawable drawable = getResources().getDrawable(showIcon ? R.drawable.timer_charge_yes : R.drawable.timer_charge_no);
        chargeSwitch.setDrawableLeft(drawable);
    }

    // Shows the minute spinner in MINUTE_STEP increments
    private void configureMinutePicker(TimePicker mTimePicker) {
        try {
            int minuteId;
            // The minute view id is read from the platform's internal id class by reflection. If
            // that fails, it is looked up by name in the "android" package.
            try {
                Class<?> classForId = Class.forName("com.android.internal.R$id");
                Field field = classForId.getField("minute");
                minuteId = field.getInt(null);
            } catch (Exception e) {
                minuteId = Resources.getSystem().getIdentifier("minute", "id", "android");
            }

            NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(minuteId);
            // Twelve positions, 0 to 11, one per 5-minute step. This is why the rest of the class
            // multiplies and divides by MINUTE_STEP.
            mMinuteSpinner.setMinValue(0);
            mMinuteSpinner.setMaxValue(11);

            // Labels are "00", "05" through "55", one per index, so the count must stay equal to
            // the max value + 1.
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += MINUTE_STEP) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
            mMinuteSpinner.setWrapSelectorWheel(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The `minute` argument is a spinner index. From Android P on, and before Lollipop, the picker
     * is set up as it is. In between, the picker's delegate is replaced by reflection whenever it
     * is not of the class selected below.
     */
    private void setupTimePicker(TimePicker mTimePicker, Context context, int hour, int minute, boolean showClock) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mTimePicker.setIs24HourView(showClock);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
            mTimePicker.setOnTimeChangedListener(timeChangedListener);

            configureMinutePicker(timePicker);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The delegate field is found by the name "mDelegate" or by its type. A null
                // result or a missing class throws inside this try and is logged.
                Field mDelegate = findField(TimePicker.class, Class.forName("android.widget.TimePicker$TimePickerDelegate"), "mDelegate");
                Object delegate = mDelegate.get(mTimePicker);
                Class<?> spinnerClass;
                // On API 21 exactly, the class name "TimePickerClockDelegate" is used; on later
                // versions below P, "TimePickerSpinnerDelegate" is used.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                    spinnerClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                } else {
                    spinnerClass = Class.forName("android.widget.TimePickerClockDelegate");
                }
                if (delegate.getClass() != spinnerClass) {
                    // The old delegate's views are removed before the new delegate builds its own,
                    // so the picker does not hold two sets of child views.
                    mDelegate.set(mTimePicker, null);
                    mTimePicker.removeAllViews();
                    Constructor spinnerDelegateConstructor = spinnerClass.getConstructor(
                            TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                    spinnerDelegateConstructor.setAccessible(true);

                    // The constructor takes the picker, context, no attributes, the default time
                    // picker style and no style resource.
                    Object spinnerDelegate = spinnerDelegateConstructor.newInstance(mTimePicker, context, null, android.R.attr.timePickerStyle, 0);
                    mDelegate.set(mTimePicker, spinnerDelegate);

                    // The new delegate starts with its own defaults, so the 24-hour mode, time and
                    // listener are applied again, and the minute spinner is set up again.
                    mTimePicker.setIs24HourView(showClock);
                    mTimePicker.setCurrentHour(hour);
                    mTimePicker.setCurrentMinute(minute);
                    mTimePicker.setOnTimeChangedListener(timeChangedListener);

                    configureMinutePicker(timePicker);
                } else {
                    configureMinutePicker(timePicker);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            mTimePicker.setIs24HourView(showClock);
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
            mTimePicker.setOnTimeChangedListener(timeChangedListener);

            configureMinutePicker(timePicker);
        }
    }

    /**
     * Looks for a declared field by name first, then falls back to the first declared field whose
     * type is exactly `fieldClass`. It returns null if neither exists. Any match is made
     * accessible before it is returned.
     */
    private static Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ignored) {
            // search for it
        }

        // Only fields declared on `objectClass` itself are searched, not fields of superclasses.
        for (Field searchField : objectClass.getDeclaredFields()) {
            if (searchField.getType() == fieldClass) {
                searchField.setAccessible(true);
                return searchField;
            }
        }
        return null;
    }

    /**
     * The switches appear only when timed climate is available and the vehicle is not electric.
     * Until this runs, `showTimerType` is false, so any earlier `fillTimer` call picks CHARGEONLY
     * for a non-electric vehicle.
     */
    private void updateSwitchVisibility() {
        showTimerType = presenter.isTimedClimateAvailable();
        // Both holders share one visibility value, so the two switches are always shown or hidden
        // together.
        int visibility = (showTimerType && !isElectricVehicle()) ? View.VISIBLE : View.GONE;

        if (climateSwitchHolder.getVisibility() != visibility) {
            climateSwitchHolder.setVisibility(visibility);
        }

        if (chargeSwitchHolder.getVisibility() != visibility) {
            chargeSwitchHolder.setVisibility(visibility);
        }
    }

    /*
    * Checks if vehicle is a battery electric vehicle
    *
    * @return <code>true</code> if the vehicle has an electric engine
    */
    public boolean isElectricVehicle() {
        return isElectric;
    }

    @Override
    protected void onStop() {
        // The inherited listener, when set, is unregistered from the EventBus and cancelled before
        // the activity stops, so no events reach a stopped screen.
        if (fetchRvsListener != null) {
            EventBus.getDefault().unregister(fetchRvsListener);
            fetchRvsListener.cancel();
        }
        super.onStop();
    }
}
