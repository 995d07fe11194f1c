/*
 * Turns FlagState events into network-lost and network-restored callbacks, reporting only changes
 * of state. The listener is held weakly. Because the monitor starts in STATE_UNKNOWN, the first
 * event always notifies.
 */
package com.cyvovel.tf2.app.session;

import android.support.annotation.NonNull;

import com.cyvovel.tf2.app.vehicle.FlagState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * A monitor for the network connection.
 */
public class ConnectionMonitor {

    // region Fields declaration

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_LOST = 0;
    public static final int STATE_CONNECTED = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionState {

    }

    private WeakReference<ConnectionListener> listener;
    /**
     * STATE_UNKNOWN matches neither result of toState, which guarantees that the first event
     * produces a notification.
     */
    private int state = STATE_UNKNOWN;

    // endregion

    // region Ctor

    public ConnectionMonitor(ConnectionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    // endregion

    // region Public methods

    public void onEvent(FlagState state) {
        @ConnectionState int newState = toState(state);

        // Repeated events with the same enabled flag are dropped. The new state is stored even
        // when the listener is gone, so later changes are still compared correctly.
        if (this.state != newState) {
            notifyState(newState);
            this.state = newState;
        }
    }

    // endregion

    // region Private helper methods

    private void notifyState(@ConnectionState int state) {
        ConnectionListener listener = this.listener.get();
        if (listener != null) {
            // STATE_UNKNOWN has no case here, and onEvent never passes it.
            switch (state) {
            case STATE_LOST:
                listener.onNetworkLost();
                break;
            case STATE_CONNECTED:
                listener.onNetworkRestored();
                break;
            }
        }
    }

    private static @ConnectionState int toState(@NonNull FlagState state) {
        return state.isEnabled() ? STATE_CONNECTED : STATE_LOST;
    }

    // endregion

    // region declaration of the connection event listener

    public interface ConnectionListener {
        void onNetworkLost();

        void onNetworkRestored();
    }

    // endregion

}
