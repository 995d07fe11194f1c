/*
 * Carries out a remote door lock or unlock for a watch request on the IntentService worker thread,
 * using the injected transaction framework instead of the Rx vehicle service. start packs VIN, PIN
 * and an unlock flag into an intent. onHandleIntent unpacks them and builds an Operation holding
 * the vehicle looked up locally by VIN, the PIN and an empty token, paired with the matching
 * transaction. A TransactionTask runs it on the transaction's own executor. Its callback turns
 * success into UnlockSucceededEvent or LockSucceededEvent and two of the failure paths into
 * LockStateChangeFailedEvent, the events MobileAppWearListenerService also posts for lock and
 * unlock.
 */
package com.prireto.jaguar.app.wear;

import com.storage.db.DatabaseHelper;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.TransactionTask;
import com.prireto.jaguar.api.contracts.OperationCallback;
import com.prireto.jaguar.api.contracts.ServiceFactory;
import com.prireto.jaguar.api.request.RemoteLockTransaction;
import com.prireto.jaguar.api.request.RemoteUnlockTransaction;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.tf2.errors.ServiceError;

import de.greenrobot.event.EventBus;
import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class VehicleLockIntentService extends IntentService {

    /**
     * Extra keys shared by start and onHandleIntent, which must use the same constants.
     */
    private static final String VIN_KEY = "key_vin";
    private static final String PIN_KEY = "key_pin";
    private static final String UNLOCK_KEY = "key_unlock";

    public VehicleLockIntentService() {
        // IntentService uses this string to name its worker thread.
        super("AuthenticateIntentService");
    }

    /**
     * Package-private, so only code in the wear package can start an operation. All three values
     * travel as intent extras.
     */
    static void start(@NonNull Context context, @NonNull String vin, @NonNull String pin, boolean unlock) {
        Intent intent = new Intent(context, VehicleLockIntentService.class);
        intent.putExtra(VIN_KEY, vin);
        intent.putExtra(PIN_KEY, pin);
        intent.putExtra(UNLOCK_KEY, unlock);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String vin = intent.getStringExtra(VIN_KEY);
        String pin = intent.getStringExtra(PIN_KEY);
        // A missing flag defaults to false, which performs a lock.
        boolean unlock = intent.getBooleanExtra(UNLOCK_KEY, false);
        executeOperation(vin, pin, unlock);
    }

    private void executeOperation(@NonNull String vin, @NonNull String pin, boolean unlock) {

        // The factory and the task are both taken from the RoboGuice injector for this service
        // context.
        RoboInjector injector = RoboGuice.getInjector(this);
        // Create operation and set parameters
        ServiceFactory serviceFactory = injector.getInstance(ServiceFactory.class);
        Operation operation;
        Transaction transaction;
        // The operation type and transaction class must match, because the callback switches on
        // the type to pick the success event.
        if (unlock) {
            operation = new Operation(Operation.Type.REMOTE_DOOR_UNLOCK);
            transaction = serviceFactory.createService(RemoteUnlockTransaction.class);
        } else {
            operation = new Operation(Operation.Type.REMOTE_DOOR_LOCK);
            transaction = serviceFactory.createService(RemoteLockTransaction.class);
        }
        // The vehicle is looked up with a parameterised "vin = ?" query, so the VIN is bound as an
        // argument and not concatenated into the SQL.
        operation.setParameter(Operation.Parameter.VEHICLE,
                DataCache.findFirst(DatabaseHelper.create(this, Vehicle.class), "vin = ?", new String[]{vin}));
        operation.setParameter(Operation.Parameter.PIN_CODE, pin);
        operation.setParameter(Operation.Parameter.TOKEN, "");

        transaction.setOperation(operation);

        // Get task to execute the transaction
        TransactionTask transactionTask = injector.getInstance(TransactionTask.class);
        // The callback is set before the task executes, so every outcome has a receiver.
        transactionTask.setCallback(new OperationCallback() {

            // Captured once when the callback is created and returned unchanged by
            // getLastSyncTime.
            private long lastSyncTime = CountryUtils.getCurrentTime();

            // complete, retry and cancel2 are empty, so those outcomes post no event.
            @Override
            public void complete(Operation operation) {}

            @Override
            public void retry(Operation operation) {}

            @Override
            public void cancel2(Operation operation) {}

            @Override
            public long getLastSyncTime() {
                return lastSyncTime;
            }

            // submit posts the result message; a failed or refused request posts the failure
            // message, as the watch's own lock requests do.
            @Override
            public void submit(Operation operation) {
                // Types other than the two door operations post nothing.
                switch (operation.getType()) {
                    case REMOTE_DOOR_UNLOCK:
                        EventBus.getDefault().post(new WearMessages.UnlockSucceededEvent());
                        break;
                    case REMOTE_DOOR_LOCK:
                        EventBus.getDefault().post(new WearMessages.LockSucceededEvent());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void submitWithCallback(Operation operation, ApiErrorType error) {
                EventBus.getDefault().post(new WearMessages.LockStateChangeFailedEvent());
            }

            // A ServiceError outcome posts no event.
            @Override
            public void submitWithError(Operation operation, ServiceError error) {}

            @Override
            public void submitWithPayload(Operation operation, String payload) {
                EventBus.getDefault().post(new WearMessages.LockStateChangeFailedEvent());
            }
        });

        // Execute the transaction
        transactionTask.executeOnExecutor(transaction.getExecutor(), transaction);
    }
}
