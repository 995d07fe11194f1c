/*
 * Keeps process-wide shared objects in static fields and hands them out through provide and get
 * methods. These are Rx subjects that one part of the watch program pushes values into and screens
 * subscribe to, a configured Gson, a DateFormatter and a single Data Layer client. The subjects,
 * Gson and formatter are built when the class loads. The client exists only once connect has run,
 * so provideApiClient is meaningful only after that.
 */
package com.prireto.jaguar;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prireto.jaguar.background.HonkResult;
import com.prireto.jaguar.feature.DateFormatter;
import com.prireto.jaguar.util.VehicleState;

import java.util.Date;

import jlr.sharedlib.model.CurrentVehicle;
import jlr.sharedlib.model.JaguarVehicleDeserializer;
import jlr.sharedlib.model.VehicleModelInfo;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The watch program's shared instances: the streams its listener service feeds with what the phone
 * sends, and which its screens follow, plus the Gson that reads the phone's vehicle.
 */
public final class AppLocator {
    /**
     * A BehaviorSubject replays its latest VehicleState to each new subscriber, so a screen opened
     * later still gets the last known state; before the first value there is nothing to replay.
     */
    private static final BehaviorSubject<VehicleState> vehicleStatus = BehaviorSubject.create();
    /**
     * The remaining streams are PublishSubjects: a subscriber sees only values emitted after it
     * subscribed, and anything sent earlier is lost to it.
     */
    private static final PublishSubject<Boolean> loginInProgress = PublishSubject.create();
    private static final PublishSubject<Void> climateControlStartSuccess = PublishSubject.create();
    private static final PublishSubject<Void> climateControlStartFailure = PublishSubject.create();
    private static final PublishSubject<String> pinResponse = PublishSubject.create();
    private static final PublishSubject<Long> walkingDistance = PublishSubject.create();
    private static final PublishSubject<Object> lockState = PublishSubject.create();
    private static final PublishSubject<HonkResult> honkAndBlinkResult = PublishSubject.create();
    /**
     * Date fields go through CurrentVehicle's DateTypeAdapter and VehicleModelInfo values through
     * JaguarVehicleDeserializer; every other type uses Gson's default mapping.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new CurrentVehicle.DateTypeAdapter())
            .registerTypeAdapter(VehicleModelInfo.class, new JaguarVehicleDeserializer())
            .create();

    private static final DateFormatter dateFormatter = new DateFormatter();
    /**
     * Null until connect runs, and replaced whenever connect sees a different application context.
     */
    private static GoogleApiClient apiClient;

    private AppLocator() {
    }

    /** Connects the watch program's Data Layer client, once for the application, when its first screen is created. */
    public static void connect(Context context) {
        // Builds a new client only when none exists or the stored one belongs to another
        // application context; later calls from screens of the same process find the same context
        // and return at once.
        if (apiClient == null || apiClient.getContext() != context.getApplicationContext()) {
            // Built on the application context, not the caller's, so the client does not keep an
            // activity alive.
            apiClient = new GoogleApiClient.Builder(context.getApplicationContext()).addApi(Wearable.API).build();
            apiClient.connect();
        }
    }

    /**
     * Returns null before connect has run; the client may also still be connecting, since connect
     * does not wait for the connection.
     */
    public static GoogleApiClient provideApiClient() {
        return apiClient;
    }

    public static DateFormatter getDateFormatter() {
        return dateFormatter;
    }

    public static BehaviorSubject<VehicleState> provideVehicleStatus() {
        return vehicleStatus;
    }

    public static PublishSubject<Boolean> provideLoginInProgress() {
        return loginInProgress;
    }

    public static PublishSubject<Void> provideClimateControlStartSuccess() {
        return climateControlStartSuccess;
    }

    public static PublishSubject<Void> provideClimateControlStartFailure() {
        return climateControlStartFailure;
    }

    public static PublishSubject<String> providePinResponse() {
        return pinResponse;
    }

    public static PublishSubject<Long> provideWalkingDistance() {
        return walkingDistance;
    }

    public static PublishSubject<Object> provideLockState() {
        return lockState;
    }

    public static Gson provideGson() {
        return gson;
    }

    public static PublishSubject<HonkResult> provideHonkAndBlinkResult() {
        return honkAndBlinkResult;
    }
}
