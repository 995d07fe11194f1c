/*
 * Adds two more bound services to the API presenter: a refresher that checks vehicle status and
 * schedules token refreshes, and a poller that takes this presenter as an operation listener. Both
 * are bound on start and unbound on stop, alongside the API binding of the base class. Submitted
 * operations are routed by type to the refresher or the API service, only while the user is logged
 * in and the needed service is connected. The refresher gets the API service as its strategy once
 * both connections exist, whichever connects last.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseException;
import com.storage.db.DatabaseHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.inject.Inject;
import com.prireto.jaguar.api.contracts.OperationListener;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceStatus;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.WeatherLocation;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.Refresher;
import com.prireto.jaguar.app.services.operations.OperationController;
import com.prireto.jaguar.app.services.operations.OperationListenerRegistry;
import com.cyvovel.service.ServicePoller;
import com.cyvovel.service.VehicleDataCache;

import timber.log.Timber;

import java.util.Iterator;

import roboguice.activity.event.OnStartEvent;
import roboguice.activity.event.OnStopEvent;
import roboguice.event.Observes;

public abstract class ServicePresenter<T> extends ApiPresenter<T> implements OperationListener {

    /**
     * Null until the refresher binding connects; guarded by isRefresherBound.
     */
    OperationController refresher;

    @Inject IPreferences preferences;

    /**
     * Null until the poller binding connects.
     */
    OperationListenerRegistry poller;

    /**
     * Separate from the base class flag; keeps the disconnect handlers from rebinding after
     * onStop.
     */
    boolean servicesStopped;

    /**
     * Starts as null and nothing in this class assigns it; getState returns it.
     */
    protected String vin = null;

    private ServiceConnection refresherConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Refresher.LocalBinder binder = (Refresher.LocalBinder) service;
            refresher = binder.getService();
            // If the API is not connected yet, onApiConnected sets the strategy later; either
            // order ends with the refresher using apiService.
            if (isApiBound()) {
                refresher.setStrategy(apiService);
            }
            onRefresherConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            refresher = null;
            if (!servicesStopped) {
                bindRefresher();
            }
        }
    };

    private ServiceConnection pollerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ServicePoller.ServicePollerBinder binder = (ServicePoller.ServicePollerBinder) iBinder;
            poller = binder.getService();
            // Registers this presenter as the poller's operation listener; onStop removes it.
            poller.addListener(ServicePresenter.this);
            onPollerConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            poller = null;
            if (!servicesStopped) {
                bindPoller();
            }
        }
    };

    protected void onRefresherConnected() {
    }

    protected void onPollerConnected() {
    }

    public void bindRefresher
      () {
        Context context = getActivity();
        final Intent intent = new Intent(context, Refresher.class);
        context.bindService(intent, refresherConnection, Context.BIND_AUTO_CREATE);
    }

    public void bindPoller() {
        Context context = getActivity();
        final Intent intent = new Intent(context, ServicePoller.class);
        context.bindService(intent, pollerConnection, Context.BIND_AUTO_CREATE);
    }

    protected boolean isRefresherBound() {
        return refresher != null;
    }

    @Override
    public void onStart(@Observes OnStartEvent e) {
        // The base class binds the API first; the refresher and poller bindings follow, and their
        // connections may arrive in any order.
        super.onStart(e);
        servicesStopped = false;
        bindRefresher();
        bindPoller();
    }

    @Override
    public void onStop(@Observes OnStopEvent e) {
        // The base class releases the API binding and its listener before the other two bindings
        // are released.
        super.onStop(e);
        servicesStopped = true;
        Context context = getActivity();
        context.unbindService(refresherConnection);
        context.unbindService(pollerConnection);
        // unbindService does not call onServiceDisconnected, so poller still holds the service
        // here and the listener can be removed.
        if (poller != null) {
            poller.removeListener(this);
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        // Nothing is routed while logged out; each branch also needs its service bound and is
        // otherwise skipped without a retry.
        if (preferences.isLoggedIn()) {
            if ((operation.getType() == Operation.Type.REMOTE_VEHICLE_STATUS) && isRefresherBound()) {
                refresher.checkVehicleStatus(operation);
            }
            if ((operation.getType() == Operation.Type.REFRESH_TOKEN) && isRefresherBound()) {
                refresher.scheduleTokenRefresh(operation);
            }
            if (operation.is(Operation.Type.UPDATE_USER_DATA) && isApiBound()) {
                apiService.findUserByLoginName();
            }
            if (operation.is(Operation.Type.SET_VEHICLE_ATTRIBUTES) && isApiBound()) {
                Vehicle vehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
                apiService.getVehicleAttributes(vehicle);
            }
            // This checks the API binding because it calls apiService, which is null if the
            // API has not connected yet.
            if (operation.is(Operation.Type.SET_NOTIFICATION_TARGETS) && isApiBound()) {
                // The flag is cleared before the request, so targets are registered at most once
                // each time the flag is set.
                if (preferences.getVHSUpdateRequiredOnLogin()) {
                    preferences.setVHSUpdateRequiredOnLogin(false);
                    apiService.registerNotificationTargets((Vehicle) operation.getParameter(Operation.Parameter.VEHICLE), (VehicleAttributes) operation.getParameter(Operation.Parameter.VEHICLE_ATTRIBUTES));
                }
            }
            if (operation.is(Operation.Type.SET_JOURNEY_LOG_EXPORT) && isApiBound()) {
                Vehicle vehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
                apiService.getJourneyLogExport(vehicle);
            }
            if (operation.is(Operation.Type.SET_SECURITY_ALERTS) && isApiBound()) {
                apiService.getSecurityAlerts();
            }
            if (operation.is(Operation.Type.GET_WEATHER_LOCATION_KEY) && isApiBound()) {
                Vehicle vehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
                try {
                    // Takes the first stored weather location whatever the vehicle; a database
                    // error is only logged. None is stored while another answer replaces it, and
                    // that answer asks for the weather when it finishes.
                    WeatherLocation location = DatabaseHelper.create(getActivity(), WeatherLocation.class).first();
                    if (location != null) {
                        apiService.getWeatherStatus(location.Key);
                    }
                } catch (DatabaseException ex) {
                    Timber.d("Unable to load WeatherLocation for vehicle:" + vehicle);
                }
            }
        }
    }

    @Override
    public void complete(Operation operation) {
        // Completion and retry both just ask the refresher for a new refresh when it is bound.
        if (isRefresherBound()) {
            refresher.requestRefresh();
        }
    }

    @Override
    public void retry(Operation operation) {
        if (isRefresherBound()) {
            refresher.requestRefresh();
        }
    }

    @Override
    protected void onApiConnected() {
        // Covers the case where the refresher connected before the API service.
        if (isRefresherBound()) {
            refresher.setStrategy(apiService);
        }
    }

    @Override
    public void onOperationStarted(Operation.Type type) {
        // Starting a health status operation triggers a fetch of the selected vehicle's status.
        if (type == Operation.Type.VEHICLE_HEALTH_STATUS && isApiBound()) {
            apiService.getSelectedVehicleStatus();
        }
    }

    @Override
    public void onOperationFailed(Operation.Type type, String message) {
    }

    public boolean hasActiveService(Operation.Type type) {
        // Scans the stored service statuses and stops at the first whose type matches the enum
        // name ignoring case, for example charge_profile matches CHARGE_PROFILE; an empty table
        // gives false.
        Iterator<ServiceStatus> statuses = DatabaseHelper.create(getActivity(), ServiceStatus.class).findAll().iterator();
        boolean exists = false;
        while (statuses.hasNext()) {
            ServiceStatus status = statuses.next();
            if (status.getServiceType().equalsIgnoreCase(type.name())) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public VehicleDataCache getCyvoVelService() {
        // Calls initialize on every use; no reference is kept in this class.
        return VehicleDataCache.initialize(preferences);
    }
    
    @Override
    public String getState() {
        return vin;
    }
}
