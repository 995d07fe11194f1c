/*
 * Receives Wearable data-item and message events from the paired device and turns each known path
 * into an emission on a shared RxJava subject, so other parts of the app can react to vehicle
 * status, login, climate control, PIN, honk-and-blink, walking-distance and lock results. The
 * no-argument constructor takes every subject and the Gson instance from AppLocator, so this
 * service and the screens that subscribe share the same subject instances. onDataChanged handles
 * data items and decodes JSON or DataMap fields where a path carries a payload. onMessageReceived
 * handles lock responses. Paths not listed in either switch are ignored.
 */
package com.prireto.jaguar.background;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.gson.Gson;
import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.util.VehicleState;

import jlr.sharedlib.model.CurrentVehicle;

public class WearListenerService extends WearableListenerService {
    /**
     * A BehaviorSubject replays the most recent VehicleState to each new subscriber, so a screen
     * opened after a status arrived still receives it. The other subjects are PublishSubjects and
     * only reach subscribers present at the moment of emission.
     */
    private final rx.subjects.BehaviorSubject<VehicleState> vehicleStatus;
    private final rx.subjects.PublishSubject<Boolean> loginInProgress;
    private final rx.subjects.PublishSubject<Void> climateControlStartSuccess;
    private final rx.subjects.PublishSubject<Void> climateControlStartFailure;
    private final rx.subjects.PublishSubject<String> pinResponse;
    private final rx.subjects.PublishSubject<HonkResult> honkAndBlinkResult;
    private final rx.subjects.PublishSubject<Long> walkingDistance;
    /**
     * Carries either null for a successful lock or unlock, or an Exception value for a failure,
     * which is why it is typed Object.
     */
    private final rx.subjects.PublishSubject<Object> lockState;

    private final Gson gson;

    /**
     * The platform uses this constructor when it creates the service. The argument order must
     * match the second constructor, where the PIN subject comes before walking distance and the
     * honk-and-blink subject comes last, after Gson.
     */
    @SuppressWarnings("unused")
    public WearListenerService() {
        this(
                AppLocator.provideVehicleStatus(),
                AppLocator.provideLoginInProgress(),
                AppLocator.provideClimateControlStartSuccess(),
                AppLocator.provideClimateControlStartFailure(),
                AppLocator.providePinResponse(),
                AppLocator.provideWalkingDistance(),
                AppLocator.provideLockState(),
                AppLocator.provideGson(),
                AppLocator.provideHonkAndBlinkResult()
        );
    }

