package com.cyvovel.tf2.app.view;

import java.util.Date;

/**
 * Reports whether a data refresh is under way and the timestamp attached to it.
 */
public interface DataUpdateListener {
    public void onDataUpdated(boolean updating, Date timestamp);
}
