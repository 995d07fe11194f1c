/*
 * Keeps refreshing a vehicle's remote status after a successful engine or heater command. The
 * first poll runs 5 seconds later on a Timer thread. Each poll posts a wear data-updated event,
 * then requests and parses the status. It stores the status as the only row for that VIN, caches
 * it and posts it as a sticky event through the handler. A poll schedules the next one only while
 * remote climate is reported running. The chain therefore ends on a failed request, a parse
 * failure, a climate stop or a change of the selected vehicle.
 */
package com.cyvovel.service;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Handler;

import com.prireto.jaguar.api.contracts.ServiceFactory;
import com.prireto.jaguar.api.request.RemoteVehicleStatusOperation;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.wear.WearMessages;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.service.strategy.Strategy;
import com.cyvovel.tf2.events.VehicleStatusEvent;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class VehiclePollingHandler implements Strategy.Listener {
    private static final String POLL_TAG = "GCM.MESSAGE.POLL_VEHICLE_STATUS";
    /**
     * Delay before each poll. The schedules are one-shot and chained, so each wait starts only
     * after the previous poll has finished.
     */
    private static final int POLL_INTERVAL_MS = 5000;
    private Handler handler;
    private ServiceFactory apiClient;
    private IPreferences preferences;
    private Context context;
    /**
     * A single Timer has one background thread, so all poll chains run on it in turn; two
     * successful commands in a row start two independent chains.
     */
    private Timer pollTimer = new Timer();

    private void schedulePoll(final String vin) {
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timber.log.Timber.d("polling for changes in climate control");
                EventBus.getDefault().post(new WearMessages.VehicleDataUpdatedEvent());
                VehicleStatus vehicleStatus = pollVehicleStatus(vin);
                // For example, with climate running the next poll follows in 5000 ms; if climate
                // is not running, or the status is null, the chain ends.
                if (vehicleStatus != null && vehicleStatus.isRemoteClimateRunning()) {
                    schedulePoll(vin);
                }
            }
        }, POLL_INTERVAL_MS);
    }

    public VehiclePollingHandler(Context context) {
        RoboInjector injector = RoboGuice.getInjector(context);

        this.apiClient = injector.getInstance(ServiceFactory.class);
        this.context = context;
        this.preferences = injector.getInstance(IPreferences.class);

        // Created on the constructing thread's looper; ServicePoller builds this in onCreate, so
        // posts from the timer thread run on the main thread.
        handler = new Handler();
    }

    @Override
    public void onFetchFailed(ServiceStatus status, Transaction transaction) {
    }

    @Override
    public void onStatusFetched(ServiceStatus status) {
        // Only engine and heater on/off statuses matter, and among those only successful ones
        // start polling.
        if (!isEngineOrHeaterOperation(status)) return;

        if (status.isSuccessful()) {
            timber.log.Timber.d("Start polling vehicle status: " + status.getVehicleId());
            schedulePoll(status.getVehicleId());
        }
    }

    private boolean isEngineOrHeaterOperation(ServiceStatus status) {
        return status.getOperationType() == Operation.Type.ENGINE_ON ||
                status.getOperationType() == Operation.Type.ENGINE_OFF ||
                status.getOperationType() == Operation.Type.HEATER_ON ||
                status.getOperationType() == Operation.Type.HEATER_OFF;
    }

    private VehicleStatus pollVehicleStatus(String vin) {
        // No need to request new vehicle status if the user did change his default vehicle.
        if (preferences.getSelectedVehicleVin() != null && !preferences.getSelectedVehicleVin().equals(vin)) {
            return null;
        }

        VehicleStatus vehicleStatus = null;
        Transaction transaction = requestVehicleStatus(vin);

        // Runs synchronously on the timer thread.
        if(transaction.execute()) {
            String responseText = transaction.getResponseText();
            vehicleStatus = parseVehicleStatus(responseText, vin);
            postVehicleStatus(vehicleStatus);
            timber.log.Timber.d("VEHICLE STATUS DONE: " + responseText);
        } else {
            timber.log.Timber.d("VEHICLE STATUS FAIL ");
        }
        return vehicleStatus;
    }


    /**
     * Builds the request but does not execute it.
     */
    private Transaction requestVehicleStatus(String vin) {
        Transaction transaction =  apiClient.createService(RemoteVehicleStatusOperation.class);
        Operation operation = new Operation(Operation.Type.REMOTE_VEHICLE_STATUS);
        operation.setParameter(Operation.Parameter.VIN, vin);
        transaction.setOperation(operation);
        return transaction;
    }

    private VehicleStatus parseVehicleStatus(String responseText, String vin) {
        DatabaseHelper helper = DatabaseHelper.create(context, VehicleStatus.class);
        // A parse exception is caught here and treated as a null status, so it does not leave the
        // timer task.
        VehicleStatus vehicleStatus;
        try {
            vehicleStatus = (VehicleStatus) helper.parse(responseText);
        } catch (Exception e) {
            timber.log.Timber.e(e, "Unable to parse VehicleStatus vin:" + vin);
            vehicleStatus = null;
        }
        if (vehicleStatus == null) {
            timber.log.Timber.e("Unable to create VehicleStatus for " + responseText + " vin:" + vin);
        } else {
            vehicleStatus.vin = vin;
            // The status is saved before the cleanup, so getId holds the new row's id, which the
            // delete query excludes.
            vehicleStatus.save();
            // Keep only the latest status for this vin.
            DataCache.deleteMatchingArgs(helper, "vin = ? AND _id <> ?", new String[]{vin, String.valueOf(vehicleStatus.getId())});
            // The parsed status is also placed in the vehicle data cache.
            VehicleDataCache.initialize(preferences).putVehicleStatus(vehicleStatus);
        }
        return vehicleStatus;
    }

    private void postVehicleStatus(final VehicleStatus vehicleStatus) {
        // Posted as a sticky event so later subscribers get the last polled status.
        handler.post(new Runnable() {
            public void run() {
                EventBus.getDefault().postSticky(new VehicleStatusEvent(vehicleStatus));
            }
        });
    }
}
