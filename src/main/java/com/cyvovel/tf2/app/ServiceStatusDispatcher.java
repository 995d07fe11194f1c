/*
 * Turns ServiceStatus updates into listener callbacks and event-bus posts. dispatch picks one
 * private handler per status by checking success, delivery, failure, start and running in that
 * order. Each of those handlers first clears every callback still queued on the shared Handler and
 * then queues new work on it, so only the latest status's notifications stay pending. The listener
 * list is shared state guarded by lock for add, remove and iteration, while queued runnables run
 * later on the Handler's thread. The started, running and dispatchFailure paths also post a sticky
 * OperationRequest saying whether the operation type is still running.
 */
package com.cyvovel.tf2.app;

import de.greenrobot.event.EventBus;

import android.os.Handler;

import com.prireto.jaguar.api.contracts.OperationListener;
import com.prireto.jaguar.api.request.Transaction;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.events.OperationTypeHolder;
import com.cyvovel.tf2.events.ServiceOperation;
import com.cyvovel.tf2.events.ServiceStatusBox;
import com.cyvovel.tf2.events.ServiceStatusCache;
import com.cyvovel.tf2.events.ServiceStatusRef;

import java.util.ArrayList;
import java.util.List;

public class ServiceStatusDispatcher {

    /**
     * Kept free of duplicates by addListener; every read and write in this class happens while
     * holding lock, even though the field is package-visible.
     */
    final List<OperationListener> listeners = new ArrayList<>();
    /**
     * Guards listeners so a listener added or removed on another thread cannot change the list
     * while a dispatch method iterates it.
     */
    private final Object lock = new Object();
    private EventBus eventBus;
    private Handler handler;

    public ServiceStatusDispatcher(EventBus eventBus) {
        this.eventBus = eventBus;
        // new Handler() binds to the Looper of the thread running this constructor, so the
        // dispatcher must be built on a thread that has one, and every queued callback runs on
        // that thread.
        this.handler = new Handler();
    }

    /**
     * The checks run in a fixed order, so a status that reports several flags is handled only by
     * the first match; a status both successful and delivered goes only to dispatchSuccess.
     * Started statuses for any type other than REMOTE_SEAT_FOLD, and statuses with none of the
     * flags, produce no output at all.
     */
    public void dispatch(ServiceStatus serviceStatus) {
        if (serviceStatus.isSuccessful()) {
            dispatchSuccess(serviceStatus);
        } else if (serviceStatus.isMessageDelivered()) {
            dispatchMessageDelivered(serviceStatus);
        } else if (serviceStatus.isFailed()) {
            dispatchFailed(serviceStatus);
        } else if (serviceStatus.isStarted()) {
            if (serviceStatus.getOperationType() == Operation.Type.REMOTE_SEAT_FOLD) {
                dispatchStarted(serviceStatus);
            }
        } else if (serviceStatus.isRunning()) {
            dispatchRunning(serviceStatus);
        }
    }

    /**
     * Unlike the private handlers, this neither clears the Handler queue nor notifies listeners;
     * both posts are made straight away on the calling thread.
     */
    public void dispatchFailure(final ServiceStatus serviceStatus, Transaction transaction) {
        // Posts through EventBus.getDefault() rather than the injected eventBus, then sends a sticky request
        // with false to mark the operation as not running.
        EventBus.getDefault().post(new ServiceOperation.Builder()
                .withRequestId(serviceStatus.customerServiceId)
                .withType(serviceStatus.getOperationType())
                .withStatus("Failed")
                .withParameters(serviceStatus.serviceParameters)
                .withTimestamp(serviceStatus.getStatusTimestamp())
                .build());

        timber.log.Timber.d("onServiceStartedEvent[postSticky]: " + serviceStatus.getOperationType() + ": " + false);

        getEventBus().postSticky(new OperationRequest(serviceStatus.getOperationType(), false));
    }

    public void addListener(OperationListener operationListener) {
        synchronized (lock) {
            // contains uses equals, so a listener added twice is stored once and a single
            // removeListener call detaches it fully.
            if (!listeners.contains(operationListener)) {
                listeners.add(operationListener);
            }
        }
    }

    public void removeListener(OperationListener operationListener) {
        synchronized (lock) {
            // Removing a listener that was never added leaves the list unchanged.
            listeners.remove(operationListener);
        }
    }

