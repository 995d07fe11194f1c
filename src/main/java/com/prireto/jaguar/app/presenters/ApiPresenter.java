/*
 * Base for presenters that use the API service: it binds the service while the activity is
 * started, registers itself as an operation listener and follows network state while resumed.
 * onStart clears the stopped flag and binds; the connection callback then stores the service,
 * registers the listener only if the activity has not stopped meanwhile, and calls the
 * onApiConnected hook. onStop sets the flag and releases the binding. The operation callbacks and
 * onApiConnected are empty here and the network callbacks only log, so subclasses supply the
 * behavior.
 */
package com.prireto.jaguar.app.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prireto.jaguar.api.ApiErrorType;
import com.prireto.jaguar.api.contracts.OperationCallback;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.services.ApiService;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DeviceInfo;
import com.cyvovel.tf2.app.session.ConnectionMonitor;
import com.cyvovel.tf2.app.vehicle.FlagState;
import com.cyvovel.tf2.errors.ServiceError;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

public abstract class ApiPresenter<T> extends ActivityPresenter<T> implements OperationCallback,
        ConnectionMonitor.ConnectionListener {

    private static final String TAG = ApiPresenter.class.getCanonicalName();

    /** Service controller. */
    com.prireto.jaguar.app.services.operations.OperationService apiService;

    /**
     * Taken once when the presenter is built; getLastSyncTime returns it unchanged.
     */
    private long startTime = CountryUtils.getCurrentTime();

    /**
     * True between onStop and the next onStart; the connection callbacks read it so that a connect
     * or disconnect arriving after stopping neither registers the listener nor rebinds.
     */
    boolean stopped;

    private ServiceConnection apiConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds for the binder of ApiService, the only service that bindApi targets.
            ApiService.LocalBinder binder = (ApiService.LocalBinder) service;
            apiService = binder.getService();
            if (!stopped) {
                apiService.registerListener(ApiPresenter.this);
            }
            onApiConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            apiService = null;
            if (!stopped) {
                // While started, a lost connection leads straight to a new bind request.
                bindApi();
            }
        }
    };

    public void bindApi() {
        Context context = getActivity();
        final Intent intent = new Intent(context, ApiService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the result arrives later
        // through apiConnection.
        context.bindService(intent, apiConnection, Context.BIND_AUTO_CREATE);
    }

    protected boolean isApiBound() {
        return apiService != null;
    }

    void onApiConnected() {
    }

    /**
     * Network event listener handle here
     */
    private ConnectionMonitor eventListener;

    @Override
    public void submitWithCallback(Operation operation, ApiErrorType apiErrorType) {
        // Don't implemented
    }

    @Override
    public void submit(Operation operation) {
        // Don't implemented
    }

    @Override
    public void submitWithError(Operation operation, ServiceError serviceError) {
        // Don't implemented
    }

    @Override
    public void cancel2(Operation operation) {
        // Don't implemented
    }

    @Override
    public void onNetworkLost() {
        // Handle in subclass
        Timber.i("Lose Network connection");
    }

    @Override
    public void onNetworkRestored() {
        // Handle in subclass
        Timber.i("Network Connection is established");
    }

    public void onStart(@Observes OnStartEvent e) {
        stopped = false;
        bindApi();
    }

    public void onResume(@Observes OnResumeEvent onResumeEvent) {

        if (eventListener == null) {
            // Created once and reused, so the same subscriber is registered on each resume and
            // unregistered on each pause.
            eventListener = new ConnectionMonitor(this);
        }

        FlagState check = new FlagState(DeviceInfo.isNetworkConnected());
        // Feeds the current connectivity into the monitor before registering, so listeners learn
        // the present state without waiting for a change event.
        eventListener.onEvent(check);

        EventBus.getDefault().register(eventListener);
    }

    public void onPause(@Observes OnPauseEvent onPauseEvent) {

        // Must pair with the registration in onResume, because greenrobot EventBus refuses to
        // register the same subscriber twice.
        EventBus.getDefault().unregister(eventListener);
    }

    public void onStop(@Observes OnStopEvent e) {
        stopped = true;
        // The listener is removed only when the service is connected, because apiService is null
        // otherwise; the binding that onStart made is always released.
        if (isApiBound()) {
            apiService.unregisterListener(this);
        }
        getActivity().unbindService(apiConnection);
    }

    @Override
    public long getLastSyncTime() {
        // Default implementation
        return startTime;
    }
}
