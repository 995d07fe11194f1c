/*
 * Wake-up timer screen contract: reports choices through a WakeupTimeListener and shows the time
 * plus saved, cleared or error states.
 */
package com.cyvovel.tf2.app.wakeup.view;

import com.cyvovel.tf2.app.wakeup.listener.WakeupTimeListener;

import java.util.Date;

public interface WakeupSettingsView {
    void showSettings();

    void setWakeupTimeListener(WakeupTimeListener wakeupTimeListener);

    void setWakeupTime(Date wakeupTime);

    void showSaved();

    void showError();

    void showCleared();
}
