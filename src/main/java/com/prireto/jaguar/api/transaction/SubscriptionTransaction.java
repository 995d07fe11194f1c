/*
 * Fetches a vehicle's subscribed package and, failing that, the list of subscription packages, as
 * two steps. Each step gets a new operation carrying the vehicle from this transaction's
 * operation. A successful first step wraps its response under a "subscribedPackage" key and ends
 * the chain. Otherwise the second step runs and its outcome decides success.
 */
package com.prireto.jaguar.api.transaction;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.request.SubscribedPackagesRequest;
import com.prireto.jaguar.api.request.SubscriptionPackagesRequest;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.Operation;

public class SubscriptionTransaction extends StepTransaction {
    private static final String SUBSCRIBED_PACKAGE_STEP = "subscribed_package";
    private static final String SUBSCRIPTION_PACKAGE_STEP = "subscription_package";

    /**
     * Rewritten after each step except when the first step returns NOT_FOUND, so the last step
     * handled decides the result.
     */
    private boolean proceed = true;

    @Override
    void registerSteps() {
        addStep(SUBSCRIBED_PACKAGE_STEP, SubscribedPackagesRequest.class);
        addStep(SUBSCRIPTION_PACKAGE_STEP, SubscriptionPackagesRequest.class);
    }

    @Override
    void prepareStep(String step, Transaction transaction) {
        if (step.equals(SUBSCRIBED_PACKAGE_STEP)) {
            Operation subscribedPackageOperation = new Operation(Operation.Type.GET_VEHICLE_SUBSCRIBED_PACKAGES);
            subscribedPackageOperation.setParameter(Operation.Parameter.VEHICLE, getOperation().getParameter(Operation.Parameter.VEHICLE));
            transaction.setOperation(subscribedPackageOperation);
        }

        if (step.equals(SUBSCRIPTION_PACKAGE_STEP)) {
            // The outer operation's type is also switched, so it names the list request from this
            // step on.
            getOperation().setType(Operation.Type.GET_VEHICLE_SUBSCRIPTIONS);
            Operation subscriptionOperation = new Operation(Operation.Type.GET_VEHICLE_SUBSCRIPTIONS);
            subscriptionOperation.setParameter(Operation.Parameter.VEHICLE, getOperation().getParameter(Operation.Parameter.VEHICLE));
            transaction.setOperation(subscriptionOperation);
        }
    }

    @Override
    boolean handleStepResult(String step, Transaction transaction, boolean isSuccessful, ApiErrorType result) {
        if (isSuccessful && step.equals(SUBSCRIPTION_PACKAGE_STEP)) {
            proceed = true;
        } else if (result == ApiErrorType.NOT_FOUND && step.equals(SUBSCRIBED_PACKAGE_STEP)) {
            // A missing subscribed package is not treated as a failure: proceed keeps its value
            // and the list step runs next.
            return true;
        } else if (isSuccessful && step.equals(SUBSCRIBED_PACKAGE_STEP)) {
            proceed = true;
            // Wrap the subscribed package so callers can tell it apart from the subscription list
            responseText2 =  "{\"subscribedPackage\":" + responseText2 + "}";
            skipSteps(SUBSCRIPTION_PACKAGE_STEP);
        } else {
            // Any other failure continues to the next step. A failure on the last step leaves
            // proceed false.
            proceed = false;
            return true;
        }

        // Both success branches end the chain here.
        return false;
    }

    @Override
    boolean isSuccessful() {
        return proceed;
    }
}
