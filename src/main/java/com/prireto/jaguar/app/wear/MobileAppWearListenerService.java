/*
 * Receives requests from a paired wearable through the Wearable data and message APIs, carries
 * them out on the phone and reports each outcome as an event on the default EventBus.
 * onDataChanged routes changed data items by URI path to handlers that read a DataMap and call the
 * vehicle service, mostly as Rx observables whose subscriptions go into one CompositeSubscription.
 * onMessageReceived handles one-shot messages such as opening login, calling the stolen-vehicle
 * helpline or refreshing status. Climate start and stop use a token sent from the watch when there
 * is one and otherwise authenticate first. Walking distance comes from the Google Maps Distance
 * Matrix API, and analytics become screen-view hits.
 */
package com.prireto.jaguar.app.wear;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.GeoApiContext;
import com.google.maps.PendingResult;
import com.google.maps.model.Distance;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.LatLng;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.Contact;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.network.VehicleService;
import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.cyvovel.tf2.app.vehicle.Placeholder;

import de.greenrobot.event.EventBus;
import jlr.sharedlib.wearmessages.AnalyticsMessages;
import jlr.sharedlib.wearmessages.UnlockLockMessages;
import jlr.sharedlib.wearmessages.WalkingDistanceMessages;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

public class MobileAppWearListenerService extends WearableListenerService {

