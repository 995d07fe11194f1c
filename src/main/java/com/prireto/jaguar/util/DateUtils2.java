/*
 * Date and time helpers: ISO-style parsing and formatting, minute-truncated durations, day and
 * month bounds on a Calendar, relative "last updated" text, and labels for vehicle departure
 * timers. Display dates take the user's selected format from UserPreferences or, when the
 * date-format resources end in CJK ideographs, the resource entry at the same position, and turn
 * it into a SimpleDateFormat pattern. Departure labels load the timers stored for a vin, let
 * nextDepartureTimer pick the soonest enabled occurrence within fifteen days, then format it with
 * weekdayName and monthName. Calendar helpers work in the device's default time zone.
 */
package com.prireto.jaguar.util;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.content.res.Resources;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.UserPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDateTime;

public class DateUtils2 {

    /**
     * Z writes a numeric offset such as +0100 and requires one when parsing; each method builds
     * its own formatter because SimpleDateFormat keeps mutable state.
     */
    public static final String isoOffsetPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Same layout but with hh, the 01-12 hour, and no AM/PM field; formatIsoDate12h writes with it
     * and isExpired parses with it.
     */
    public static final String iso12hOffsetPattern = "yyyy-MM-dd'T'hh:mm:ssZ";
    /**
     * The quoted 'Z' is a literal letter, not a zone, so parseIsoMillisDate reads the time in the
     * formatter's default time zone.
     */
    public static final String isoMillisPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final long millisPerSecond = 1000;
    public static final long millisPerMinute = 60 * millisPerSecond;
    public static final long millisPerHour = 60 * millisPerMinute;
    public static final long millisPerDay = 24 * millisPerHour;

    /**
     * User-facing choices in uppercase; Y and D are lowered before use, since in SimpleDateFormat
     * uppercase means week year and day of year. A pattern's position is used as an index into
     * settings_date_format_values, so both lists must keep the same order.
     */
    public static final String[] dateFormatPatterns = {
            "DD/MM/YYYY",
            "MM/DD/YYYY",
            "YYYY/MM/DD",
            "DD.MM.YYYY",
            "MM.DD.YYYY",
            "YYYY.MM.DD"
    };

    public static class Duration {
        public final long hours;
        public final long minutes;

        /**
         * Hours come from integer division and the leftover is rounded to the nearest minute:
         * 5,430,000 ms gives 1 hour and 1,830,000 ms = 30.5 min, so 31. Negative spans give
         * negative fields because / and % truncate toward zero.
         */
        public Duration(long millis) {
            this.hours = millis / millisPerHour;
            this.minutes = Double.valueOf(Math.round((millis % millisPerHour) / (double) millisPerMinute)).longValue();
        }

        public Duration(long hours, long minutes) {
            this.hours = hours;
            this.minutes = minutes;
        }
    }

    /**
     * Both ends are cut to the start of their minute first, so seconds are ignored: 10:00:59 to
     * 10:01:00 gives 60,000, and an end before the start gives a negative value.
     */
    public static long millisBetween(Date start, Date end) {
        return truncateToMinute(end).getTime() - truncateToMinute(start).getTime();
    }

    /**
     * Uses the same minute-truncated difference, so Duration's rounding only ever sees whole
     * minutes.
     */
    public static Duration durationBetween(Date start, Date end) {
        long millis = truncateToMinute(end).getTime() - truncateToMinute(start).getTime();
        return new Duration(millis);
    }

    public static Date parseIsoDate(String isoDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(isoOffsetPattern, Locale.US);
        return sdf.parse(isoDate);
    }

    public static Date parseIsoMillisDate(String isoDate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(isoMillisPattern, Locale.US);
        return sdf.parse(isoDate);
    }

    /**
     * Returns 0, the epoch, when the text does not match isoOffsetPattern, so callers can't tell
     * it apart from a real epoch time.
     */
    public static long parseTimestamp(String isoDate) {
        try {
            Date date = parseIsoDate(isoDate);
            return date.getTime();
        } catch (ParseException e) {
            timber.log.Timber.w("Unparseable date: %s", isoDate);
            return 0;
        }
    }

