package com.prireto.jaguar.api;

import android.content.Context;

import com.prireto.jaguar.api.contracts.Lifecycle;
import com.prireto.jaguar.app.models.Operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks the trips and departure timer requests that are under way. Listeners are stopped, their
 * data being out of date, when the first of them begins, and started again when the last one has
 * finished.
 */
public class RefreshStatusObserver {

    private static RefreshStatusObserver instance;

    /**
     * Keyed by operation id; a set, so starting the same operation twice counts once.
     */
    private final Set<Long> tripsRefreshes = new HashSet<>();
    private final Set<Long> departureTimersRefreshes = new HashSet<>();
    private final List<Lifecycle> listeners = new ArrayList<>();

    private RefreshStatusObserver() {
    }

    /** Made by the API service when it starts; the context is not kept. */
    public static synchronized RefreshStatusObserver create(Context context) {
        // Made lazily; synchronized so callers arriving together share one instance.
        if (instance == null) {
            instance = new RefreshStatusObserver();
        }
        return instance;
    }

    public static RefreshStatusObserver getInstance(Context context) {
        return create(context);
    }

    public synchronized boolean isRefreshing() {
        return !tripsRefreshes.isEmpty() || !departureTimersRefreshes.isEmpty();
    }

    public synchronized void addListener(Lifecycle listener) {
        // A listener added twice is kept once, so it is stopped and started once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Lifecycle listener) {
        listeners.remove(listener);
    }

    public void startTripsRefresh(Operation operation) {
        begin(tripsRefreshes, operation);
    }

    public void finishTripsRefresh(Operation operation) {
        end(tripsRefreshes, operation);
    }

    public void startDepartureTimersRefresh(Operation operation) {
        begin(departureTimersRefreshes, operation);
    }

    public void finishDepartureTimersRefresh(Operation operation) {
        end(departureTimersRefreshes, operation);
    }

    /** Forgets every refresh under way, as after a logout or a change of vehicle. */
    public void reset() {
        final boolean wasRefreshing;
        // Listeners are called after the lock is released, so they may call back into this object.
        synchronized (this) {
            wasRefreshing = isRefreshing();
            tripsRefreshes.clear();
            departureTimersRefreshes.clear();
        }
        // Restarts listeners only if something was refreshing; an idle reset leaves them alone.
        if (wasRefreshing) {
            for (Lifecycle listener : listeners()) listener.start();
        }
    }

    private void begin(Set<Long> refreshes, Operation operation) {
        final boolean first;
        synchronized (this) {
            // Read before adding, so only the first refresh of either kind stops the listeners.
            first = !isRefreshing();
            refreshes.add(operation.getId());
        }
        if (first) {
            for (Lifecycle listener : listeners()) listener.stop();
        }
    }

    private void end(Set<Long> refreshes, Operation operation) {
        final boolean last;
        synchronized (this) {
            // Finishing an unknown or already finished id removes nothing and starts no listener.
            last = refreshes.remove(operation.getId()) && !isRefreshing();
        }
        if (last) {
            for (Lifecycle listener : listeners()) listener.start();
        }
    }

    /**
     * A copy, so listeners can add or remove themselves while being notified.
     */
    private synchronized List<Lifecycle> listeners() {
        return new ArrayList<>(listeners);
    }
}
