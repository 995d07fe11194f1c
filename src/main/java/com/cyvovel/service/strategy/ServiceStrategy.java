/*
 * Provides the shared base for push and poll strategies: a ServiceStatus database helper, the API
 * client, the listener and a weak context reference, all set up in the constructor. fetchStatus
 * sends a GET_SERVICE_STATUS operation for the service's vehicle. It parses the response into a
 * ServiceStatus, caches it by operation type and returns it.
 */
package com.cyvovel.service.strategy;

import com.storage.db.DatabaseHelper;
import android.content.Context;

import com.prireto.jaguar.api.contracts.ServiceFactory;
import com.prireto.jaguar.api.request.ServiceStatusRequest;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.cyvovel.service.VehicleDataCache;

import java.lang.ref.WeakReference;

import timber.log.Timber;
import roboguice.RoboGuice;

abstract public class ServiceStrategy implements Strategy {

    protected DatabaseHelper<ServiceStatus> serviceStatusDao;

    protected ServiceFactory apiClient;
    /**
     * Set only through setListener, and fetchStatus calls it on failure without a null check, so
     * it must be set before any fetch runs.
     */
    protected Listener listener;

    protected WeakReference<Context> contextRef;

    public ServiceStrategy(Context context) {
        serviceStatusDao = DatabaseHelper.create(context, ServiceStatus.class);
        apiClient = RoboGuice.getInjector(context).getInstance(ServiceFactory.class);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns null in two cases: after reporting a failed transaction to the listener, or when
     * parsing the response throws, which is only logged.
     */
    public ServiceStatus fetchStatus(ServiceStatus service) {
        ServiceStatus status = null;
        Operation op = new Operation(Operation.Type.GET_SERVICE_STATUS);
        op.setParameter(Operation.Parameter.VIN,
                service.getVehicleId());
        op.setParameter(Operation.Parameter.SERVICE,
                service);

        Transaction transaction = apiClient.createService(ServiceStatusRequest.class);
        transaction.setOperation(op);

        if (transaction.execute()) {
            String json = transaction.getResponseText();

            try {
                status = serviceStatusDao.parse(json);

                //cache this service
                VehicleDataCache.getInstance().saveServiceStatus(status.getOperationType(),
                        status);
            } catch (Exception e) {
                Timber.e("Unable to parse GET_SERVICE_STATUS response " + e);
            }
        } else {
            listener.onFetchFailed(service, transaction);
        }

        return status;
    }

}
