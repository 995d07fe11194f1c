/*
 * Reports the user's wake-up choice: a time in epoch milliseconds, or a cancellation.
 */
package com.cyvovel.tf2.app.wakeup.listener;

public interface WakeupTimeListener {
    void onCancelled();

    void onWakeupTimeSet(long wakeupTime);
}