    /**
     * Takes every collaborator explicitly and stores the references as given, so emissions reach
     * the same subject instances the caller holds.
     */
    public WearListenerService(rx.subjects.BehaviorSubject<VehicleState> vehicleStatus,
                        rx.subjects.PublishSubject<Boolean> loginInProgress,
                        rx.subjects.PublishSubject<Void> climateControlStartSuccess,
                        rx.subjects.PublishSubject<Void> climateControlStartFailure,
                        rx.subjects.PublishSubject<String> pin,
                        rx.subjects.PublishSubject<Long> walkingDistance,
                        rx.subjects.PublishSubject<Object> lockState,
                        Gson gson,
                        rx.subjects.PublishSubject<HonkResult> honkAndBlinkResult) {
        this.vehicleStatus = vehicleStatus;
        this.loginInProgress = loginInProgress;
        this.climateControlStartSuccess = climateControlStartSuccess;
        this.climateControlStartFailure = climateControlStartFailure;
        this.pinResponse = pin;
        this.walkingDistance = walkingDistance;
        this.lockState = lockState;

        this.gson = gson;
        this.honkAndBlinkResult = honkAndBlinkResult;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Local final Strings with constant initializers are compile-time constants, which the
        // case labels below require. Each one must match the sender's path exactly, including
        // letter case.
        final String PATH_RESPONSE_VEHICLE_STATUS = "/response_vehicle_status";
        final String PATH_LOGIN_IN_PROGRESS = "/PATH_LOGIN_IN_PROGRESS";
        final String PATH_LOGIN_IN_PROGRESS_FAILED = "/PATH_LOGIN_IN_PROGRESS_FAILED";
        final String PATH_NOT_SIGNED_IN = "/PATH_NOT_SIGNED_IN";
        final String PATH_REMOTE_SERVICES_FAILED_VEHICLE_STOLEN = "/PATH_VEHICLE_STOLEN_VEHICLE";
        final String PATH_RESPONSE_CLIMATE_CONTROL_REMOTE_ENGINE_START_SUCCESS = "/PATH_RESPONSE_CLIMATE_CONTROL_REMOTE_ENGINE_START_SUCCESS";
        final String PATH_RESPONSE_CLIMATE_CONTROL_REMOTE_ENGINE_START_FAILED = "/response_climate_control_remote_engine_failure";
        final String PATH_VERIFY_PIN = "/response_verify_pin";
        final String PATH_HONK_AND_BLINK_SUCCESS = "/PATH_HONK_AND_BLINK_SUCCESS";
        final String PATH_HONK_AND_BLINK_FAILED = "/PATH_HONK_AND_BLINK_FAILED";
        final String PATH_REQUEST_WALKING_DISTANCE_SUCCESS = "/PATH_REQUEST_WALKING_DISTANCE_SUCCESS";
        final String PATH_REQUEST_WALKING_DISTANCE_FAILED = "/PATH_REQUEST_WALKING_DISTANCE_FAILED";

        timber.log.Timber.v("onDataChanged() called with: dataEvents = [%s]", dataEvents);

        // freezeIterable gives frozen copies of the events, so they stay usable independently of
        // the buffer.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {

            // Only changed items are handled; deleted items are skipped.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                DataItem dataItem = event.getDataItem();
                String path = dataItem.getUri().getPath();
                timber.log.Timber.v("onDataChanged(): Path: %s", path);
                switch (path) {
                    case PATH_LOGIN_IN_PROGRESS:
                        loginInProgress.onNext(true);
                        break;
                    case PATH_LOGIN_IN_PROGRESS_FAILED:
                        loginInProgress.onNext(false);
                        break;
                    // Publishes the not-signed-in state and also ends any pending login indicator.
                    // The stolen-vehicle case below uses the same two-boolean constructor with the
                    // flags in the opposite order.
                    case PATH_NOT_SIGNED_IN:
                        vehicleStatus.onNext(new VehicleState(false, true));
                        loginInProgress.onNext(false);
                        break;
                    case PATH_RESPONSE_VEHICLE_STATUS:
                        // The payload is a JSON string stored under "vehicle_info". Gson parses it
                        // into CurrentVehicle before it is wrapped in a VehicleState.
                        String json = DataMapItem.fromDataItem(dataItem).getDataMap().getString("vehicle_info");
                        CurrentVehicle vehicleInfo = gson.fromJson(json, CurrentVehicle.class);
                        vehicleStatus.onNext(new VehicleState(vehicleInfo));
                        break;
                    case PATH_REMOTE_SERVICES_FAILED_VEHICLE_STOLEN:
                        vehicleStatus.onNext(new VehicleState(true, false));
                        break;
                    case PATH_RESPONSE_CLIMATE_CONTROL_REMOTE_ENGINE_START_SUCCESS:
                        // A Void subject can only carry null, so the emission itself is the
                        // signal.
                        climateControlStartSuccess.onNext(null);
                        break;
                    case PATH_RESPONSE_CLIMATE_CONTROL_REMOTE_ENGINE_START_FAILED:
                        climateControlStartFailure.onNext(null);
                        break;
                    case PATH_VERIFY_PIN:
                        String pin = DataMapItem.fromDataItem(dataItem).getDataMap().getString("key_pin");
                        pinResponse.onNext(pin);
                        break;
                    case PATH_HONK_AND_BLINK_SUCCESS:
                        honkAndBlinkResult.onNext(HonkResult.SUCCESS);
                        break;
                    case PATH_HONK_AND_BLINK_FAILED:
                        honkAndBlinkResult.onNext(HonkResult.FAILURE);
                        break;
                    case PATH_REQUEST_WALKING_DISTANCE_SUCCESS:
                        DataMap data = DataMapItem.fromDataItem(dataItem).getDataMap();
                        // The distance arrives as a long in meters under KEY_WALKING_DISTANCE.
                        long walkingMeters = data.getLong("KEY_WALKING_DISTANCE");
                        walkingDistance.onNext(walkingMeters);
                        break;
                    case PATH_REQUEST_WALKING_DISTANCE_FAILED:
                        // Failure is reported as a null value on the same subject, so subscribers
                        // must treat null as failure rather than as a distance.
                        walkingDistance.onNext(null);
                        break;
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        final String PATH_RESPONSE_SUCCESS_VEHICLE_LOCK = "/response_success_vehicle_lock";
        final String PATH_RESPONSE_SUCCESS_VEHICLE_UNLOCK = "/response_success_vehicle_unlock";
        final String PATH_LOCK_STATE_CHANGE_FAILED = "/PATH_LOCK_STATE_CHANGE_FAILED";

        // Lock results arrive as one-off messages rather than as data items.
        switch (messageEvent.getPath()) {
            case PATH_RESPONSE_SUCCESS_VEHICLE_LOCK:
            case PATH_RESPONSE_SUCCESS_VEHICLE_UNLOCK:
                // Lock success and unlock success are not distinguished; both emit null.
                lockState.onNext(null);
                break;
            case PATH_LOCK_STATE_CHANGE_FAILED:
                // Failure is sent with onNext rather than onError, so the subject is not
                // terminated and keeps delivering later lock results.
                lockState.onNext(new Exception("Failed to change lock state."));
                break;
        }

        // The base handler runs after the local dispatch, for every path.
        super.onMessageReceived(messageEvent);
    }
}
