/*
 * Keeps one public flag per weekday that callers read and write directly or through the
 * is-getters, which add no logic.
 */
package com.prireto.jaguar.app.models.tariff;

/**
 * The weekdays a tariff applies on.
 */
public class RepeatSchedule {
    public boolean monday;
    public boolean tuesday;
    public boolean wednesday;
    public boolean thursday;
    public boolean friday;
    public boolean saturday;
    public boolean sunday;

    /** Every day of the week. */
    public static RepeatSchedule createDefault() {
        // A plain new RepeatSchedule() leaves all seven flags false, Java's default for boolean
        // fields; this factory sets all seven true instead.
        final RepeatSchedule schedule = new RepeatSchedule();
        schedule.monday = schedule.tuesday = schedule.wednesday = schedule.thursday = true;
        schedule.friday = schedule.saturday = schedule.sunday = true;
        return schedule;
    }

    public boolean isMonday() {
        return monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public boolean isSunday() {
        return sunday;
    }
}
