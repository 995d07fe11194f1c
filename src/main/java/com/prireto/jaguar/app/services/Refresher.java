/*
 * Bound background service that drives vehicle data refreshes through the current OperationService
 * strategy on a single Handler. Refreshes back off along RefreshInterval, from immediate to one
 * day, while separate callbacks poll theft alerts every minute, refresh tokens at their computed
 * expiry and run a full refresh every 24 hours. The flags active, destroyed and strategyRunning
 * gate performRefresh and restartStrategy; requestRefresh or selectVehicle turn refreshing on, and
 * logout or destruction clears all callbacks. A strategy must be set before any callback runs,
 * since each calls it directly.
 */
package com.prireto.jaguar.app.services;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import com.google.inject.Inject;
import com.prireto.jaguar.app.models.LogoutEvent;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.operations.OperationController;
import com.prireto.jaguar.app.services.operations.OperationService;
import com.prireto.jaguar.util.DataCache;

import roboguice.service.RoboService;

public class Refresher extends RoboService implements OperationController {
	@Inject
	IPreferences preferences;

    /**
     * Returned from onBind so clients in the same process can reach this instance through
     * LocalBinder.getService().
     */
    private Binder binder = new LocalBinder();

    OperationService strategy;

    RefreshInterval refreshInterval = RefreshInterval.INITIAL;

    /**
     * All refresh, theft-alert, periodic and token callbacks run on this handler, bound to the
     * looper of the thread that builds the service; removing callbacks here is how each schedule
     * is cancelled or replaced.
     */
    Handler handler = new Handler();

    /**
     * True once a refresh was requested or a vehicle selected; performRefresh does nothing while
     * false, and setStrategy and logout reset it.
     */
    boolean active = false;

    /**
     * Set only in onDestroy, so later calls to performRefresh or restartStrategy do nothing.
     */
    boolean destroyed = false;

    /**
     * True between startStrategy and completeStrategy; blocks overlapping refreshes.
     */
    boolean strategyRunning = false;

    /**
     * Operation stored by the last initial or demo-mode refresh; checkVehicleStatus compares
     * against it by identity.
     */
    Operation operation;

    /**
     * Last engine state seen by checkVehicleStatus, used to detect a change.
     */
    boolean engineOn;

