/*
 * Models a list of departure timers and works out when the next one fires. The JSON constructors,
 * or Gson and Jackson through the field annotations, fill in a DepartureTimerSetting that holds
 * DepartureTimer entries, each with a type, a time of day and a target. getNextTime walks every
 * timer: a one-off timer is placed on its single date, and a repeating one goes through
 * updateNextTimeByRepeats and checkRepeatDay. Those two methods move one shared Calendar and keep
 * a running minimum. Fields marked with both Expose flags false and with JsonIgnore hold state
 * that exists only in memory, such as progress, failure and the next occurrence used for display.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.prireto.jaguar.util.DateUtils2;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartureTimers extends Model {

    /**
     * Wraps the timer list; sort and getNextTime both read the timers through it.
     */
    @Expose
    public DepartureTimerSetting departureTimerSetting;

    /**
     * Excluded from Jackson by JsonIgnore, and its Expose has both flags off, so it is not part of
     * the timer payload.
     */
    @JsonIgnore
    @Expose(serialize = false, deserialize = false)
    public String vin;

    /**
     * Sorts the timers in place by hour, then minute, and puts timers with no departure time last,
     * so 07:30, none, 06:45 becomes 06:45, 07:30, none.
     */
    @JsonIgnore
    public void sort() {
        Collections.sort(departureTimerSetting.timers, new Comparator<DepartureTimer>() {
            @Override
            public int compare(DepartureTimer lhs, DepartureTimer rhs) {
                if (lhs.departureTime == null || rhs.departureTime == null) {
                    // If only lhs is null this gives 1 - 0 = 1, so lhs goes after rhs; if both are
                    // null it gives 0, and the stable sort keeps their order.
                    return (lhs.departureTime == null ? 1 : 0) - (rhs.departureTime == null ? 1 : 0);
                }
                // Hours and minutes are small numbers, so subtracting them cannot overflow; for
                // 08:05 against 08:40 the hour difference is 0 and the minute difference of -35
                // puts 08:05 first.
                int i = lhs.departureTime.hour - rhs.departureTime.hour;
                if (i == 0) {
                    i = lhs.departureTime.minute - rhs.departureTime.minute;
                }
                return i;
            }
        });
    }

    /**
     * Returns a Calendar at the earliest timer moment strictly after now, or null when there are
     * no timers or none lies in the future. Only hour and minute are set on each candidate, so its
     * seconds and milliseconds are those of the moment the Calendar was created.
     */
    @JsonIgnore
    public Calendar getNextTime() {
        if (departureTimerSetting != null && departureTimerSetting.timers != null && departureTimerSetting.timers.size() > 0) {
            long now = System.currentTimeMillis();
            Calendar nextCalendar = Calendar.getInstance();

            // Long.MAX_VALUE means no candidate has been found yet; the check below turns it into
            // a null result.
            long targetTimeInMillis = Long.MAX_VALUE;
            for (DepartureTimer timer : departureTimerSetting.timers) {
                // Timers without a time or a target are skipped entirely.
                if (timer.departureTime != null && timer.timerTarget != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, timer.departureTime.hour);
                    calendar.set(Calendar.MINUTE, timer.departureTime.minute);

                    if (timer.timerTarget.singleDay != null) {
                        // TimeDate months run from 1 to 12 but Calendar months start at 0, so
                        // month 3 becomes index 2 (March).
                        calendar.set(timer.timerTarget.singleDay.year, timer.timerTarget.singleDay.month - 1, timer.timerTarget.singleDay.day);
                        long targetTime = calendar.getTimeInMillis();
                        // A one-off date that has already passed is ignored and is not moved
                        // forward.
                        if (targetTime > now && targetTime < targetTimeInMillis) {
                            targetTimeInMillis = targetTime;
                        }
                    } else {
                        // The same calendar, already set to this timer's hour and minute, is
                        // handed on and has its day changed by each weekday check.
                        targetTimeInMillis = updateNextTimeByRepeats(timer.timerTarget.repeatSchedule, calendar, targetTimeInMillis, now);
                    }
                }
            }

            if (targetTimeInMillis != Long.MAX_VALUE) {
                nextCalendar.setTimeInMillis(targetTimeInMillis);
                return nextCalendar;
            }
        }
        return null;
    }

    /**
     * Checks each enabled weekday from Monday to Sunday and folds each result into the running
     * minimum. If no day is enabled, the input minimum comes back unchanged.
     */
    @JsonIgnore
    public long updateNextTimeByRepeats(DepartureTimer.DayOfWeekSchedule repeat, Calendar calendar, long targetTimeInMillis, long now) {
        if (repeat.monday) {
            targetTimeInMillis = checkRepeatDay(Calendar.MONDAY, calendar, targetTimeInMillis, now);
        }
        if (repeat.tuesday) {
            targetTimeInMillis = checkRepeatDay(Calendar.TUESDAY, calendar, targetTimeInMillis, now);
        }
        if (repeat.wednesday) {
            targetTimeInMillis = checkRepeatDay(Calendar.WEDNESDAY, calendar, targetTimeInMillis, now);
        }
        if (repeat.thursday) {
            targetTimeInMillis = checkRepeatDay(Calendar.THURSDAY, calendar, targetTimeInMillis, now);
        }
        if (repeat.friday) {
            targetTimeInMillis = checkRepeatDay(Calendar.FRIDAY, calendar, targetTimeInMillis, now);
        }
        if (repeat.saturday) {
            targetTimeInMillis = checkRepeatDay(Calendar.SATURDAY, calendar, targetTimeInMillis, now);
        }
        if (repeat.sunday) {
            targetTimeInMillis = checkRepeatDay(Calendar.SUNDAY, calendar, targetTimeInMillis, now);
        }
        return targetTimeInMillis;
    }

    /**
     * Moves the calendar to the given weekday within its current week, which follows the
     * Calendar's first day of week. A moment already past is tried one week later. For example, at
     * Wednesday 10:00 a Monday 08:00 timer gives next Monday, a Wednesday 09:00 timer gives next
     * Wednesday, and a Wednesday 11:00 timer gives today.
     */
    @JsonIgnore
    public long checkRepeatDay(int day, Calendar calendar, long targetTimeInMillis, long now) {
        calendar.set(Calendar.DAY_OF_WEEK, day);
        long dayTimeInMillis = calendar.getTimeInMillis();
        // A day already passed this week counts for next week; the calendar is moved back afterwards
        boolean isAdjustWeek = false;
        if (dayTimeInMillis < now) {
            // Adding one WEEK_OF_MONTH moves the date 7 days ahead, rolling into the next month
            // when needed.
            calendar.add(Calendar.WEEK_OF_MONTH, 1);
            dayTimeInMillis = calendar.getTimeInMillis();
            isAdjustWeek = true;
        }
        // A moment exactly equal to now is neither pushed a week ahead nor accepted, because both
        // checks are strict.
        if (dayTimeInMillis > now && dayTimeInMillis < targetTimeInMillis) {
            targetTimeInMillis = dayTimeInMillis;
        }
        if (isAdjustWeek) {
            // Restores the original week so the next weekday check starts from the same week;
            // without this, later days would be measured from the shifted week.
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
        }
        return targetTimeInMillis;
    }

    public static class DepartureTimerSetting {
        @Expose
        public List<DepartureTimer> timers;
    }

    /**
     * One timer: its index, its type, its time of day and its target, plus display and progress
     * state held in memory.
     */
    public static class DepartureTimer {

        @Expose
        public int timerIndex;

        @Expose
        public TimerType timerType;

        @Expose
        public DepartureTime departureTime;

        @Expose
        public TimerTarget timerTarget;

        @Expose(serialize = false, deserialize = false)
        @JsonIgnore
        public boolean inProgress;

        @Expose(serialize = false, deserialize = false)
        @JsonIgnore
        public boolean isFailed;

        /**
         * Drives toDisplay and isToday; nothing in this class assigns it.
         */
        @Expose(serialize = false, deserialize = false)
        @JsonIgnore
        public LocalDateTime nextOccurs;

        @Expose(serialize = false, deserialize = false)
        @JsonIgnore
        private boolean fake;

        /**
         * Shallow copy: the copy shares the same time, type and target objects, so changing
         * copy.departureTime.hour also changes the source. The progress, failure, fake and
         * nextOccurs state is not copied and starts at false or null.
         */
        public DepartureTimer(DepartureTimer timer) {
            this.timerIndex = timer.timerIndex;
            this.timerType = timer.timerType;
            this.departureTime = timer.departureTime;
            this.timerTarget = timer.timerTarget;
        }

        public DepartureTimer() {
        }

        /**
         * timerIndex is required, and getInt throws JSONException if it is absent. Without a
         * non-null departureTimerDefinition only the index is set, so getNextTime skips the timer
         * and sort places it last.
         */
        public DepartureTimer(JSONObject timerJSon) throws JSONException {
            this.timerIndex = timerJSon.getInt("timerIndex");
            if (timerJSon.has("departureTimerDefinition") && !timerJSon.isNull("departureTimerDefinition")) {
                JSONObject jsonObject = timerJSon.getJSONObject("departureTimerDefinition");
                if(!jsonObject.isNull("timerType")) {
                    String timerTypeName = jsonObject.getString("timerType");
                    // valueOf needs an exact constant name and throws IllegalArgumentException
                    // otherwise; value stays false.
                    this.timerType = new TimerType(timerTypeName);
                } else {
                    this.timerType = new TimerType(TimerType.TimerTypeEnum.OFF, false);
                }
                // Inside the definition, departureTime and timerTarget are required, and a missing
                // one throws JSONException.
                this.departureTime = new DepartureTime(jsonObject.getJSONObject("departureTime"));
                this.timerTarget = new TimerTarget(jsonObject.getJSONObject("timerTarget"));
            }
        }

        /**
         * Compares type, time and target only, so two timers with different indexes or states but
         * the same settings are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof DepartureTimer) {
                DepartureTimer that = (DepartureTimer) o;

                if (timerType != null ? timerType.equals(that.timerType) : that.timerType == null)
                    if (departureTime != null ? departureTime.equals(that.departureTime) : that.departureTime == null)
                        return timerTarget != null ? timerTarget.equals(that.timerTarget) : that.timerTarget == null;
            }
            return false;
        }

        @JsonIgnore
        public boolean inProgress() {
            return inProgress;
        }

        @JsonIgnore
        public void inProgress(boolean inProgress) {
            this.inProgress = inProgress;
        }

        @JsonIgnore
        public void isFailed(boolean isFailed) {
            this.isFailed = isFailed;
        }

        @JsonIgnore
        public boolean isFailed() {
            return isFailed;
        }
        @JsonIgnore
        public void isFake(boolean fake) {
            this.fake = fake;
        }

        @JsonIgnore
        public boolean isFake() {
            return fake;
        }

        /**
         * Shows "HH:mm" when the next occurrence is today and "dd Month" otherwise, so 7:05 gives
         * "07:05"; it returns null when nextOccurs is unset.
         */
        @JsonIgnore
        public String toDisplay(Context context) {
            if (nextOccurs == null) {
                return null;
            }
            return isToday() ? getTimeToDisplay() : getDateToDisplay(context);
        }

        @JsonIgnore
        public String getTimeToDisplay() {
            return departureTime != null ? String.format(Locale.US, "%02d:%02d", departureTime.hour, departureTime.minute) : null;
        }

        @JsonIgnore
        public String getDateToDisplay(Context context) {
            String dateToDisplay = null;
            if (nextOccurs != null) {
                String monthName = DateUtils2.monthName(context, nextOccurs.getMonthOfYear());
                dateToDisplay = String.format(Locale.US, "%02d %s", nextOccurs.getDayOfMonth(), monthName);
            }
            return dateToDisplay;
        }

        /**
         * Copies the current instant into a second Calendar and overwrites only its year, month
         * and day with those of nextOccurs. Because the time of day is identical, the two are
         * equal exactly when nextOccurs falls on today's date.
         */
        @JsonIgnore
        public boolean isToday() {
            if (nextOccurs == null) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            Calendar calendarNextOccursToday = Calendar.getInstance();
            calendarNextOccursToday.setTimeInMillis(now.getTimeInMillis());
            // Joda months are 1-based and Calendar months are 0-based, hence the minus one.
            calendarNextOccursToday.set(nextOccurs.getYear(), nextOccurs.getMonthOfYear() - 1, nextOccurs.getDayOfMonth());
            return calendarNextOccursToday.equals(now);
        }

        public static class TimerType {
            @Expose
            public TimerTypeEnum key;
            @Expose
            public boolean value;

            public TimerType() {
            }

            public TimerType(TimerTypeEnum key, boolean value) {
                this.key = key;
                this.value = value;
            }

            public TimerType(String timerTypeName) {
                this.key = TimerTypeEnum.valueOf(timerTypeName);
            }

            public static enum TimerTypeEnum {
                OFF, CHARGEONLY, PRECONDITIONONLY, BOTHCHARGEANDPRECONDITION
            }

            /**
             * Only key is compared; value plays no part in equality.
             */
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o instanceof TimerType) {
                    TimerType timerType = (TimerType) o;
                    return key == timerType.key;
                }
                return false;
            }

            @Override
            public int hashCode() {
                int result = key != null ? key.hashCode() : 0;
                result = 31 * result + (value ? 1 : 0);
                return result;
            }
        }

        /**
         * Time of day in 24-hour form, as the hour sort and the "%02d:%02d" display both assume.
         */
        public static class DepartureTime {
            @Expose
            public int hour;

            @Expose
            public int minute;

            public DepartureTime() {
            }

            /**
             * Both hour and minute must be present, or JSONException is thrown.
             */
            public DepartureTime(JSONObject jsonObject) throws JSONException {
                this.hour = jsonObject.getInt("hour");
                this.minute = jsonObject.getInt("minute");
            }

            public DepartureTime setHour(int hour) {
                this.hour = hour;
                return this;
            }

            public DepartureTime setMinute(int minute) {
                this.minute = minute;
                return this;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof DepartureTime)) return false;

                DepartureTime timer = (DepartureTime) o;

                if (hour != timer.hour) return false;
                return minute == timer.minute;

            }

            @Override
            public int hashCode() {
                int result = hour;
                result = 31 * result + minute;
                return result;
            }
        }

        /**
         * After JSON parsing exactly one of singleDay and repeatSchedule is set, and getNextTime
         * picks its branch by whether singleDay is null.
         */
        public static class TimerTarget {

            @Expose
            public TimeDate singleDay;

            @Expose
            public DayOfWeekSchedule repeatSchedule;

            public TimerTarget() {
            }

            /**
             * The value read as a string is parsed again by Gson, first as a date. Gson ignores
             * fields it does not know, so a weekly schedule parses to a date with year 0. That
             * year of 0 marks the value as a repeat schedule, and it is then parsed again as a
             * DayOfWeekSchedule.
             */
            public TimerTarget(JSONObject jsonObject) throws JSONException {
                String singleDayOrRepeatSchedule = jsonObject.getString("singleDayOrRepeatSchedule");
                Gson gson = new GsonBuilder().create();

                this.singleDay = gson.fromJson(singleDayOrRepeatSchedule, TimeDate.class);
                if (this.singleDay.year == 0) {
                    this.singleDay = null;
                    this.repeatSchedule = gson.fromJson(singleDayOrRepeatSchedule, DayOfWeekSchedule.class);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof TimerTarget)) return false;
                TimerTarget that = (TimerTarget) o;
                return (singleDay != null ? singleDay.equals(that.singleDay) : that.singleDay == null)
                        && (repeatSchedule != null ? repeatSchedule.equals(that.repeatSchedule) : that.repeatSchedule == null);
            }
        }

        /**
         * A calendar date with month running from 1 to 12, as getNextTime's month - 1 conversion
         * expects.
         */
        public static class TimeDate {
            @Expose
            public int year;

            @Expose
            public int month;

            @Expose
            public int day;

            public TimeDate setYear(int year) {
                this.year = year;
                return this;
            }

            public TimeDate setMonth(int month) {
                this.month = month;
                return this;
            }

            public TimeDate setDay(int day) {
                this.day = day;
                return this;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof TimeDate)) return false;

                TimeDate onceTimer = (TimeDate) o;

                if (month != onceTimer.month) return false;
                if (year != onceTimer.year) return false;
                return day == onceTimer.day;

            }

            @Override
            public int hashCode() {
                int result = month;
                result = 31 * result + year;
                result = 31 * result + day;
                return result;
            }
        }

        public static class DayOfWeekSchedule {
            @Expose
            public boolean monday;

            @Expose
            public boolean tuesday;

            @Expose
            public boolean wednesday;

            @Expose
            public boolean thursday;

            @Expose
            public boolean friday;

            @Expose
            public boolean saturday;

            @Expose
            public boolean sunday;

            /**
             * Index 0 is Monday and index 6 is Sunday; setDaysOfWeek reads the same order.
             */
            @JsonIgnore
            public boolean[] getDaysOfWeek() {
                return new boolean[]{monday, tuesday, wednesday, thursday, friday, saturday, sunday};
            }

            /**
             * Needs an array of at least seven entries, or ArrayIndexOutOfBoundsException is
             * thrown; it returns this so calls can be chained.
             */
            @JsonIgnore
            public DayOfWeekSchedule setDaysOfWeek(boolean[] daysOfWeeks) {
                monday = daysOfWeeks[0];
                tuesday = daysOfWeeks[1];
                wednesday = daysOfWeeks[2];
                thursday = daysOfWeeks[3];
                friday = daysOfWeeks[4];
                saturday = daysOfWeeks[5];
                sunday = daysOfWeeks[6];
                return this;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof DayOfWeekSchedule)) return false;

                DayOfWeekSchedule that = (DayOfWeekSchedule) o;

                if (monday != that.monday) return false;
                if (tuesday != that.tuesday) return false;
                if (wednesday != that.wednesday) return false;
                if (thursday != that.thursday) return false;
                if (friday != that.friday) return false;
                if (saturday != that.saturday) return false;
                return sunday == that.sunday;

            }

            @Override
            public int hashCode() {
                int result = (monday ? 1 : 0);
                result = 31 * result + (tuesday ? 1 : 0);
                result = 31 * result + (wednesday ? 1 : 0);
                result = 31 * result + (thursday ? 1 : 0);
                result = 31 * result + (friday ? 1 : 0);
                result = 31 * result + (saturday ? 1 : 0);
                result = 31 * result + (sunday ? 1 : 0);
                return result;
            }

            /**
             * Counts the enabled days, so a Monday-to-Friday schedule gives 5.
             */
            @JsonIgnore
            public int getDaysOfWeekCount() {
                int count = 0;
                for (boolean selected : getDaysOfWeek()) {
                    if (selected) {
                        count++;
                    }
                }
                return count;
            }
        }
    }
}
