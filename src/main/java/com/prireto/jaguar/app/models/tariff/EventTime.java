/*
 * Holds a time of day as an hour and a minute, with value equality and a minutes-since-midnight
 * form that TariffSettings.create compares to choose a band layout.
 */
package com.prireto.jaguar.app.models.tariff;

import android.support.annotation.IntRange;

public class EventTime {

    public int hour;

    public int minute;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public EventTime() {
        this.hour = 0;
        this.minute = 0;
    }

    public EventTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public static EventTime defaultStart() {
        return createWithTime(0, 0);
    }

    /**
     * 23:45 is the default end of a band, paired with 00:00 as the default start.
     */
    public static EventTime defaultEnd() {
        return createWithTime(23, 45);
    }


    public static EventTime createWithTime(@IntRange(from = 0, to = 23) int hour, @IntRange(from = 0, to = 59) int minute) {
        return new EventTime(hour, minute);
    }

    @Override
    public boolean equals(Object o) {
        //noinspection SimplifiableIfStatement
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventTime)) {
            return false;
        }

        EventTime eventTime = (EventTime) o;

        if (getHour() != eventTime.getHour()) {
            return false;
        }
        return getMinute() == eventTime.getMinute();
    }

    @Override
    public int hashCode() {
        int result = getHour();
        // Uses the same two fields as equals, so equal times share a hash; for example 8:30 gives
        // 31*8+30 = 278.
        result = 31 * result + getMinute();
        return result;
    }

    public int timestamp() {
        // Minutes since midnight: 23:45 gives 23*60+45 = 1425, and 00:00 gives 0.
        return hour * 60 + minute;
    }
}
