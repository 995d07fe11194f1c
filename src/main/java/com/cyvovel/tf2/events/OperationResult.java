/*
 * Bundles an API error type, a ServiceError and an Operation; each is stored exactly as given, and
 * any of them may be null.
 */
package com.cyvovel.tf2.events;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.app.models.Operation;
import com.cyvovel.tf2.errors.ServiceError;

public class OperationResult {

    private ApiErrorType apiError;
    private ServiceError serviceError;
    private Operation operation;

    public OperationResult(ApiErrorType apiError, ServiceError serviceError, Operation operation) {
        this.apiError = apiError;
        this.serviceError = serviceError;
        this.operation = operation;
    }

    public ApiErrorType getApiError() {
        return apiError;
    }

    public ServiceError getServiceError() {
        return serviceError;
    }

    public Operation getOperation() {
        return operation;
    }
}
