/*
 * Starts the program's shared services once in onCreate and hands them out through static and
 * instance getters. onCreate sets the singleton first, then logging and Dexter permissions,
 * registers the vehicle update listener and the service store on the default EventBus, builds the
 * vehicle service for the version monitor, and connects the watch bridge last. The vehicle service
 * uses one base address for every server role and is given the current user's tokens each time it
 * is handed out.
 */
package com.prireto.jaguar.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaguar.incontrolremote.ch.R;
import com.karumi.dexter.Dexter;
import com.prireto.jaguar.api.VersionCompatibilityMonitor;
import com.prireto.jaguar.app.models.VehicleUpdatingState;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.services.VehicleUpdateListener;
import com.prireto.jaguar.app.wear.WearMessageBridge;
import com.prireto.jaguar.network.VehicleService;
import com.prireto.jaguar.network.retrofit.RetrofitVehicleService;
import com.prireto.jaguar.util.CountryUtils;
import com.squareup.okhttp.OkHttpClient;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import jlr.sharedlib.model.CurrentVehicle;
import roboguice.RoboGuice;
import timber.log.Timber;

/**
 * The phone program's Application: it wires the parts that nothing else starts (logging, the
 * vehicle update listener, the service store, the watch bridge, the version check, permissions and
 * the REST client) and hands out the shared instances.
 */
public class JLRApplication extends Application {
    /**
     * Every static getter returns this field, so they all give null before onCreate runs.
     */
    private static JLRApplication instance;
    /**
     * Built on the first getHttpClient call and then shared by every caller.
     */
    private static OkHttpClient httpClient;

    /**
     * Created in onCreate and handed to the vehicle update listener, so the listener and
     * getVehicleUpdatingState share one object.
     */
    private VehicleUpdatingState vehicleUpdatingState;
    private VehicleService vehicleService;
    private final Tracker tracker = new Tracker();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code started later in onCreate can reach the
        // application through the static getters.
        instance = this;
        Timber.plant(new Timber.DebugTree());
        Dexter.initialize(this);

        IPreferences preferences = RoboGuice.getInjector(this).getInstance(IPreferences.class);
        vehicleUpdatingState = new VehicleUpdatingState();
        EventBus.getDefault().register(new VehicleUpdateListener(preferences, this, vehicleUpdatingState));
        ServiceStorage.initialize(this);
        EventBus.getDefault().register(ServiceStorage.getInstance());

        // Built before the version monitor is registered, because the monitor is handed this
        // object.
        vehicleService = createVehicleService();
        registerActivityLifecycleCallbacks(new VersionCompatibilityMonitor(this, vehicleService,
                RoboGuice.getInjector(this).getInstance(JLRAnalytics.class), preferences));

        // The watch bridge's Gson reads and writes Date values through the shared vehicle model's
        // date adapter.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new CurrentVehicle.DateTypeAdapter()).create();
        new WearMessageBridge(this, EventBus.getDefault(), gson).connect();
    }

    private VehicleService createVehicleService() {
        // One base address from resources serves the OAuth, device registration, vehicle call and
        // portal roles alike.
        String baseUrl = getString(R.string.server_base_url);
        return new RetrofitVehicleService.Builder()
                .setOAuthBaseUrl(baseUrl)
                .setDeviceRegistrationBaseUrl(baseUrl)
                .setIf9CallsBaseUrl(baseUrl)
                .setPortalBaseUrl(baseUrl)
                .setOriginator("phone")
                .setOsType("Android")
                .setOsVersion(Build.VERSION.RELEASE)
                .setClientVersion(CountryUtils.getVersionName(this))
                .setLocaleLanguage(Locale.getDefault().getLanguage())
                .setLocaleCountry(Locale.getDefault().getCountry())
                .build();
    }

    public static JLRApplication getInstance() {
        return instance;
    }

    public static JLRApplication getInstance2() {
        return instance;
    }

    public static JLRApplication getApp() {
        return instance;
    }

    public static JLRApplication get() {
        return instance;
    }

    public static JLRApplication getAppInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The shared HTTP client of the request transactions; every server call uses the same
     * timeouts, whatever kind of call it is.
     */
    public static synchronized OkHttpClient getHttpClient(boolean versionCompatibility) {
        // Created lazily; the method is synchronized, so concurrent first calls still get one
        // client.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            // A connection waits at most 30 seconds, each read at most 60.
            httpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            httpClient.setReadTimeout(60, TimeUnit.SECONDS);
        }
        return httpClient;
    }

    /** The vehicle service, acting for the user signed in on the phone. */
    public VehicleService getVehicleService() {
        // Each call copies the current tokens, user id and login name from preferences onto the
        // shared service, so a token refreshed since the last call is used.
        IPreferences preferences = RoboGuice.getInjector(this).getInstance(IPreferences.class);
        vehicleService.setAccessToken(preferences.getAccessToken());
        vehicleService.setRefreshToken(preferences.getRefreshToken());
        vehicleService.setUserId(preferences.getUserId());
        vehicleService.setUserLoginName(preferences.getUserLoginName());
        return vehicleService;
    }

    public VehicleUpdatingState getVehicleUpdatingState() {
        return vehicleUpdatingState;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Replaces the service with a newly built one; the next getVehicleService call gives it the
     * current user data.
     */
    public void resetNetworking() {
        vehicleService = createVehicleService();
    }
}
