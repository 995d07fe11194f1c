/*
 * Describes a request for an operation type, whether a response is expected, and optionally one
 * service parameter key and value, all fixed at construction.
 */
package com.cyvovel.tf2.events;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;

public class OperationRequest {

    private Operation.Type type;
    private boolean responseExpected;
    private ServiceParameterKey parameterKey;
    private String parameterValue;

    /**
     * Leaves the parameter key and value null.
     */
    public OperationRequest(Operation.Type type, boolean responseExpected) {
        this.type = type;
        this.responseExpected = responseExpected;
    }

    public OperationRequest(Operation.Type type, boolean responseExpected, ServiceParameterKey parameterKey, String parameterValue) {
        this(type, responseExpected);

        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
    }

    /**
     * Returns the operation type passed to the constructor.
     */
    public Operation.Type getLastSyncTime() {
        return type;
    }

    /**
     * Only returns the responseExpected flag; it starts nothing.
     */
    public boolean start() {
        return responseExpected;
    }

    public ServiceParameterKey getParameterKey() {
        return parameterKey;
    }

    public String getParameterValue() {
        return parameterValue;
    }
}