    /**
     * Holds the Rx subscriptions of the vehicle requests that the handlers add.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataChanged(@NonNull DataEventBuffer dataEvents) {

        // Events are frozen into copies because items in the buffer are valid only for the length
        // of this call, while the handlers work asynchronously.
        for (DataEvent event : FreezableUtils.freezeIterable(dataEvents)) {
            String path = event.getDataItem().getUri().getPath();
            // Deletions and other event types are ignored, and only TYPE_CHANGED items trigger a
            // request.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                switch (path) {
                    case "/PATH_REQUEST_HONK_AND_BLINK":
                        honkAndBlink(event);
                        break;

                    case "/PATH_REQUEST_CLIMATE_CONTROL_REMOTE_ENGINE_START":
                        startClimateControl(event);
                        break;

                    case "/PATH_REQUEST_CLIMATE_CONTROL_REMOTE_ENGINE_STOP":
                        stopClimateControl(event);
                        break;
                    case "/PATH_REQUEST_LOCK":
                        lockVehicle(event);
                        break;
                    case "/PATH_REQUEST_UNLOCK":
                        unlockVehicle(event);
                        break;
                    case "/request_verify_pin":
                        verifyPin(event);
                        break;
                    case "/analytics":
                        sendAnalytics(event);
                        break;
                    case "/PATH_REQUEST_WALKING_DISTANCE":
                        calculateWalkingDistance(event);
                        break;
                    // Unknown paths are dropped without a reply.
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Reads the VIN and lock token through the shared message helpers and asks the vehicle service
     * to lock. Success posts LockSucceededEvent, and any error posts LockStateChangeFailedEvent,
     * the same failure event that unlock uses.
     */
    private void lockVehicle(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        final String vin = UnlockLockMessages.getVehicleVin(dataMap);
        final String lockToken = UnlockLockMessages.getLockToken(dataMap);

        VehicleService vehicleService = ((JLRApplication) getApplication()).getVehicleService();
        subscriptions.add(vehicleService.remoteLock(vin, lockToken)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        //vehicle is successfully locked
                        EventBus.getDefault().post(new WearMessages.LockSucceededEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //error locking
                        EventBus.getDefault().post(new WearMessages.LockStateChangeFailedEvent());
                    }
                }));
    }

    /**
     * Same flow as lockVehicle, but it reads the unlock token and posts UnlockSucceededEvent on
     * success.
     */
    private void unlockVehicle(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        final String vin = UnlockLockMessages.getVehicleVin(dataMap);
        final String unlockToken = UnlockLockMessages.getUnlockToken(dataMap);

        VehicleService vehicleService = ((JLRApplication) getApplication()).getVehicleService();
        subscriptions.add(vehicleService.remoteUnlock(vin, unlockToken)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        //vehicle is successfully unlocked
                        EventBus.getDefault().post(new WearMessages.UnlockSucceededEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //error unlocking
                        EventBus.getDefault().post(new WearMessages.LockStateChangeFailedEvent());
                    }
                }));
    }

    /**
     * Only the VIN is read from the item; this request sends no token or PIN.
     */
    private void honkAndBlink(DataEvent event) {
        String vin = DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("vin");

        VehicleService vehicleService = ((JLRApplication) getApplication()).getVehicleService();
        subscriptions.add(vehicleService.honkAndBlink(vin)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        //horn and light effects succeeded.
                        EventBus.getDefault().post(new WearMessages.HonkAndBlinkSucceededEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        //error
                        EventBus.getDefault().post(new WearMessages.HonkAndBlinkFailedEvent());
                    }
                }));
    }

    private void verifyPin(DataEvent event) {
        final DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        String vin = dataMap.getString("vin");
        String pin = dataMap.getString("pin");
        // valueOf needs the exact constant name. A missing or unknown name throws here, before any
        // request is made.
        ServiceType serviceType = ServiceType.valueOf(dataMap.getString("KEY_SERVICE_TYPE"));

        VehicleService vehicleService = ((JLRApplication) getApplication()).getVehicleService();
        vehicleService.authenticate(vin, pin, serviceType)
                .subscribe(new Action1<String>() {

                    @Override
                    public void call(String token) {
                        // A successful authentication posts the returned token wrapped in a
                        // LabelMessage.
                        EventBus.getDefault().post(new WearMessages.LabelMessage(token));

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        EventBus.getDefault().post(new WearMessages.PinVerificationFailedEvent());

                    }
                });
    }

    private void startClimateControl(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        final String vin = dataMap.getString("vin");
        final String pin = dataMap.getString("pin");
        final String engineOnToken = dataMap.getString("KEY_ENGINE_ON_TOKEN");
        // The temperature is passed to the start call and, if the start succeeds, saved on the
        // phone.
        final float temperature = dataMap.getFloat("KEY_CLIMATE_TEMPERATURE");
        final ServiceType serviceType = ServiceType.ENGINE_ON;
        final VehicleService vehicleService = ((JLRApplication) getApplication()).getVehicleService();

        // without a token from the watch, authenticate first to obtain one
        Observable<String> tokenRequest;
        if (engineOnToken == null) {
            tokenRequest = vehicleService.authenticate(vin, pin, serviceType);
        } else {
            // Observable.just lets both branches feed the same flatMap chain. A token supplied by
            // the watch skips the authentication round trip.
            tokenRequest = Observable.just(engineOnToken);
        }

        subscriptions.add(tokenRequest
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String result) {
                        return vehicleService.startClimateControl(vin, result, pin, temperature);
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void result) {
                        // The temperature is stored only after the vehicle accepts the start, so a
                        // failed start leaves the saved value unchanged.
                        saveTemperature(temperature);
                        EventBus.getDefault().post(new WearMessages.ClimateStartSucceededEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        EventBus.getDefault().post(new WearMessages.ClimateStartFailedEvent());

                    }
                }));
    }

    /**
     * Converts the value to an index with CountryUtils.getTemperatureIndex, stores index and value
     * together in a freshly initialised Preferences, then posts a Placeholder event.
     */
    private void saveTemperature(float temperature) {
        final Preferences preferences = new Preferences();
        preferences.manualInit(getBaseContext());
        int temperatureIndex = CountryUtils.getTemperatureIndex(temperature);
        preferences.setSelectedTemperatureValueAndIndex(temperatureIndex, temperature);

        EventBus.getDefault().post(new Placeholder());
    }

    /**
     * Follows the start flow with the engine-off token and service type. No PIN-based temperature
     * or preference update is involved.
     */
    private void stopClimateControl(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        final String vin = dataMap.getString("vin");
        final String pin = dataMap.getString("pin");
        final String engineOffToken = dataMap.getString("KEY_ENGINE_OFF_TOKEN");
        final ServiceType serviceType = ServiceType.ENGINE_OFF;
        final VehicleService vehicleService = ((JLRApplication) getApplication()).getVehicleService();

        Observable<String> tokenRequest;
        if (engineOffToken == null) {
            tokenRequest = vehicleService.authenticate(vin, pin, serviceType);
        } else {
            tokenRequest = Observable.just(engineOffToken);
        }

        subscriptions.add(tokenRequest
                .flatMap(new Func1<String, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(String result) {
                        return vehicleService.stopClimateControl(vin, result);
                    }
                })
                .subscribe(new Action1<Void>() {
                              @Override
                              public void call(Void result) {
                                  EventBus.getDefault().post(new WearMessages.ClimateStartSucceededEvent());

                              }
                          }, new Action1<Throwable>() {
                              @Override
                              public void call(Throwable throwable) {
                                  EventBus.getDefault().post(new WearMessages.ClimateStartFailedEvent());

                              }
                          }
                ));
    }

    /**
     * Sends one screen-view hit whose custom dimensions 1, 2 and 3 carry watch info, vehicle type
     * and brand, in that order.
     */
    private void sendAnalytics(DataEvent dataEvent){
        DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
        String watchInfo = AnalyticsMessages.getWatchInfo(dataMap);
        String vehicleType = AnalyticsMessages.getVehicleType(dataMap);
        String vehicleBrand = AnalyticsMessages.getVehicleBrand(dataMap);
        String screenName = AnalyticsMessages.getScreenName(dataMap);


        Tracker tracker = ((JLRApplication) getApplication()).getTracker();

        Timber.d("Sending up analytic event " + screenName + " watch info: '" + watchInfo + "' vehicle type: '" + vehicleType + "' brand: '" + vehicleBrand + "'");

        // The screen name is set on the shared tracker itself, so it also applies to any later hit
        // sent through that tracker.
        tracker.setScreenName(screenName);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, watchInfo)
                .setCustomDimension(2, vehicleType)
                .setCustomDimension(3, vehicleBrand);
        tracker.send(builder.build());
    }

    private void calculateWalkingDistance(DataEvent dataEvent) {
        DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
        double startLat = WalkingDistanceMessages.getStartLatitude(dataMap);
        double startLng = WalkingDistanceMessages.getStartLongitude(dataMap);
        double endLat = WalkingDistanceMessages.getEndLatitude(dataMap);
        double endLng = WalkingDistanceMessages.getEndLongitude(dataMap);

        // A new GeoApiContext is built for each request from the maps URL and key resources,
        // routed through MapsServerHandler. The call is asynchronous and answers through the
        // callback below.
        DistanceMatrixApi.newRequest(new GeoApiContext(new MapsServerHandler(getString(R.string.server_maps_url))).setApiKey(getString(R.string.server_maps_key)))
                .origins(new LatLng(startLat, startLng))
                .destinations(new LatLng(endLat, endLng))
                .setCallback(new PendingResult.Callback<DistanceMatrix>() {
                    @Override
                    public void onResult(DistanceMatrix result) {
                        // Only the first row's first element is read, matching the single origin
                        // and destination. An element without a distance gets EmptyMessage instead
                        // of a number.
                        if (result.rows.length > 0 && result.rows[0].elements.length > 0
                                && result.rows[0].elements[0].distance != null) {
                            Distance distance = result.rows[0].elements[0].distance;
                            // The distance is sent in meters inside a TimestampMessage.
                            EventBus.getDefault().post(new WearMessages.TimestampMessage(distance.inMeters));
                        } else {
                            EventBus.getDefault().post(new WearMessages.EmptyMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Timber.e(e, "Unable to calculate walking distance!");
                        // Failures also post EmptyMessage, so every callback outcome produces a
                        // reply.
                        EventBus.getDefault().post(new WearMessages.EmptyMessage());
                    }
                });
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        // Messages are dispatched by path, and only the vehicle-status-to-vehicle path reads the
        // payload.
        switch (messageEvent.getPath()) {

            case "/PATH_REQUEST_LOGIN":
                Intent intent = new Intent(this, LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case "/call_stolen_vehicle_helpline":
                // The contact lookup answers through a callback. If no stolen-centre contact is
                // found, nothing is dialled.
                Contact.get(this, Contact.ContactType.STOLEN_CENTRE, new DataCache.ItemCallback<Contact>() {
                    @Override
                    public void onResult(Contact item) {
                        if (item != null) {
                            Intent intent = new Intent(Intent.ACTION_CALL, item.getPhoneNumber());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
                break;

            case "/request_vehicle_status":
                EventBus.getDefault().post(new WearMessages.VehicleRefreshRequestedEvent());
                break;
            case "/request_vehicle_status_to_vehicle":
                // The payload is the VIN as raw bytes, decoded with the platform default charset.
                String vin = new String(messageEvent.getData());
                //health status only
                requestHealthStatus(vin);
                // The refresh event is posted right away, without waiting for the health request
                // started above.
                EventBus.getDefault().post(new WearMessages.VehicleRefreshRequestedEvent());
                break;
            default:
                break;
        }
    }



    /**
     * Requests a health status refresh; the result is not observed, and errors are logged.
     */
    private void requestHealthStatus(@NonNull final String vin) {

        final VehicleService vehicleService = ((JLRApplication) getApplication()).getVehicleService();
        // Authenticates with the fixed PIN literal for the health-status service type. flatMap
        // sends the health request only once the token arrives, and an error at either step
        // reaches the logging handler.
        subscriptions.add(vehicleService.authenticate(vin, "0001", ServiceType.VEHICLE_HEALTH_STATUS)
                        .flatMap(new Func1<String, Observable<Void>>() {
                            @Override
                            public Observable<Void> call(String healthToken) {
                                return vehicleService.healthStatus(vin, healthToken);
                            }
                        })
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Timber.e(throwable, "Unable to request health status");
                            }
                        })
        );
    }
}
