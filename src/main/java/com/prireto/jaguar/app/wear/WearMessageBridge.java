/*
 * Bridges phone-side event-bus events to Wear devices through the Google Play services Wearable
 * API. connect registers the onEvent handlers and opens a GoogleApiClient; disconnect undoes both
 * and cancels pending fetches, and every send goes through that shared client. Most events become
 * a data item at a fixed path stamped with the current time, while lock results go as messages to
 * each connected node. Vehicle events call sendCurrentVehicle, which sends a stolen or
 * not-signed-in path, or fetches attributes and status, combines them through the mapper classes
 * into a CurrentVehicle and sends it as Gson JSON.
 */
package com.prireto.jaguar.app.wear;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.support.annotation.NonNull;

import rx.functions.Func1;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.inject.Injector;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.VehicleModelMapper;
import com.prireto.jaguar.app.models.LoginEvent;
import com.prireto.jaguar.app.models.LogoutEvent;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehiclePosition;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.network.VehicleService;
import com.prireto.jaguar.network.model.VehicleAttributes;
import com.prireto.jaguar.network.model.VehicleStatus;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehicleInfoEvent;
import com.cyvovel.tf2.app.vehicle.VehiclePair;
import com.cyvovel.tf2.events.VehicleStatusEvent;

import java.util.List;

import jlr.sharedlib.model.CurrentVehicle;

import roboguice.RoboGuice;

/**
 * Listens to events that are sent from the phone's event bus,
 * and forwards them on to the related Wear nodes that can handle them
 */
public class WearMessageBridge {

    /**
     * Bus whose onEvent handlers drive every send; registered in connect and unregistered in
     * disconnect.
     */
    private final EventBus eventBus;
    /**
     * Serialises the assembled CurrentVehicle into the JSON sent to the watch.
     */
    private final Gson gson;
    /**
     * Holds in-flight vehicle fetches so disconnect can unsubscribe them; clear leaves it usable
     * for a later connect.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    /**
     * Needed for the API client, the injector, resources and the application's vehicle service;
     * set to null on disconnect.
     */
    private Context context;
    /**
     * Created anew in each connect and shared by every send.
     */
    private GoogleApiClient apiClient;

    public WearMessageBridge(@NonNull Context context, @NonNull EventBus eventBus, @NonNull Gson gson) {
        this.context = context;
        this.eventBus = eventBus;
        this.gson = gson;
    }

    /**
     * Registering makes greenrobot EventBus deliver events to the methods named onEvent, matched
     * by parameter type. connect() on the client starts the connection and returns without waiting
     * for it.
     */
    public void connect() {
        eventBus.register(this);
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .build();
        apiClient.connect();
    }

    /**
     * Unregisters from the bus before clearing the context, so no vehicle event is handled after
     * this. Assumes connect ran first, since apiClient is dereferenced.
     */
    public void disconnect() {
        eventBus.unregister(this);
        context = null;
        subscriptions.clear();
        // Only a connected client is disconnected; the reference is dropped either way.
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        apiClient = null;
    }

    /**
     * Sends the same path sendNotSignedIn uses, so logging out and having no selected vehicle look
     * alike to the watch.
     */
    public void onEvent(LogoutEvent event) {
        sendDataPath("/PATH_NOT_SIGNED_IN");
    }

    /**
     * isStarted picks between the in-progress and failed paths; there is no separate path for a
     * finished login here.
     */
    public void onEvent(LoginEvent event) {
        if (event.isStarted()) {
            sendDataPath("/PATH_LOGIN_IN_PROGRESS");
        } else {
            sendDataPath("/PATH_LOGIN_IN_PROGRESS_FAILED");
        }
    }

