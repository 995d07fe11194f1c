package com.cyvovel.tf2.app.view;

import java.util.Date;

/**
 * Reports the outcome of a data refresh and the timestamp attached to it.
 */
public interface DataUpdateListener {
    public void onDataUpdated(boolean success, Date timestamp);
}
