/*
 * Receives start, failure with error text, and finish for an Operation.Type, and exposes a state
 * string.
 */
package com.prireto.jaguar.api.contracts;

import com.prireto.jaguar.app.models.Operation;

public interface OperationListener {
    void onOperationStarted(Operation.Type operation);

    void onOperationFailed(Operation.Type operation, String error);

    void onOperationFinished(Operation.Type operation);
    String getState();
}