    /**
     * Shared by the login, logout, climate and walking-distance-failure events; write results
     * arrive asynchronously and failures are only logged.
     */
    private void sendDataPath(@NonNull String path) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        // A fresh timestamp makes each put differ from the item already at this path, so repeating
        // the same status still counts as a data change for the watch.
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            timber.log.Timber.e("MobileAppWearListenerService",
                                    "Sent onResult: " + dataItemResult.getStatus());
                        }
                    }
                });
    }

    /**
     * These vehicle events all trigger the same full refresh through sendCurrentVehicle; the event
     * contents are not read.
     */
    public void onEvent(WearMessages.VehicleDataUpdatedEvent message) {
        sendCurrentVehicle();
    }

    public void onEvent(WearMessages.VehicleRefreshRequestedEvent message) {
        sendCurrentVehicle();
    }
    public void onEvent(VehicleStatusEvent event) {
        sendCurrentVehicle();
    }

    public void onEvent(WearMessages.VehicleStateChangedEvent message) {
        sendCurrentVehicle();
    }

    public void onEvent(VehicleInfoEvent message) {
        sendCurrentVehicle();
    }

    public void onEvent(WearMessages.VehicleSyncEvent message) {
        sendCurrentVehicle();
    }


    /**
     * Climate success and failure use differently styled paths; the watch must listen on both
     * exactly as written.
     */
    public void onEvent(WearMessages.ClimateStartSucceededEvent message) {
        sendDataPath("/PATH_RESPONSE_CLIMATE_CONTROL_REMOTE_ENGINE_START_SUCCESS");

    }

    public void onEvent(WearMessages.ClimateStartFailedEvent message) {
        sendDataPath("/response_climate_control_remote_engine_failure");
    }

    /**
     * A label message is relayed as the PIN response, with the label stored under key_pin.
     */
    public void onEvent(WearMessages.LabelMessage message) {
        sendPinVerification(message.label);
    }

    /**
     * Lock and unlock results use the message API rather than data items, so they reach only nodes
     * connected when sent.
     */
    public void onEvent(WearMessages.LockSucceededEvent message) {
        sendMessageToNodes("/response_success_vehicle_lock");
    }

    public void onEvent(WearMessages.UnlockSucceededEvent message) {
        sendMessageToNodes("/response_success_vehicle_unlock");
    }
    public void onEvent(WearMessages.LockStateChangeFailedEvent message) {
        sendMessageToNodes("/PATH_LOCK_STATE_CHANGE_FAILED");
    }
    public void onEvent(VehiclePair message) {
        sendCurrentVehicle();
    }

    /**
     * Looks up connected nodes asynchronously, then sends the path with no payload to each one;
     * with no nodes nothing is sent, and each failed send is logged on its own.
     */
    private void sendMessageToNodes(final String path) {
        Wearable.NodeApi.getConnectedNodes(apiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        final List<Node> nodes = result.getNodes();
                        for (Node node : nodes) {
                            Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, null)
                                    .setResultCallback(
                                            new ResultCallback() {
                                                @Override
                                                public void onResult(Result sendMessageResult) {
                                                    if (!sendMessageResult.getStatus().isSuccess()) {
                                                        timber.log.Timber.e("MobileAppWearListenerService",
                                                                "Sent onResult: " + sendMessageResult.getStatus());

                                                    }
                                                }
                                            }
                                    );
                        }
                    }
                });
    }

    /**
     * Uses the same path as a relayed label but with a null key_pin, which is how failure is told
     * apart.
     */
    public void onEvent(WearMessages.PinVerificationFailedEvent message) {
        sendPinVerification(null);
    }


    /**
     * Honk results are data items like the other status paths.
     */
    public void onEvent(WearMessages.HonkAndBlinkSucceededEvent message) {
        sendHonkStatus("/PATH_HONK_AND_BLINK_SUCCESS");
    }

    public void onEvent(WearMessages.HonkAndBlinkFailedEvent message) {
        sendHonkStatus("/PATH_HONK_AND_BLINK_FAILED");
    }

    /**
     * The message's millis value is forwarded as the walking-distance value.
     */
    public void onEvent(WearMessages.TimestampMessage message) {
        sendWalkingDistance(message.millis);
    }

    /**
     * An empty message means the walking-distance request failed.
     */
    public void onEvent(WearMessages.EmptyMessage message) {
        sendDataPath("/PATH_REQUEST_WALKING_DISTANCE_FAILED");
    }

    /**
     * Same pattern as sendDataPath, with a caller-chosen path.
     */
    private void sendHonkStatus(String path) {
        final PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            timber.log.Timber.e("MobileAppWearListenerService",
                                    "Sent onResult: " + dataItemResult.getStatus());
                        }
                    }
                });
    }

    /**
     * The success item carries two longs: the send time under timestamp and the given value under
     * KEY_WALKING_DISTANCE.
     */
    private void sendWalkingDistance(long timestamp) {
        final PutDataMapRequest request = PutDataMapRequest.create("/PATH_REQUEST_WALKING_DISTANCE_SUCCESS");
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        request.getDataMap().putLong("KEY_WALKING_DISTANCE", timestamp);
        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            timber.log.Timber.e("MobileAppWearListenerService",
                                    "Sent onResult: " + dataItemResult.getStatus());
                        }
                    }
                });
    }

    /**
     * key_pin may be null, as PinVerificationFailedEvent passes; each call replaces the item at
     * this one path.
     */
    private void sendPinVerification(String pin) {
        final PutDataMapRequest request = PutDataMapRequest.create("/response_verify_pin");
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        request.getDataMap().putString("key_pin", pin);
        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            timber.log.Timber.e("MobileAppWearListenerService",
                                    "Sent onResult: " + dataItemResult.getStatus());
                        }
                    }
                });
    }

    /**
     * Chooses one of three replies: no selected vehicle sends not-signed-in, an active theft alert
     * sends only the stolen path and skips the fetch, otherwise the vehicle is fetched and sent.
     */
    private void sendCurrentVehicle() {
        // Preferences come from the RoboGuice injector for the current context, so this needs
        // context still set.
        final Injector injector = RoboGuice.getInjector(context);
        final IPreferences preferences = injector.getInstance(IPreferences.class);
        // The cache is built from preferences and used later only to look up the vehicle's
        // position.
        final VehicleDataCache cache = VehicleDataCache.initialize(preferences);
        final Vehicle vehicle = preferences.getSelectedVehicle();

        if (vehicle != null) {
            final boolean isActiveTheftAlert = preferences.isTheftAlertActive();

            if (isActiveTheftAlert) {
                sendVehicleStolen();
            } else {
                fetchAndSendVehicle(preferences, cache, vehicle);
            }
        } else {
            sendNotSignedIn();
        }
    }

    /**
     * Sent instead of any vehicle data while the theft alert is active.
     */
    private void sendVehicleStolen() {
        final PutDataMapRequest request = PutDataMapRequest.create("/PATH_VEHICLE_STOLEN_VEHICLE");
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            timber.log.Timber.e("MobileAppWearListenerService",
                                    "Sent onResult: " + dataItemResult.getStatus());
                        }
                    }
                });
    }

    private void sendNotSignedIn() {
        final PutDataMapRequest request = PutDataMapRequest.create("/PATH_NOT_SIGNED_IN");
        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest())
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        if (!dataItemResult.getStatus().isSuccess()) {
                            timber.log.Timber.e("MobileAppWearListenerService",
                                    "Sent onResult: " + dataItemResult.getStatus());
                        }
                    }
                });
    }

    /**
     * Fetches attributes for the selected VIN, then status for the same VIN, builds a
     * CurrentVehicle from both, turns it into JSON and puts it at the vehicle-status path. The
     * subscription is kept in subscriptions so disconnect can cancel it; a failure in either
     * request ends in the error handler.
     */
    private void fetchAndSendVehicle(final IPreferences preferences,
                                     final VehicleDataCache cache,
                                     final Vehicle vehicle) {
        // The vehicle service comes from the application object, which must be a JLRApplication.
        final VehicleService service = ((JLRApplication) context.getApplicationContext()).getVehicleService();
        subscriptions.add(service.vehicleAttributes(vehicle.vin)
                .flatMap(new Func1<VehicleAttributes, rx.Observable<CurrentVehicle>>() {
                    @Override
                    public rx.Observable<CurrentVehicle> call(final VehicleAttributes attr) {

                        // Status is requested only after attributes arrive, so each status
                        // emission is combined with that one attributes value.
                        return service.vehicleStatus(vehicle.vin)
                                .map(new Func1<VehicleStatus, CurrentVehicle>() {
                                    @Override
                                    public CurrentVehicle call(final VehicleStatus status) {
                                        try {
                                            // Without a cached position a default VehiclePosition
                                            // is used; the log message calls this 0,0.
                                            VehiclePosition position = cache.getVehiclePosition(context);
                                            if (position == null) {
                                                timber.log.Timber.e("Position not found! Set 0,0");
                                                position = new VehiclePosition();
                                            }

                                            // Electric is decided from the fuel type, ignoring
                                            // case, and steers range, oil and coolant handling in
                                            // the mappers.
                                            boolean isElectric = "Electric".equalsIgnoreCase(attr.fuelType());

                                            // Each mapper builds one part of the watch model; any
                                            // exception from them is caught below.
                                            return new CurrentVehicle(VehicleModelMapper.toJaguarVehicle(attr),
                                                    VehicleStateMapper.buildVehicleState(vehicle.vin, attr, status, position, context.getResources(), isElectric),
                                                    VehicleSecurityMapper.buildSecurityState(attr, status),
                                                    VehicleOpenStateMapper.buildOpenState(attr, status),
                                                    ClimateControlMapper.buildClimateState(preferences, status),
                                                    AlertStateMapper.toAlertStates(status.getVehicleAlertStatus(), isElectric),
                                                    VehicleCapabilitiesMapper.buildCapabilities(attr, preferences, context),
                                                    isElectric
                                            );
                                        } catch (Exception e) {
                                            // Mapping failures are logged and become a null
                                            // CurrentVehicle passed on down the chain rather than
                                            // an error, so the error handler does not see them.
                                            timber.log.Timber.e("Unable to create CurrentVehicle! " + e);
                                            return null;
                                        }
                                    }
                                });
                    }
                })

                .flatMap(new Func1<CurrentVehicle, rx.Observable<String>>() {
                       @Override
                       public rx.Observable<String> call(final CurrentVehicle currentVehicle) {
                           // Wrapping one string in just makes this flatMap behave as a plain map.
                           return rx.Observable.just(gson.toJson(currentVehicle, CurrentVehicle.class));
                       }
                   }
                )
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String json) {
                        sendVehicleInfo(json);
                    }

                    void sendVehicleInfo(@NonNull String json) {
                        // The full JSON goes under vehicle_info, with a timestamp so an unchanged
                        // vehicle still replaces the previous item.
                        final PutDataMapRequest request = PutDataMapRequest.create("/response_vehicle_status");
                        request.getDataMap().putLong("timestamp", System.currentTimeMillis());
                        request.getDataMap().putString("vehicle_info", json);
                        Wearable.DataApi.putDataItem(apiClient, request.asPutDataRequest())
                                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                                    @Override
                                    public void onResult(DataApi.DataItemResult dataItemResult) {
                                        if (!dataItemResult.getStatus().isSuccess()) {
                                            timber.log.Timber.e("MobileAppWearListenerService",
                                                    "Sent onResult: " + dataItemResult.getStatus());
                                        }
                                    }
                                });
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from either request are only logged; nothing is sent to the watch
                        // in that case.
                        timber.log.Timber.e("Unable to fetch vehicle! " + throwable);
                    }
                }));
    }
}