    int counter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("Binding Refresher service");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        Timber.d("Created Refresher service");
    }

    @Override
    public void onDestroy() {
        Timber.d("Destroying Refresher service");
        EventBus.getDefault().unregister(this);
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setStrategy(OperationService newStrategy) {
        if(strategy != newStrategy) {
            strategy = newStrategy;
            active = false;
            handler.removeCallbacks(theftAlertRunnable);
            handler.post(theftAlertRunnable);
        }
    }

    @Override
    public void checkVehicleStatus(final Operation operation) {
        VehicleStatus.get(this, preferences.getSelectedVehicleVin(), new DataCache.ItemCallback<VehicleStatus>() {
            @Override
            public void onResult(VehicleStatus item) {
                boolean wasEngineOn = isEngineOn(item);
                if (Refresher.this.operation == operation || Refresher.this.engineOn != wasEngineOn) {
                    strategy.performFullRefresh();
                }
                Refresher.this.engineOn = wasEngineOn;
            }
        });
    }

    @Override
    public void scheduleTokenRefresh(Operation operation) {
    	// Replaces any pending token refresh with one due at the stored expiry; a time already
    	// past gives a non-positive delay, which the handler treats as zero and runs at once.
    	handler.removeCallbacks(tokenRunnable);
    	handler.postDelayed(tokenRunnable, preferences.getTokensCalculatedExpirationTime() - System.currentTimeMillis());
    }

    private boolean isEngineOn(VehicleStatus vehicleStatus) {
        boolean engineOn = false;
        // Any exception while reading the state is swallowed, and the engine counts as off.
        try {
            engineOn = "KEY_ON_ENGINE_ON".equals(vehicleStatus.getStateValue("VEHICLE_STATE_TYPE"));
        } catch (Exception e) {
        }
        return engineOn;
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Passes initial as true only while no refresh has yet advanced the interval past
            // INITIAL.
            performRefresh(refreshInterval == RefreshInterval.INITIAL);
        }
    };

    private Runnable theftAlertRunnable = new Runnable() {
        @Override
        public void run() {
            strategy.getExistingServices(Operation.Type.THEFT_ALERT);
            // Reposts itself, so the theft-alert poll repeats every 60 seconds until its callbacks
            // are removed.
            handler.postDelayed(theftAlertRunnable, 60 * 1000L);
        }
    };

    private Runnable periodicRunnable = new Runnable() {
        @Override
        public void run() {
            strategy.performFullRefresh();
            // Reposts itself for a full refresh every 24 hours.
            handler.postDelayed(periodicRunnable, 24 * 60 * 60 * 1000L);
        }
    };

    private Runnable tokenRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per posting; scheduleTokenRefresh or scheduleRefreshes must post it again.
            strategy.refreshToken(null);
        }
    };

    private void scheduleRefreshes() {
    	// Removes the pending refresh, then refreshes now if the last completion is over two
    	// minutes old or else waits out the rest: a completion 50 s ago gives delta 50000 and a
    	// wait of 70000 ms, logged as 70 SEC. Afterwards the token and 24-hour callbacks are
    	// reset.
    	handler.removeCallbacks(refreshRunnable);
    	long refreshCompletionTime = preferences.getRefreshCompletionTime();
        long delta = System.currentTimeMillis() - refreshCompletionTime;
        if (delta > 120000L) {
            performRefresh(true);
        } else {
            Timber.d("GCM.MESSAGE REFRESH IN "+(((120000L-delta) / 1000))+" SEC");
            handler.postDelayed(refreshRunnable, 120000L - delta);
        }

        handler.removeCallbacks(tokenRunnable);
    	handler.postDelayed(tokenRunnable, preferences.getTokensCalculatedExpirationTime() - System.currentTimeMillis());
    	
        handler.removeCallbacks(periodicRunnable);
        handler.postDelayed(periodicRunnable, 24 * 60 * 60 * 1000L);
    }

    private void performRefresh(boolean initial) {
        Timber.v("Performing refresh", new Object[0]);
        if (!active || destroyed || strategyRunning) {
            // not active, destroyed or already refreshing: nothing to do
            return;
        }

        // startStrategy also cancels any pending refresh, so no queued duplicate runs alongside
        // this one.
        startStrategy();

        // The interval advances before completeStrategy schedules the next run, so a first refresh
        // from INITIAL is followed after TWO_MINUTES_1, i.e. 120000 ms.
        refreshInterval = refreshInterval.next();

        Timber.d("REFRESH PERFORM REFRESH VHS");

        Timber.d("GCM.MESSAGE REFRESH VHS");
        strategy.getUserVehicles();
        strategy.getVehicleStatus(preferences.getSelectedVehicle());
        strategy.getTrips();
        // Only initial or demo-mode refreshes store the operation that checkVehicleStatus later
        // matches.
        if (initial || preferences.isDemoModeActive()) {
            operation = strategy.getSelectedVehicleStatus();
        }
        completeStrategy();
    }

    private void scheduleNextRefresh() {
        // Minutes are computed by integer division, so 120000 ms logs as 2 and INITIAL as 0.
        Timber.v("Next refresh will be in %d minutes", refreshInterval.getIntervalMillis() / 60 / 1000);
        handler.postDelayed(refreshRunnable, refreshInterval.getIntervalMillis());
    }

    @Override
    public void startStrategy() {
        Timber.d("Refresh strategy started");
        strategyRunning = true;
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void completeStrategy() {
        Timber.d("Refresh strategy completed");
        strategyRunning = false;
        scheduleNextRefresh();
    }

    @Override
    public void requestRefresh() {
        // Only the first request after inactivity schedules anything; repeated calls while active
        // are ignored.
        if (!active) {
            active = true;
            scheduleRefreshes();
        }
    }

    @Override
    public void selectVehicle(Vehicle vehicle) {
        // Forces the running flag off and active on so the immediate refresh below cannot be
        // skipped, and restarts the backoff and theft-alert loop for the new vehicle.
        strategyRunning = false;
        active = true;
        preferences.clearRefreshCompletionTime();
        preferences.setSelectedVehicle(vehicle);
        refreshInterval = RefreshInterval.INITIAL;
        handler.removeCallbacks(theftAlertRunnable);
        handler.post(theftAlertRunnable);
        performRefresh(true);
    }

    public void onEvent(LogoutEvent event) {
        Timber.i("logout");
        // Logout clears the callbacks and the refresh state, so a later login can start them
        // again; the service itself is not stopped.
        active = false;
        strategyRunning = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resetRefresh() {
        // Restarts backoff from INITIAL; scheduleRefreshes still refreshes at once only if the
        // last completion is over two minutes old.
        refreshInterval = RefreshInterval.INITIAL;
        scheduleRefreshes();
    }

    @Override
    public OperationService getStrategy() {
        return strategy;
    }

    @Override
    public void restartStrategy() {
        // Same gate as performRefresh, but this path neither marks the strategy running nor
        // schedules a next refresh.
        if (active && !destroyed && !strategyRunning) {
            strategy.getUserVehicles();
            strategy.getSelectedVehicleStatus();
        }
    }

    /**
     * Backoff delays between refreshes, in declaration order; the order matters because next()
     * walks the ordinals.
     */
    enum RefreshInterval {
        INITIAL(0L),
        TWO_MINUTES_1(120000L),
        TWO_MINUTES_2(120000L),
        FOUR_MINUTES(240000L),
        TWO_MINUTES_3(120000L),
        SIX_MINUTES(360000L),
        TEN_MINUTES(600000L),
        ONE_HOURS(3600000L),
        SIX_HOURS(21600000L),
        ONE_DAYS(86400000L);

        private final long intervalMillis;

        RefreshInterval(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public long getIntervalMillis() {
            return intervalMillis;
        }

        /**
         * Returns the following constant and stays on the last one: INITIAL gives TWO_MINUTES_1,
         * and ONE_DAYS gives ONE_DAYS.
         */
        public RefreshInterval next() {
            int nextIndex = ordinal() + 1;
            if (nextIndex < RefreshInterval.values().length) {
                return values()[nextIndex];
            }
            return values()[RefreshInterval.values().length - 1];
        }
    }

    public class LocalBinder extends Binder {
        public Refresher getService() {
            return Refresher.this;
        }
    }
}