    private void dispatchMessageDelivered(final ServiceStatus serviceStatus) {

        synchronized (lock) {
            // Drops callbacks still queued from earlier statuses so listeners never receive a
            // stale notification after this one.
            handler.removeCallbacksAndMessages(null);
            // The bus posts sit inside each listener's runnable, so they go out once per non-null
            // listener and not at all when the list is empty; with two listeners, two
            // ServiceOperation and two ServiceStatusRef events are posted.
            for (final OperationListener operationListener: listeners) {
                if (operationListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            operationListener.onOperationFinished(serviceStatus.getOperationType());
                            eventBus.post(new ServiceOperation.Builder()
                                    .withRequestId(serviceStatus.customerServiceId)
                                    .withType(serviceStatus.getOperationType())
                                    .withParameters(serviceStatus.serviceParameters)
                                    .withStatus("RecievedByVehicle")
                                    .withTimestamp(serviceStatus.getStatusTimestamp())
                                    .build());

                            getEventBus().post(new ServiceStatusRef(serviceStatus));
                        }
                    });
                }
            }
        }
    }

    private void dispatchSuccess(final ServiceStatus serviceStatus) {

        synchronized (lock) {
            handler.removeCallbacksAndMessages(null);

            for (final OperationListener operationListener: listeners) {
                // A listener whose getState() equals the customer service id is treated as the
                // owner: only it is notified, and the return skips the broadcast and both bus
                // posts below.
                if (serviceStatus.getCustomerServiceId().equals(operationListener.getState())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            operationListener.onOperationStarted(serviceStatus.getOperationType());
                        }
                    });
                    return;
                }
            }

            // Otherwise, dispatch in any case
            for (final OperationListener operationListener: listeners) {
                if (operationListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            operationListener.onOperationStarted(serviceStatus.getOperationType());
                        }
                    });
                }
            }

            // These posts are made directly rather than through the Handler, so a later
            // removeCallbacksAndMessages cannot cancel them.
            eventBus.post(new ServiceOperation.Builder()
                    .withRequestId(serviceStatus.customerServiceId)
                    .withType(serviceStatus.getOperationType())
                    .withStatus("Successful")
                    .withParameters(serviceStatus.serviceParameters)
                    .withTimestamp(serviceStatus.getStatusTimestamp())
                    .build());

            getEventBus().post(new ServiceStatusBox(serviceStatus));
        }
    }

    private void dispatchFailed(final ServiceStatus serviceStatus) {

        synchronized (lock) {
            handler.removeCallbacksAndMessages(null);
            for (final OperationListener operationListener: listeners) {
                if (operationListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            operationListener.onOperationFailed(serviceStatus.getOperationType(), serviceStatus.getFailureReason());
                        }
                    });
                }
            }

            String failureReason = serviceStatus.getFailureReason();
            String failureDescription = serviceStatus.getFailureDescription();
            // A NegativAcknowledge reason with description "Door open" sends "Door open"; the same
            // reason with a null description, or any other reason, sends the reason itself, which
            // may be null.
            String payload = "NegativAcknowledge".equals(failureReason) && failureDescription != null
                    ? failureDescription
                    : failureReason;

            eventBus.post(new ServiceOperation.Builder()
                    .withRequestId(serviceStatus.customerServiceId)
                    .withType(serviceStatus.getOperationType())
                    .withStatus("Failed")
                    .withParameters(serviceStatus.serviceParameters)
                    .withTimestamp(serviceStatus.getStatusTimestamp())
                    .withMessage(payload)
                    .build());

            // Both follow-up events go to the injected bus on the calling thread, the cached
            // status first and the operation type second.
            getEventBus().post(new ServiceStatusCache(serviceStatus));
            getEventBus().post(new OperationTypeHolder(serviceStatus.getOperationType()));
        }
    }

    private void dispatchStarted(final ServiceStatus serviceStatus) {

        synchronized (lock) {
            handler.removeCallbacksAndMessages(null);
            // Only the most recent started or running status keeps its post queued; the sticky
            // OperationRequest with true replaces any earlier sticky request of that class, so
            // later subscribers see the operation as running.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // The ServiceOperation goes to the default bus while the sticky request goes
                    // to the injected one; they reach the same subscribers only when the
                    // constructor was given EventBus.getDefault().
                    EventBus.getDefault().post(new ServiceOperation.Builder()
                            .withRequestId(serviceStatus.customerServiceId)
                            .withType(serviceStatus.getOperationType())
                            .withStatus("Started")
                            .withParameters(serviceStatus.serviceParameters)
                            .withTimestamp(serviceStatus.getStatusTimestamp())
                            .build());

                    getEventBus().postSticky(new OperationRequest(serviceStatus.getOperationType(), true));
                }
            });
        }
    }

    private void dispatchRunning(final ServiceStatus serviceStatus) {

        synchronized (lock) {
            handler.removeCallbacksAndMessages(null);
            // Mirrors dispatchStarted but reports the Running status, and runs for every operation
            // type rather than only REMOTE_SEAT_FOLD.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ServiceOperation.Builder()
                            .withRequestId(serviceStatus.customerServiceId)
                            .withType(serviceStatus.getOperationType())
                            .withStatus("Running")
                            .withParameters(serviceStatus.serviceParameters)
                            .withTimestamp(serviceStatus.getStatusTimestamp())
                            .build());

                    getEventBus().postSticky(new OperationRequest(serviceStatus.getOperationType(), true));
                }
            });
        }
    }

    private EventBus getEventBus() {
        return this.eventBus;
    }
}
