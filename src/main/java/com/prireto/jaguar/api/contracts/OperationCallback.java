/*
 * Declares how an Operation is reported: plain submission, submission carrying an ApiErrorType, a
 * ServiceError or a string payload, plus cancellation, retry, completion and the last sync time.
 */
package com.prireto.jaguar.api.contracts;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.cyvovel.tf2.errors.ServiceError;

public interface OperationCallback {
    long getLastSyncTime();

    void submit(Operation operation);

    void submitWithCallback(Operation operation, ApiErrorType errorType);

    void submitWithError(Operation operation, ServiceError error);

    void submitWithPayload(Operation operation, String payload);

    void cancel2(Operation operation);

    void retry(Operation operation);

    void complete(Operation operation);
}
