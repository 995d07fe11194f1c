/*
 * Common contract for status strategies: a start and stop lifecycle, intent handling, and a
 * listener that receives fetched statuses or failed fetch transactions.
 */
package com.cyvovel.service.strategy;

import android.content.Intent;

import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.ServiceStatus;

public interface Strategy {

    void stop();

    void start();

    void handleIntent(Intent intent);

    void setListener(Listener listener);

    public interface Listener {

        void onStatusFetched(ServiceStatus status);

        /**
         * Receives the service that was queried and the transaction that failed.
         */
        void onFetchFailed(ServiceStatus status, Transaction transaction);

    }

}
