/*
 * Creates a Transaction for a requested Transaction subclass.
 */
package com.prireto.jaguar.api.contracts;

import com.prireto.jaguar.api.request.Transaction;

public interface ServiceFactory {
    Transaction createService(Class<? extends Transaction> serviceType);
}
