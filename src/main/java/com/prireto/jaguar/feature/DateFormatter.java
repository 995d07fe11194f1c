package com.prireto.jaguar.feature;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats the time the vehicle last reported, as the home screen's header shows it.
 */
public class DateFormatter {
    /**
     * A null date gives an empty header; otherwise it gives the short date and time in the default
     * locale.
     */
    public String format(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
