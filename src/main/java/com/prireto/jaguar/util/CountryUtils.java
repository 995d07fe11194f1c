package com.prireto.jaguar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import timber.log.Timber;

/**
 * Market and subscription rules, ids, temperatures and small conversions shared by the phone
 * program. Map types are those of the map SDK this build uses.
 */
public final class CountryUtils {
    private static final String RENEWAL_URL = "https://shop.vehicle-portal.example/uk/service/subscriptions/index";
    private static final float MIN_CELSIUS = 15.5f;
    private static final float CELSIUS_STEP = 0.5f;
    private static final int TEMPERATURE_COUNT = 27;
    /**
     * Seeded with the time of class load, and incrementAndGet gives each caller a distinct value
     * even across threads.
     */
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private CountryUtils() {
    }

    /**
     * The first id is the seed plus one, so a seed of 1000 gives 1001.
     */
    public static long nextId() {
        return ids.incrementAndGet();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void logException(Exception e) {
        Timber.e(e, "Unexpected error");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The network's country, or the locale's when there is no network country. */
    public static String getCountryCode(Context context) {
        // A missing telephony service also falls back to the locale.
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        // Network codes are upper-cased, so "gb" becomes "GB". The locale fallback is used as it
        // is.
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country.toUpperCase(Locale.US);
    }

    private static List<AbstractSubscriptionPackage> subscriptions(String vin) {
        return AbstractSubscriptionPackage.getFetchedSubscriptions(JLRApplication.getInstance(), vin);
    }

    /**
     * A service is allowed when an activated package that has not expired contains it, or while no
     * package is known for the vehicle yet.
     */
    public static boolean isServiceAllowed(String vin, String service) {
        List<AbstractSubscriptionPackage> packages = subscriptions(vin);
        // Any non-empty list, even one holding only expired packages, switches to the strict check
        // below.
        if (packages.isEmpty()) {
            return true;
        }
        for (AbstractSubscriptionPackage pkg : packages) {
            if (pkg.isActivated() && !pkg.isExpired() && pkg.subscriptionContainsAnyOfServices(service)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isServiceAllowed, having no packages gives false here.
     */
    public static boolean hasActiveSubscription(String vin) {
        for (AbstractSubscriptionPackage pkg : subscriptions(vin)) {
            if (pkg.isActivated() && !pkg.isExpired() && pkg.isRemoteSubscription()) {
                return true;
            }
        }
        return false;
    }

    /** An activated remote package counts for the market, expired or not, during its grace time. */
    public static boolean isCountryPackageActivated(String vin, String countryCode) {
        for (AbstractSubscriptionPackage pkg : subscriptions(vin)) {
            if (pkg.isActivated() && pkg.isRemoteSubscription() && pkg.isExpiredLessThen180DaysAgo()) {
                return true;
            }
        }
        return false;
    }

    public static boolean canLoginWithoutSubscription(String vin, String countryCode) {
        return isCountryPackageActivated(vin, countryCode);
    }

    /** The remote package expires within its warning window, or expired within the grace time. */
    public static boolean isSubscriptionAlertRequired(String vin, String countryCode) {
        // Activation is not checked, so a remote package that is expiring but not activated also
        // raises the alert.
        for (AbstractSubscriptionPackage pkg : subscriptions(vin)) {
            if (pkg.isRemoteSubscription() && (pkg.isSubscriptionPackageExpiring() || pkg.isExpiredLessThen180DaysAgo())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRenewalDue(String vin, String countryCode) {
        return isSubscriptionAlertRequired(vin, countryCode);
    }

    /**
     * True whenever any package is known, whatever its state or kind.
     */
    public static boolean isRenewalAvailable(String vin, String countryCode) {
        return !subscriptions(vin).isEmpty();
    }

    /** Opens the shop's renewal page for the vehicle in the browser. */
    public static void openSubscriptionRenewal(WeakReference<Context> contextRef, IPreferences preferences, String vin) {
        // Does nothing once the context has been collected.
        Context context = contextRef.get();
        if (context != null) {
            // The preferences give the base address, given RENEWAL_URL. The VIN is appended as the
            // carvin query parameter.
            String url = preferences.getECommerceUrlAddress(RENEWAL_URL) + "?carvin=" + vin;
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** The climate temperatures, lowest "LO" to highest "HI", in Celsius or Fahrenheit. */
    public static String[] getTemperatureValues(boolean fahrenheit, Context context) {
        // Always 27 entries: LO, then 25 numeric steps, then HI.
        String[] values = new String[TEMPERATURE_COUNT];
        for (int i = 0; i < TEMPERATURE_COUNT; i++) {
            if (i == 0) {
                values[i] = "LO";
            } else if (i == TEMPERATURE_COUNT - 1) {
                values[i] = "HI";
            } else {
                // Index 1 is 59°F or 16.0°C and index 25 is 83°F or 28.0°C. Each step is 1°F or
                // 0.5°C, and Celsius always uses a dot decimal whatever the locale.
                values[i] = fahrenheit ? (58 + i) + "°F" : String.format(Locale.US, "%.1f°C", MIN_CELSIUS + i * CELSIUS_STEP);
            }
        }
        return values;
    }

    public static String[] getTemperatureLabels(boolean fahrenheit, Context context) {
        return getTemperatureValues(fahrenheit, context);
    }

    /** The index of a Celsius temperature among the climate temperatures. */
    public static int getTemperatureIndex(float celsius) {
        // Index 0 is LO at 15.5 °C and index 26 is HI at 28.5 °C. For example, 21.0 °C gives (21.0
        // - 15.5) / 0.5 = 11, shown as 21.0°C.
        int index = Math.round((celsius - MIN_CELSIUS) / CELSIUS_STEP);
        // Values below 15.5 or above 28.5 clamp to LO or HI instead of going out of range.
        return Math.max(0, Math.min(TEMPERATURE_COUNT - 1, index));
    }

    /**
     * The Fahrenheit label is picked by the Celsius index, so 21.0 °C gives index 11, shown as
     * 69°F.
     */
    public static String formatTemperature(float celsius, boolean fahrenheit, Context context) {
        return getTemperatureValues(fahrenheit, context)[getTemperatureIndex(celsius)];
    }

    public static CameraUpdate zoomTo(float zoom) {
        return CameraUpdateFactory.zoomTo(zoom);
    }

    /**
     * Copies only latitude and longitude. Altitude, accuracy and time are dropped.
     */
    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
