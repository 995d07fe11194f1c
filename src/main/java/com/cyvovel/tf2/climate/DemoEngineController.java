/*
 * Simulates a remote engine start and stop for a demo vehicle by driving a seat-fold view through
 * timed steps. Engine taps from the view arrive through the EngineListener that setView installs.
 * A start posts a sticky ENGINE_ON request, finishes after five seconds, counts remainingRuntime
 * down once a second on a Timer, and ends through timeoutRunnable once the runtime plus five
 * seconds has passed. A stop posts ENGINE_OFF and updates the view a second later.
 * onVehicleSelected reads the vehicle's services asynchronously and picks the active mode, remote
 * engine or remote heating; in remote engine mode the unused runtime is kept in preferences
 * between runs.
 */
package com.cyvovel.tf2.climate;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.os.Handler;

import com.prireto.jaguar.app.models.AvailableService;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.SecurityStatusPresenter;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.presenter.seatfold.view.SeatFoldControls;
import com.cyvovel.tf2.service.engine.listener.EngineListener;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DemoEngineController {

    /**
     * Held weakly, so getView() can return null once the view is collected; timeoutRunnable and
     * the attributes callback check for that.
     */
    private WeakReference<SeatFoldControls> viewRef;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that builds
     * the controller, and every delayed step runs there.
     */
    private Handler handler;
    private boolean engineRunning = false;
    /**
     * Seconds left in the current run, with 30 as a full run; the Timer thread counts it down and
     * the handler thread reads or resets it.
     */
    private int remainingRuntime = 30;
    boolean remoteEngineEnabled = false;
    boolean remoteHeatingEnabled = false;
    /**
     * Replaced with a new Timer after every cancel, because a cancelled java.util.Timer rejects
     * further scheduling.
     */
    private Timer countdownTimer;
    private IPreferences preferences;
    private WeakReference<Context> contextRef;
    /**
     * Kept so stopEngine can remove the five-second start step if the stop arrives before that
     * step runs.
     */
    private Runnable pendingStart;


    public DemoEngineController(SeatFoldControls view, Context context, IPreferences iPreferences) {
        handler = new Handler();
        setView(view);
        countdownTimer = new Timer();
        this.preferences = iPreferences;
        contextRef = new WeakReference<>(context);
        // Called last, after setView and the Timer exist, because the async callback uses the view
        // and can reach resetState.
        onVehicleSelected(iPreferences.getSelectedVehicle());
    }

    /**
     * With remoteRes true the seat row shows the runtime saved in preferences, otherwise a full
     * 30. The pending timeout is removed so an earlier run can't reset the view later.
     */
    public void resetState(boolean remoteRes) {
        handler.removeCallbacks(timeoutRunnable);
        remainingRuntime = (remoteRes) ? (preferences.getDemoEngineRemainingRuntime()) : 30;
        engineRunning = false;
        getView().showSeatRow(remainingRuntime);
        getView().setButtonsEnabled(false);
        getView().setPreparing(false);
        getView().setProgressVisible(false);
    }

    public void setView(SeatFoldControls view) {
        this.viewRef = new WeakReference<>(view);
        viewRef.get().setEngineListener(new EngineListener() {
            @Override
            public void onEngineEvent(String engineType) {
                // Each tap toggles the engine. A start goes ahead only in heating mode or when the
                // demo lock is applied; otherwise the view just shows loading.
                if (!engineRunning) {
                    if (SecurityStatusPresenter.demoLockApplied || remoteHeatingEnabled) {
                        startEngine();
                    } else {
                        getView().showLoading();
                    }
                } else {
                    stopEngine();
                }
            }

            // After the sticky request, three delayed steps follow: clear the view at 2 s, finish
            // the start at 5 s, and time out at remainingRuntime plus 5 s.
            public void startEngine() {
                engineRunning = true;
                getView().showMoveHint();
                EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.ENGINE_ON, true));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getView().clear();
                    }
                }, 2000);

                handler.postDelayed(pendingStart = new Runnable() {
                    @Override
                    public void run() {
                        // Stores a full 30 for the next run; the runtime for this run was already
                        // read at the end of startEngine.
                        if (remoteEngineEnabled) {
                            preferences.setDemoEngineRemainingRuntime((30));
                        }
                        if (remoteHeatingEnabled) {
                            getView().setButtonsEnabled(true);
                        } else {
                            getView().setPreparing(true);
                            getView().setProgressVisible(true);
                        }
                        getView().showProgress();
                        EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.ENGINE_ON, false));

                        // Starts at once and ticks every 1000 ms, holding at 0 instead of going
                        // negative, until a stop or timeout cancels the Timer.
                        countdownTimer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public synchronized void run() {
                                if (remainingRuntime > 0) {
                                    remainingRuntime--;
                                }
                            }
                        }, 0, 1000);
                    }
                }, 5000);

                // Runs after the delayed steps are queued but before any of them runs. A stored 12
                // gives a timeout at (12 + 5) * 1000 = 17000 ms; a fresh run of 30 gives 35000 ms.
                remainingRuntime = (remoteEngineEnabled) ? (preferences.getDemoEngineRemainingRuntime()) : 30;

                handler.postDelayed(timeoutRunnable, (remainingRuntime + 5) * 1000);
            }

            // The demo never refuses a start or a stop.
            @Override
            public boolean isStartAllowed() {
                return true;
            }

            @Override
            public boolean isStopAllowed() {
                return true;
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onEngineStop() {
                if (engineRunning) {
                    stopEngine();
                }
            }

            // Marks the engine off at once and removes both the timeout and the pending start
            // step, so a stop within the first five seconds means the countdown never begins.
            private void stopEngine() {
                getView().showPreparing();
                EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.ENGINE_OFF, true));
                engineRunning = false;

                handler.removeCallbacks(timeoutRunnable);
                handler.removeCallbacks(pendingStart);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.ENGINE_OFF, false));
                        countdownTimer.cancel();
                        countdownTimer.purge();
                        countdownTimer = new Timer();

                        // In remote engine mode the seconds left are saved for the next start; a
                        // stop after 20 of 30 seconds stores 10. Otherwise the next run starts
                        // from 30.
                        if (remoteEngineEnabled) {
                            preferences.setDemoEngineRemainingRuntime((remainingRuntime));
                            getView().setPreparing(false);
                            getView().setProgressVisible(false);
                        } else {
                            remainingRuntime = 30;
                            getView().setButtonsEnabled(false);
                        }

                        getView().showDone();
                        getView().showSeatRow(remainingRuntime);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Runs when a run reaches its full length without a stop. It resets the runtime to 30 and, in
     * remote engine mode, stores that 30 so the next start gets a full run.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            countdownTimer.cancel();
            countdownTimer.purge();
            engineRunning = false;
            countdownTimer = new Timer();
            remainingRuntime = 30;
            if (getView() == null) {
                timber.log.Timber.w("Application is going to close");
            } else {
                getView().showSeatRow(remainingRuntime);

                if (remoteEngineEnabled) {
                    preferences.setDemoEngineRemainingRuntime((remainingRuntime));
                    getView().setPreparing(false);
                    getView().setProgressVisible(false);
                } else {
                    getView().setButtonsEnabled(false);
                }

                getView().showDone();
            }
        }
    };

    /**
     * Sets the lock state at once from the cached status, then looks up the attributes by VIN; the
     * mode is chosen in the callback.
     */
    public void onVehicleSelected(Vehicle vehicle) {
        if (vehicle != null) {
            final String vehicleId = vehicle.vin;
            DatabaseHelper herper = DatabaseHelper.create(contextRef.get(), VehicleAttributes.class);
            if (vehicleId != null) {
                VehicleStatus status = VehicleDataCache.getInstance().getVehicleStatus(contextRef.get());
                if (status != null) {
                    getView().setLocked(status.isPreserveRang());
                }
            }
            DataCache.findFirstAsync(herper, "vin = ?", new String[]{vehicleId}, new DataCache.ItemCallback<VehicleAttributes>() {
                @Override
                public void onResult(VehicleAttributes vea) {
                    // As with the timeout, the weakly held view may be gone by the time the
                    // attributes are read, once the main screen has dropped the climate page.
                    if (vea != null && getView() != null) {
                        boolean REON_AVAILABLE = false;
                        boolean RHON_AVAILABLE = false;
                        // A service counts only when its type matches and both its enabled and
                        // capable fields equal the string "true"; REON selects remote engine mode
                        // and RHON selects remote heating.
                        for (AvailableService as : vea.availableServices) {
                            if (as.serviceType.equals("REON") && as.serviceEnabled.equals("true") && as.vehicleCapable.equals("true")) {
                                REON_AVAILABLE = true;
                            } else if (as.serviceType.equals("RHON") && as.serviceEnabled.equals("true") && as.vehicleCapable.equals("true")) {
                                RHON_AVAILABLE = true;
                            }
                        }
                        // The first branch handles a mode switch and resets the view, using the
                        // stored runtime when REON is offered. The second branch handles the first
                        // load, when neither mode is set yet.
                        if ((remoteEngineEnabled && RHON_AVAILABLE) || (remoteHeatingEnabled && REON_AVAILABLE)) {
                            getView().setHeaterVisible(!REON_AVAILABLE);
                            getView().showDone();
                            resetState(REON_AVAILABLE);
                        } else if (!remoteEngineEnabled && !remoteHeatingEnabled) {
                            getView().setHeaterVisible(!REON_AVAILABLE);
                            getView().showDone();
                            remainingRuntime = REON_AVAILABLE ? (preferences.getDemoEngineRemainingRuntime()) : 30;
                            getView().showSeatRow(remainingRuntime);
                        }
                        // REON wins when both are offered; when neither is offered, the flags keep
                        // their earlier values.
                        if (REON_AVAILABLE) {
                            remoteEngineEnabled = true;
                            remoteHeatingEnabled = false;
                        } else if (RHON_AVAILABLE) {
                            remoteHeatingEnabled = true;
                            remoteEngineEnabled = false;
                        }
                    }

                }
            });

        }
    }

    public SeatFoldControls getView() {
        return viewRef.get();
    }

    /**
     * Removes every pending handler step, including the timeout and a queued start, but leaves the
     * countdown Timer running.
     */
    public void cancelCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }
}