    public static String formatIsoDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(isoOffsetPattern, Locale.US);
        return sdf.format(date);

    }

    public static String lastUpdatedText(Context context, Date timestamp) {
        return lastUpdatedMessage(context.getResources(), timestamp);
    }

    /**
     * Picks the wording by age: under 30 s "now", under 2 min one minute, under an hour the whole
     * minutes (150,000 ms gives 2), otherwise the absolute date and time. A lastUpdated in the
     * future gives a negative age and so falls into "now".
     */
    public static String lastUpdatedMessage(Resources res, Date lastUpdated) {
        String text;
        if (lastUpdated == null) {
            text = res.getString(R.string.last_updated_unknown);
        } else {
            long now = System.currentTimeMillis();
            long diffMillis = now - lastUpdated.getTime();
            if (diffMillis < 30 * millisPerSecond)
                text = res.getString(R.string.last_updated_now);
            else if (diffMillis < 2 * millisPerMinute) {
                text = res.getString(R.string.last_updated_one_m);
            } else if (diffMillis < millisPerHour) {
                long lastUpdatedText = diffMillis / millisPerMinute;
                text = res.getString(R.string.last_updated_x_m, lastUpdatedText);

            } else {
                // With CJK-localized resources the stored uppercase format is replaced by the
                // localized entry at the same position; otherwise the stored format is used
                // directly.
                String dateFormat = isCjkDateLocale(res)
                        ? res.getStringArray(R.array.settings_date_format_values)[indexOfSelectedDateFormat()]
                        : UserPreferences.selectedDateFormat;
                // For example "DD/MM/YYYY" becomes "dd/MM/yyyy HH:mm"; Locale.US keeps the
                // formatter's symbols independent of the device locale.
                String datePattern = dateFormat.replace("Y", "y").replace("D", "d") + " HH:mm";
                SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.US);
                text = res.getString(R.string.last_updated_at, sdf.format(lastUpdated));
            }
        }
        return text;
    }

    /**
     * Builds the date pattern the same way as lastUpdatedMessage and returns null when there is no
     * journey date.
     */
    public static String latestJourneyText(Context context, Date latestJourneyDate) {
        String text = null;
        if (latestJourneyDate != null) {
            String dateFormat = isCjkDateLocale(context.getResources())
                    ? context.getResources().getStringArray(R.array.settings_date_format_values)[indexOfSelectedDateFormat()]
                    : UserPreferences.selectedDateFormat;
            String datePattern = dateFormat.replace("Y", "y").replace("D", "d") + " HH:mm";
            SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.US);
            text = context.getString(R.string.journey_latest_journey, sdf.format(latestJourneyDate));
        }
        return text;
    }

    public static String formatChineseDate(Context context, Date date) {
        // Index 2 lines up with "YYYY/MM/DD" in dateFormatPatterns; the pattern is built even when
        // date is null, which then yields null.
        String format = context.getResources().getStringArray(R.array.settings_date_format_values)[2];
        String datePattern = format.replace("Y", "y").replace("D", "d");
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.CHINA);
        return (date != null) ? sdf.format(date) : null;
    }

    /**
     * Zeroes seconds and milliseconds in the default time zone and keeps the minute.
     */
    public static Date truncateToMinute(Date date) {
        Calendar truncatedDate = Calendar.getInstance();
        truncatedDate.setTime(date);
        truncatedDate.set(Calendar.SECOND, truncatedDate.getActualMinimum(Calendar.SECOND));
        truncatedDate.set(Calendar.MILLISECOND, truncatedDate.getActualMinimum(Calendar.MILLISECOND));
        return truncatedDate.getTime();
    }

    /**
     * Mutates the passed calendar to 00:00:00.000 of its day and returns that instant; callers
     * still holding the calendar see the change.
     */
    public static Date startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));

        return calendar.getTime();
    }

    /**
     * Sets 23:59:59.999, the last millisecond of the day, also mutating the calendar.
     */
    public static Date endOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    public static Date startOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * The last day comes from getActualMaximum for the calendar's own month, for example 28 or 29
     * in February, then the time goes to 23:59:59.999.
     */
    public static Date endOfMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMaximum(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * Both bounds are inclusive; start is a separate Date taken before endOfDay mutates the shared
     * calendar, so it still holds the day's start.
     */
    public static boolean isWithinSameDay(Date day, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);

        Date start = startOfDay(c);
        Date end = endOfDay(c);
        return (date.after(start) && date.before(end)) || date.equals(start) || date.equals(end);
    }

    public static String isoTimeTwoMinutesAgo() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -2);
        return formatIsoDate(c.getTime());
    }

    /**
     * @return the current date at midnight (00:00) in two weeks time.
     */
    public static Date midnightInTwoWeeks() {
        Calendar c = Calendar.getInstance();
        // Adding before clearing the time lets the calendar carry over into the next month or
        // year.
        c.add(Calendar.DATE, 14);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        return new Date(c.getTimeInMillis());
    }

    public static String formatIsoDate12h(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(iso12hOffsetPattern, Locale.US);
        return sdf.format(date);

    }

    /**
     * Keeps the current time of day, unlike midnightInTwoWeeks.
     */
    public static String isoFourteenDaysAhead() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(isoOffsetPattern, Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 14);
        return simpleDateFormat.format(new Date(c.getTimeInMillis()));
    }


    public static String isoYesterday(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(isoOffsetPattern, Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return simpleDateFormat.format(new Date(c.getTimeInMillis()));
    }

    public static Date fortyEightHoursAgo() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -48);
        return c.getTime();
    }

    /**
     * roll never changes the month: on the 1st it wraps to the month's last day, so the 1st of a
     * 31-day month gives the 31st of that same month.
     */
    public static Date dayBeforeWithinMonth() {
        Calendar c = Calendar.getInstance();
        c.roll(Calendar.DAY_OF_MONTH, false);
        return c.getTime();
    }

    /**
     * Also wraps within the month: on day 30 of a 31-day month, amount 3 gives day 2 of the same
     * month.
     */
    public static Date dateRolledByDays(int amount) {
        Calendar c = Calendar.getInstance();
        c.roll(Calendar.DAY_OF_MONTH, amount);
        return c.getTime();
    }

    /**
     * Parses with the 12-hour pattern and counts an unparseable value as expired; a parsed time
     * earlier than now is expired, one equal to or after now is not.
     */
    public static boolean isExpired(String expireAt) {
        boolean expired = true;
        SimpleDateFormat format12h = new SimpleDateFormat(iso12hOffsetPattern, Locale.US);
        Date expiry = new Date();
        try {
            expiry = format12h.parse(expireAt);
        } catch (ParseException e) {
            timber.log.Timber.w(e, "Unparseable expireAt date: %s", expireAt);
            return expired;
        }
        expired = expiry.before(Calendar.getInstance().getTime());
        return expired;
    }

    /**
     * Seconds and milliseconds are kept from date; only hour of day and minute are replaced.
     */
    public static Date withHourAndMinute(Date date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * Exact, case-sensitive match against dateFormatPatterns; a null argument throws
     * NullPointerException from equals.
     */
    public static boolean isKnownDateFormat(String dateFormat) {
        boolean result = false;
        for(int i = 0; i < dateFormatPatterns.length; i++){
            if(dateFormat.equals(dateFormatPatterns[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Falls back to 0, the first pattern, when the stored format matches none.
     */
    private static int indexOfSelectedDateFormat() {
        for(int i = 0; i < dateFormatPatterns.length; i++)
            if (dateFormatPatterns[i].equals(UserPreferences.selectedDateFormat))
                return i;
        return 0;
    }

    /**
     * Treats the resources as CJK-localized when the last character of the first date-format entry
     * is a CJK unified ideograph.
     */
    private static boolean isCjkDateLocale(Resources res) {

        String firstDateFormat = res.getStringArray(R.array.settings_date_format_values)[0];
        char lastValue = firstDateFormat.charAt(firstDateFormat.length() - 1);
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(lastValue);
        return unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /**
     * Joda months and days are 1-based and getDayOfWeek runs 1 for Monday to 7 for Sunday,
     * matching weekdayName; the result is weekday name, space, unpadded day, space, month name.
     */
    public static String formatFullDate(Context context, int year, int month, int day){
        StringBuilder sb = new StringBuilder();
        LocalDateTime ldt = new LocalDateTime(year, month, day, 0, 0);


        sb.append(DateUtils2.weekdayName(context, ldt.getDayOfWeek())).append(' ').append(day).append(' ')
            .append(DateUtils2.monthName(context, month));
        return sb.toString();
    }

    /**
     * Keeps the no-timers text when vin is null, no timers row exists for it, or no occurrence
     * falls in the search window. Today shows only the time; other days show weekday, two-digit
     * day and month name, always with two-digit HH:mm.
     */
    public static String departureLabel(Context context, String vin){
        String departureLabel = context.getString(R.string.ev_departure_label_text_no_timers);
        if(vin != null) {
            DepartureTimers departureTimers = DataCache.findFirst(DatabaseHelper.create(context, DepartureTimers.class), "vin = ?", new String[]{vin});
            if (departureTimers != null) {
                LocalDateTime ldt = nextDepartureTime(departureTimers);

                if (ldt != null) {
                    String dayOfTheWeek = weekdayName(context, ldt.getDayOfWeek());
                    String month = monthName(context, ldt.getMonthOfYear());
                    LocalDateTime today = new LocalDateTime();
                    // Compares calendar fields rather than instants, so any time later today
                    // counts as today.
                    if (ldt.getYear() == today.getYear() && ldt.getMonthOfYear() == today.getMonthOfYear() && ldt.getDayOfMonth() == today.getDayOfMonth()) {
                        departureLabel = String.format(Locale.US, "%s: %s, %02d:%02d", context.getString(R.string.ev_eco_charge_label_next),
                                context.getString(R.string.ev_departure_label_value_today),
                                ldt.getHourOfDay(), ldt.getMinuteOfHour());
                    } else {
                        departureLabel = String.format(Locale.US, "%s: %s %02d %s, %02d:%02d", context.getString(R.string.ev_eco_charge_label_next), dayOfTheWeek,
                                ldt.getDayOfMonth(), month, ldt.getHourOfDay(), ldt.getMinuteOfHour());
                    }
                }
            }
        }
        return departureLabel;


    }
    /**
     * Values outside 1-7 give an empty string.
     */
    private static String weekdayName(Context context, int weekday){
        String weekdayName = "";
        switch (weekday){
            case 1:
                weekdayName = context.getString(R.string.ev_departure_label_value_monday);
                break;
            case 2:
                weekdayName = context.getString(R.string.ev_departure_label_value_tuesday);
                break;
            case 3:
                weekdayName = context.getString(R.string.ev_departure_label_value_wednesday);
                break;
            case 4:
                weekdayName = context.getString(R.string.ev_departure_label_value_thursday);
                break;
            case 5:
                weekdayName = context.getString(R.string.ev_departure_label_value_friday);
                break;
            case 6:
                weekdayName = context.getString(R.string.ev_departure_label_value_saturday);
                break;
            case 7:
                weekdayName = context.getString(R.string.ev_departure_label_value_sunday);
                break;
        }
        return weekdayName;
    }

    public static String monthName(Context context, int month){
        String monthName = null;

        // 01 to 07 are octal literals equal to 1 to 7; 8 and 9 are written plainly because 08 and
        // 09 are not valid octal. A month outside 1-12 returns null.
        switch (month){
            case 01:
                monthName = context.getString(R.string.ev_departure_label_value_january);
                break;
            case 02:
                monthName = context.getString(R.string.ev_departure_label_value_february);
                break;
            case 03:
                monthName = context.getString(R.string.ev_departure_label_value_march);
                break;
            case 04:
                monthName = context.getString(R.string.ev_departure_label_value_april);
                break;
            case 05:
                monthName = context.getString(R.string.ev_departure_label_value_may);
                break;
            case 06:
                monthName = context.getString(R.string.ev_departure_label_value_june);
                break;
            case 07:
                monthName = context.getString(R.string.ev_departure_label_value_july);
                break;
            case 8:
                monthName = context.getString(R.string.ev_departure_label_value_august);
                break;
            case 9:
                monthName = context.getString(R.string.ev_departure_label_value_september);
                break;
            case 10:
                monthName = context.getString(R.string.ev_departure_label_value_october);
                break;
            case 11:
                monthName = context.getString(R.string.ev_departure_label_value_november);
                break;
            case 12:
                monthName = context.getString(R.string.ev_departure_label_value_december);
                break;
        }

        return monthName;
    }

    /**
     * Scans every timer for the earliest start strictly after now and strictly before now plus 15
     * days, skipping timers whose type is OFF; the strict comparison keeps the first timer found
     * on a tie. The winner's nextOccurs is set to that time, and null is returned when nothing
     * qualifies.
     */
    public static DepartureTimers.DepartureTimer nextDepartureTimer(DepartureTimers timers){
        DepartureTimers.DepartureTimer nextTimer = null;
        LocalDateTime now = new LocalDateTime();
        LocalDateTime next = new LocalDateTime().plusDays(15);
        for(DepartureTimers.DepartureTimer timer : timers.departureTimerSetting.timers){
            // A timer with a single day is judged only by that date; its repeat schedule is then
            // not checked.
            if(timer.timerTarget.singleDay != null){
                LocalDateTime sd = new LocalDateTime(timer.timerTarget.singleDay.year, timer.timerTarget.singleDay.month, timer.timerTarget.singleDay.day, timer.departureTime.hour, timer.departureTime.minute);
                if(sd.isBefore(next) && sd.isAfter(now) && !DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF.equals(timer.timerType.key)){
                    nextTimer = timer;
                    next = sd;
                }
            } else if (timer.timerTarget.repeatSchedule != null){
                // Index i is the weekday with 0 for Monday, so i + 1 matches Joda's ISO day
                // number.
                for(int i=0; i<7; i++){
                    if(timer.timerTarget.repeatSchedule.getDaysOfWeek()[i]){

                        LocalDateTime current = new LocalDateTime();
                        int currentWeekDay = current.getDayOfWeek();
                        int day = i + 1;

                        // A day already passed this week moves to next week
                        if(day < currentWeekDay || (day == currentWeekDay &&
                                (current.getHourOfDay() > timer.departureTime.hour || (current.getHourOfDay() == timer.departureTime.hour && current.getMinuteOfHour() >= timer.departureTime.minute)))){
                            // Example: on Wednesday (3) at 10:00 a Monday 07:30 timer has 1 < 3,
                            // so day becomes 8 and the date lands 5 days ahead; a Wednesday 09:00
                            // timer has already passed today and moves 7 days ahead.
                            day += 7;
                        }

                        // The offset is always 0 to 7 days, so repeating timers always fall inside
                        // the 15-day window.
                        LocalDateTime inWeek = current.plusDays(day - currentWeekDay);
                        LocalDateTime ldt = new LocalDateTime(inWeek.getYear(), inWeek.getMonthOfYear(), inWeek.getDayOfMonth(), timer.departureTime.hour, timer.departureTime.minute);

                        if(ldt.isBefore(next) && ldt.isAfter(now) && !DepartureTimers.DepartureTimer.TimerType.TimerTypeEnum.OFF.equals(timer.timerType.key)){
                            nextTimer = timer;
                            next = ldt;
                        }
                    }
                }
            }
        }
        timber.log.Timber.d("Next timer calculated: " + nextTimer + " " + next);

        if(nextTimer != null)
            nextTimer.nextOccurs = next;

        return nextTimer;
    }

    /**
     * Returns null when no timer qualifies.
     */
    public static LocalDateTime nextDepartureTime(DepartureTimers departureTimers) {

        DepartureTimers.DepartureTimer nextTimer = DateUtils2.nextDepartureTimer(departureTimers);
        return (nextTimer != null) ? nextTimer.nextOccurs : null;
    }

    /**
     * Returns null when no timers row exists for vin.
     */
    public static DepartureTimers.DepartureTimer nextDepartureTimerForVin(Context context, String vin) {
        DepartureTimers departureTimers = DataCache.findFirst(DatabaseHelper.create(context, DepartureTimers.class), "vin = ?", new String[]{vin});
        DepartureTimers.DepartureTimer nextTimer = null;
        if(departureTimers != null)
            nextTimer = DateUtils2.nextDepartureTimer(departureTimers);

        return nextTimer;
    }

    /**
     * Same-date check on fields; any other date is written by formatFullDate.
     */
    public static String departureDateLabel(DepartureTimers.DepartureTimer.TimeDate timeDate, Context context){
        LocalDateTime today = new LocalDateTime();
        String label;
        if(timeDate.year == today.getYear() && timeDate.month == today.getMonthOfYear() && timeDate.day == today.getDayOfMonth()){
            label = context.getString(R.string.ev_departure_label_value_today);
        } else {
            label = formatFullDate(context, timeDate.year, timeDate.month, timeDate.day);
        }
        return label;
    }

    public static String scheduleLabel(DepartureTimers.DepartureTimer.DayOfWeekSchedule schedule, Context context){
        return scheduleLabelWithToday(schedule, context, false);
    }

    /**
     * With todayOn, a schedule that includes today's weekday reads simply as today. Otherwise all
     * seven days, Monday to Friday only, and Saturday plus Sunday only get their own wording, and
     * an empty schedule reads as never.
     */
    public static String scheduleLabelWithToday(DepartureTimers.DepartureTimer.DayOfWeekSchedule schedule, Context context, boolean todayOn){
        StringBuilder sb = new StringBuilder();

        if(todayOn) {
            LocalDateTime today = new LocalDateTime();
            // getDaysOfWeek is indexed 0 for Monday, hence Joda's day number minus one.
            if (schedule.getDaysOfWeek()[today.getDayOfWeek() - 1])
                return context.getString(R.string.ev_departure_label_value_today);
        }

        if(schedule.monday && schedule.tuesday && schedule.wednesday && schedule.thursday && schedule.friday && schedule.saturday && schedule.sunday)
            sb.append(context.getString(R.string.ev_departure_label_value_every_day));
        else if(schedule.monday && schedule.tuesday && schedule.wednesday && schedule.thursday && schedule.friday && !schedule.saturday && !schedule.sunday)
            sb.append(context.getString(R.string.ev_departure_label_value_weekdays));
        else if(!schedule.monday && !schedule.tuesday && !schedule.wednesday && !schedule.thursday && !schedule.friday && schedule.saturday && schedule.sunday)
            sb.append(context.getString(R.string.ev_departure_label_value_weekends));
        else {
            int totalDays = schedule.getDaysOfWeekCount();

            if (totalDays == 0)
                return context.getString(R.string.ev_departure_label_value_never);

            // One enabled day uses the "every <day>" form; several days list short names in
            // Monday-to-Sunday order, each but Sunday followed by a space.
            if(schedule.monday)
                sb.append(totalDays > 1 ? context.getString(R.string.ev_departure_label_value_monday) : context.getString(R.string.ev_departure_label_value_every_monday)).append(' ');
            if(schedule.tuesday)
                sb.append(totalDays > 1 ? context.getString(R.string.ev_departure_label_value_tuesday) : context.getString(R.string.ev_departure_label_value_every_tuesday)).append(' ');
            if(schedule.wednesday)
                sb.append(totalDays > 1 ?  context.getString(R.string.ev_departure_label_value_wednesday) : context.getString(R.string.ev_departure_label_value_every_wednesday)).append(' ');
            if(schedule.thursday)
                sb.append(totalDays > 1 ? context.getString(R.string.ev_departure_label_value_thursday) : context.getString(R.string.ev_departure_label_value_every_thursday)).append(' ');
            if(schedule.friday)
                sb.append(totalDays > 1 ? context.getString(R.string.ev_departure_label_value_friday) : context.getString(R.string.ev_departure_label_value_every_friday)).append(' ');
            if(schedule.saturday)
                sb.append(totalDays > 1 ? context.getString(R.string.ev_departure_label_value_saturday) : context.getString(R.string.ev_departure_label_value_every_saturday)).append(' ');
            if(schedule.sunday)
                sb.append(totalDays > 1 ? context.getString(R.string.ev_departure_label_value_sunday) : context.getString(R.string.ev_departure_label_value_every_sunday));
        }
        return sb.toString();
    }
}
