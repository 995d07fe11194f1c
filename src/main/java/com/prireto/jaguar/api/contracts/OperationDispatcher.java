/*
 * Dispatches a Transaction, optionally with an ApiErrorType passed alongside it.
 */
package com.prireto.jaguar.api.contracts;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.request.Transaction;

public interface OperationDispatcher {
    void dispatch(Transaction transaction);
    void dispatchWithCallback(Transaction transaction, ApiErrorType callback);
}
