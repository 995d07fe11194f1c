/*
 * Translates a finished Transaction into event-bus posts, splitting on the success flag passed to
 * dispatch. On success, service operations have their response parsed into a ServiceStatus to
 * announce a Started ServiceOperation and a sticky running request. Health-status checks post a
 * sticky active VehicleHealthEvent carrying the VIN, and any operation other than a theft alert is
 * posted as an OperationHolder. On failure the response is read as a ServiceError when it parses,
 * and an OperationResult and an OperationTypeHolder are posted. All posts are made on the calling
 * thread.
 */
package com.cyvovel.tf2.app;

import com.storage.db.DatabaseHelper;
import de.greenrobot.event.EventBus;

import android.content.Context;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.request.HealthStatusTransaction;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.cyvovel.tf2.errors.ServiceError;
import com.cyvovel.tf2.events.OperationHolder;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.OperationResult;
import com.cyvovel.tf2.events.OperationTypeHolder;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.events.VehicleHealthEvent;

import org.json.JSONException;

public class TransactionEventDispatcher {

    /**
     * Receives every post except the Started ServiceOperation, which goes to
     * EventBus.getDefault().
     */
    EventBus eventBus;

    public TransactionEventDispatcher(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public void dispatch(Context context, Transaction transaction, boolean success) {

        if (success) {
            dispatchSuccess(context, transaction);
        } else {
            dispatchError(transaction);
        }
    }

    private void dispatchSuccess(Context context, Transaction transaction) {

        if (transaction.getOperation().isService()) {

            // The parsed object is cast to ServiceStatus; any exception from parsing or the cast
            // is logged and leaves parsedServiceStatus null.
            DatabaseHelper db = DatabaseHelper.create(context, ServiceStatus.class);
            ServiceStatus parsedServiceStatus = null;
            try {
                parsedServiceStatus = (ServiceStatus) db.parse(transaction.getResponseText());
            } catch (Exception ex) {
                timber.log.Timber.e("Unable to parse ServiceStatus:" + ex);
            }

            if (parsedServiceStatus != null) {
                EventBus.getDefault().post(new ServiceOperation.Builder()
                        .withRequestId(parsedServiceStatus.customerServiceId)
                        .withType(parsedServiceStatus.getOperationType())
                        .withValues(transaction.getOperation().getParameters())
                        .withStatus("Started")
                        .withParameters(parsedServiceStatus.serviceParameters)
                        .withTimestamp(parsedServiceStatus.getStatusTimestamp())
                        .build());
            } else {
                timber.log.Timber.e("Will not send ServiceStateChangedEvent! Unable to parse server response:'" + transaction.getResponseText() + "'");
            }

            // Posted even when parsing failed, so the operation type is marked running whether or
            // not the Started event went out.
            this.eventBus.postSticky(new OperationRequest(transaction.getOperation().getType(), true));
        }

        // The instanceof check means a health-status operation carried by any other Transaction
        // type posts no VehicleHealthEvent here.
        if (transaction.getOperation().is(Operation.Type.VEHICLE_HEALTH_STATUS) && transaction instanceof HealthStatusTransaction) {
            HealthStatusTransaction t = ((HealthStatusTransaction) transaction);
            String vin = t.getVin();
            this.eventBus.postSticky(new VehicleHealthEvent(true, vin));
        }

        // Theft alerts are the one case that gets no OperationHolder event after a success.
        if (!transaction.getOperation().isTheftAlert()) {
            this.eventBus.post(new OperationHolder(transaction.getOperation()));
        }
    }

    private void dispatchError(Transaction transaction) {

        // Stays null when the response is not valid ServiceError JSON, and the OperationResult
        // below then carries a null error.
        ServiceError serviceError = null;
        try {
            serviceError = new ServiceError(transaction.getResponseText());
        } catch (JSONException e) {
            timber.log.Timber.w("TransactionEventDispatcher Not an ApiErrorMessage error message from server:'" + transaction.getResponseText() + "'");
        }

        timber.log.Timber.w("ErrorOperation: Status: " + transaction.getResult() +
                " Function: " + transaction.getOperation().getType() + " Body: " + transaction.getResponseText());

        this.eventBus.post(new OperationResult(transaction.getResult(), serviceError, transaction.getOperation()));

        this.eventBus.post(new OperationTypeHolder(transaction.getOperation().getType()));

        // An already-started health check counts as active, just like a successful one; the null
        // check keeps equals from being called on a missing result.
        if (transaction.getOperation().is(Operation.Type.VEHICLE_HEALTH_STATUS)
                && transaction.getResult() != null
                && transaction.getResult().equals(ApiErrorType.SERVICE_ALREADY_STARTED)) {
            HealthStatusTransaction t = ((HealthStatusTransaction) transaction);
            String vin = t.getVin();
            this.eventBus.postSticky(new VehicleHealthEvent(true, vin));
        }
    }
}
