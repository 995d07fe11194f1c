/*
 * Handles each status fetched for a service operation by refreshing vehicle data and posting
 * events for the UI. Pushes for a VIN not in the vehicle cache are dropped. A health-status push
 * first fetches the remote vehicle status synchronously. It may then start a health-status
 * request, or relay the push as a sticky event. Other operations can raise tariff or
 * departure-settings events, and any successful one starts a health-status request. Health-status
 * requests run on their own thread, authenticate first and post their result back through a
 * handler tied to the constructing thread.
 */
package com.cyvovel.service;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;
import android.content.Context;
import android.os.Handler;

import com.prireto.jaguar.api.contracts.ServiceFactory;
import com.prireto.jaguar.api.request.AuthenticateTransaction;
import com.prireto.jaguar.api.request.HealthStatusTransaction;
import com.prireto.jaguar.api.request.RemoteVehicleStatusOperation;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Authentication;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceParameters;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.service.strategy.Strategy;
import com.cyvovel.tf2.app.TransactionEventDispatcher;
import com.cyvovel.tf2.core.events.DepartureSettingsEvent;
import com.cyvovel.tf2.core.events.TariffSettingsEvent;
import com.cyvovel.tf2.events.VehicleHealthEvent;
import com.cyvovel.tf2.events.VehicleServicePair;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class PushStatusHandler implements Strategy.Listener {

    /**
     * Bound to the looper of the thread that builds this object; ServicePoller builds it in
     * onCreate, which runs on the main thread, so posted runnables reach EventBus on that thread.
     */
    private Handler handler;
    /**
     * Counts health-status requests started by this instance; it only appears in log lines, to
     * tell overlapping background requests apart.
     */
    private int pushCount = 0;
    private ServiceFactory apiClient;
    private IPreferences preferences;
    private Context context;

    public PushStatusHandler(Context context) {
        RoboInjector injector = RoboGuice.getInjector(context);

        this.apiClient = injector.getInstance(ServiceFactory.class);
        this.context = context;
        this.preferences = injector.getInstance(IPreferences.class);

        handler = new Handler();
    }

    /**
     * Failed fetches are ignored by this handler.
     */
    @Override
    public void onFetchFailed(ServiceStatus status, Transaction transaction) {
    }

    @Override
    public void onStatusFetched(ServiceStatus status) {
        timber.log.Timber.w("incomingService gcm:" + status);

        // Dropping unknown vehicles here means no network request is made for them.
        if (!VehicleDataCache.getInstance().hasVehicle(status.getVehicleId())) {
            timber.log.Timber.w("Don't handle not our vehicle push status! " + status.getVehicleId());
            return;
        }

        if (status.getOperationType() == Operation.Type.VEHICLE_HEALTH_STATUS) {
            timber.log.Timber.d("GCM.MESSAGE RVS STARTED FOR VIN: " + status.getVehicleId());
            // Runs synchronously on the calling thread, so the remote vehicle status request has
            // finished, and its result has been handed to the handler, before the health-status
            // decision below.
            fetchRemoteVehicleStatus(status);

            // A fresh health-status request is made only for a car-initiated push that was not
            // itself raised by a health-status trigger and that concerns the selected vehicle; any
            // other health push, including one arriving while no vehicle is selected, is relayed
            // as a sticky event carrying the started flag.
            if (status.initiator != null && status.initiator.equalsIgnoreCase("CAR")
                    && !status.isVhsTriggeredEventTrigger()
                    && preferences.getSelectedVehicleVin() != null
                    && status.getVehicleId().equals(preferences.getSelectedVehicleVin())) {
                requestVehicleHealthStatus(status);
            } else {
                EventBus.getDefault().postSticky(new VehicleHealthEvent(status.isStarted(), status.getVehicleId()));
            }

            // Record the refresh completion time for user-initiated updates
            if (status.initiator != null && status.initiator.equalsIgnoreCase("USER")) {
                preferences.updateRefreshCompletionTime();
            }
        } else {
            if (status.getOperationType() == Operation.Type.CHARGE_PROFILE
                    && status.serviceParameters != null) {
                // Only the first parameter whose key matches either settings key posts an event;
                // the break ends the scan, so a profile carrying both keys raises only the event
                // for the one listed first.
                for (ServiceParameters parameter : status.serviceParameters) {
                    if (ServiceParameterKey.TARIFF_SETTINGS.toString().equals(parameter.key)) {
                        timber.log.Timber.w("It is TARIFF_SETTINGS, need update");
                        EventBus.getDefault().post(new TariffSettingsEvent());
                        break;

                    } else if (ServiceParameterKey.DEPARTURETIMER_SETTINGS.toString().equals(parameter.key)) {
                        timber.log.Timber.w("It is DEPARTURETIMER_SETTINGS, need update");
                        EventBus.getDefault().post(new DepartureSettingsEvent());
                        break;
                    }
                }
            }

            // Any successful operation other than a health-status one, charge profiles included,
            // triggers a health-status refresh.
            if (status.isSuccessful()) {
                timber.log.Timber.w("GCM start VHS update because of " + status);
                requestVehicleHealthStatus(status);
            }
        }
    }

    /**
     * Runs on a new thread. It waits a random delay, authenticates, then sends the health-status
     * request with the returned token and hands the outcome to the handler.
     */
    private void requestVehicleHealthStatus(final ServiceStatus status) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Math.random() is in [0, 1), so the delay is 0 to 3999 ms; for example 0.52 gives
                // 2080 ms, which spreads out requests from pushes that arrive together.
                int sleepRandomTime = (int)(Math.random()*4000);
                try {
                    timber.log.Timber.d("GCM.MESSAGE.PUSH " + String.format("REQUEST VHS IN %s milliseconds", sleepRandomTime) + " counter:"+ ++pushCount);
                    Thread.sleep(sleepRandomTime);
                    timber.log.Timber.d("GCM.MESSAGE.PUSH REQUEST VHS after sleep counter:" + pushCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                final Transaction transaction= apiClient.createService(HealthStatusTransaction.class);
                Operation operation = new Operation(Operation.Type.VEHICLE_HEALTH_STATUS);
                operation.setParameter(Operation.Parameter.VIN, status.getVehicleId());
                // The authenticate operation carries the same VIN and the health-status operation
                // itself as parameters.
                final Operation authenticationOperation = new Operation(Operation.Type.AUTHENTICATE);
                authenticationOperation.setParameter(Operation.Parameter.VIN, operation.getParameter(Operation.Parameter.VIN));
                authenticationOperation.setParameter(Operation.Parameter.OPERATION, operation);
                authenticationOperation.setParameter(Operation.Parameter.PIN_CODE, "");
                final Transaction authenticateTransaction = apiClient.createService(AuthenticateTransaction.class);
                authenticateTransaction.setOperation(authenticationOperation);

                // Blocks this worker thread until the response arrives; the response text is then
                // parsed into the token holder.
                authenticateTransaction.execute();
                String text = authenticateTransaction.getResponseText();
                Authentication authentication = Authentication.create(text);

                // When no authentication can be built from the response, the health-status request
                // is skipped and nothing is dispatched.
                if (authentication != null) {
                    operation.setParameter(Operation.Parameter.TOKEN, authentication.token);
                    timber.log.Timber.d("GCM.MESSAGE VHS STARTED: counter:"+pushCount + " " + text);
                    transaction.setOperation(operation);

                    try {
                        // The result is captured before posting, so the dispatcher on the handler
                        // thread receives the outcome of this execution.
                        final boolean success = transaction.execute();
                        final String responseText = transaction.getResponseText();
                        handler.post(new Runnable() {
                            public void run() {
                                new TransactionEventDispatcher(EventBus.getDefault()).dispatch(JLRApplication.getInstance(), transaction, success);
                            }
                        });
                        timber.log.Timber.d("GCM.MESSAGE VHS STARTED: counter:" + pushCount + " " + responseText);
                    } catch (IllegalStateException e) {
                        timber.log.Timber.e("Unable to execute VHS update:"+e);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Requests the vehicle's remote status and parses it into a VehicleStatus tagged with the
     * pushed VIN. It then posts that status paired with the push status.
     */
    private void fetchRemoteVehicleStatus(final ServiceStatus status) {
        final Transaction transaction = apiClient.createService(RemoteVehicleStatusOperation.class);
        Operation operation = new Operation(Operation.Type.REMOTE_VEHICLE_STATUS);
        operation.setParameter(Operation.Parameter.VIN, status.getVehicleId());
        transaction.setOperation(operation);
        boolean success = transaction.execute();
        if (success) {
            // The helper is typed to VehicleStatus so parse builds that model; the same helper is
            // reused for the cleanup below.
            DatabaseHelper helper = DatabaseHelper.create(context, VehicleStatus.class);
            String responseBody = transaction.getResponseText();
            VehicleStatus vehicleStatus = null;
            // A parse exception and a null result both reach the warning below, and in that case
            // nothing is posted or saved.
            try {
                vehicleStatus = (VehicleStatus)helper.parse(responseBody);
            } catch (Exception e) {
                timber.log.Timber.e("Unable to parse responseBody:" + responseBody);
            }
            if (vehicleStatus == null) {
                timber.log.Timber.w("Unable to parse responseBody:"+ responseBody);
            } else {
                // The VIN is taken from the push, not from the response body.
                vehicleStatus.vin = status.getVehicleId();
                dispatchVehicleStatus(status, vehicleStatus);
                timber.log.Timber.d("GCM.MESSAGE RVS DONE: " + responseBody);
                // Statuses for the selected vehicle, or those arriving when none is selected, are
                // only posted, not saved here.
                if (preferences.getSelectedVehicleVin() != null && !preferences.getSelectedVehicleVin().equals(status.getVehicleId())) {
                    vehicleStatus.save();
                    // Push for a vehicle other than the selected one: keep only this status for its vin.
                    DataCache.deleteMatchingArgs(helper, "vin = ? AND _id <> ?", new String[]{status.getVehicleId(), String.valueOf(vehicleStatus.getId())});
                    timber.log.Timber.d("DISPATCH VehicleStatusEvent");
                }
            }

        } else {
            timber.log.Timber.e("GCM.MESSAGE RVS FAIL " + transaction.getResponseText());
        }
    }

    /**
     * Posted as a sticky event so subscribers that register later still receive the latest pair.
     */
    private void dispatchVehicleStatus(final ServiceStatus status, final VehicleStatus vehicleStatus) {
        handler.post(new Runnable() {
            public void run() {
                EventBus.getDefault().postSticky(new VehicleServicePair(vehicleStatus, status));
            }
        });
    }
}
