/*
 * Lifecycle hooks an implementer provides for refreshing, detaching and attaching.
 */
package com.cyvovel.tf2.seats;

public interface SeatLifecycle {
    void refresh();

    void detach();

    void attach();
}
