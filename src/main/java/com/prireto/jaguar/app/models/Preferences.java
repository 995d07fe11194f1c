/*
 * Keeps the app's settings and session state in one private SharedPreferences file, opened once
 * per process into a static field shared by every instance, and mirrors a few values in static
 * fields: the decrypted access token, the selected vehicle and its VIN, the PIN and the target
 * server. initPreferences, run by injection or through manualInit, must come before any other
 * call, because every accessor goes through that static file handle. Access, authorization and
 * refresh tokens pass through encryptValue and decryptValue, which use Blowfish with a key built
 * from a fixed prefix and the device's ANDROID_ID, and are stored as URL-safe Base64. logout
 * clears the in-memory caches, the local database and the session-related keys, while choices such
 * as the device id, units and analytics flag stay. The URL and flag getters near the end resolve
 * values for the current ServerEnvironment and return the caller's fallback when
 * getTargetServerType yields null.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.DatabaseHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.securepreferences.SecurePreferences;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.service.VehicleDataCache;

import java.io.File;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.LocalDate;

import roboguice.inject.ContextSingleton;

/**
 * Store preferences in local file and cache current values in field
 */
@ContextSingleton
public class Preferences implements IPreferences {

    /**
     * Static so that all instances, including ones made per context, share one handle; it stays
     * null until initPreferences runs, and any accessor called before then fails with a
     * NullPointerException.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Application context taken in the constructor; used to open the file, read ANDROID_ID for the
     * cipher key, query the database and resolve string and boolean resources.
     */
    private Context appContext;

    private static final String preferencesName = "preferences";

    // user preferences
    private static final String userLoginNameKey = "user_login_name";
    /**
     * These strings are the names stored on disk; renaming one leaves values saved under the old
     * name unread, and the removal list in logout names many of them, so both must change
     * together.
     */
    private static final String userIdKey = "user_id";
    private static final String accessTokenKey = "access_token";
    private static final String authTokenKey = "auth_token";
    private static final String expirationTimeKey = "expiration_time";
    private static final String expirationOriginalTimeKey = "expiration_original_time";
    private static final String refreshTokenKey = "refresh_token";
    private static final String selectedVehicleKey = "selected_vehicle";
    private static final String demoModeActiveKey = "demo_mode_active";
    private static final String theftAlertActiveKey = "theft_alert_active";
    private static final String countryCodeKey = "country_code";
    private static final String tourModeKey = "tour_mode";
    private static final String deviceIdKey = "device_id";
    private static final String vehicleCountKey = "vehicle_count";
    private static final String metricKey = "metric";
    private static final String imperialKey = "imperial";
    private static final String dbVersionKey = "db_version";
    private static final String lastGetTripKey = "last_get_trip";
    private static final String refreshCompletionTimeKey = "refresh_completion_time";
    private static final String vhsUpdateOnLoginKey = "vhs_update_on_login";
    private static final String temperatureIndexKey = "temperature_index";
    private static final String failedServiceIdKey = "FAILED_SERVICE_ID_ON_APP_BACKGROUND";
    private static final String temperatureValueKey = "temperature_value";
    private static final String operationPerformedKey = "OPERATION_PERFORMED";
    private static final String journeyLogOperationKey = "JOURNEY_LOG_OPERATION_PERFORMED";
    private static final String serviceModeOperationKey = "SERVICE_MODE_OPERATION_PERFORMED";
    private static final String transportModeOperationKey = "TRANSPORT_MODE_OPERATION_PERFORMED";
    private static final String versionValidityStateKey = "VERSION_VALIDITY_STATE";
    private static final String selectedMarketKey = "SELECTED_MARKET";
    private static final String versionValidityCheckKey = "VERSION_VALIDITY_CHECK";
    private static final String selectedCountryCodeKey = "SELCTED_COUNTRY_CODE";
    private static final String selectedDefaultLanguageKey = "SELCTED_DEFAULT_LANGUAGE";
    private static final String termsConditionsAcceptedKey = "TERMS_CONDITIONS_ACCEPTED";
    private static final String compatibilityStateKey = "KEY_COMPATIBILITY_STATE";
    private static final String lastRemindedAtKey = "KEY_LAST_REMINDED_AT";
    private static final String analyticsEnabledKey = "KEY_ANALYTICS_ENABLED";
    private static final String unitOfMeasurementKey = "SELECTED_UNIT_OF_MEASUREMENT";
    private static final String chargingRateKey = "SELECTED_CHARGING_RATE";
    private static final String dateFormatKey = "SELECTED_DATE_FORMAT";

    /**
     * Target-switch state: the chosen ServerEnvironment name and, for LOCAL_MOCK, its three URLs;
     * logout removes none of these, so a switched target survives logging out.
     */
    private static final String currentBuildTypeKey = "CURRENT_BUILD_TYPE";
    private static final String localMockOauthUrlKey = "LOCAL_MOCK_OauthUrl";
    private static final String localMockRegisterUrlKey = "LOCAL_MOCK_RegisterUrl";
    private static final String localMockRequestUrlKey = "LOCAL_MOCK_RequestUrl";

    /**
     * Holds the wall-clock milliseconds of the last saveRenewWasShownNow call.
     */
    private static final String lastRenewShownKey = "LAST_RENEW_SHOWN";

    /**
     * Privacy policy state; logout removes the digest, updated flag, updated timestamp and
     * accepted flag but keeps the stored content.
     */
    private static final String privacyPolicyDigestKey = "PRIVACY_POLICY_DIGEST";
    private static final String privacyPolicyUpdatedKey = "PRIVACY_POLICY_UPDATED";
    private static final String privacyPolicyUpdatedTimestampKey = "PRIVACY_POLICY_UPDATED_TIMESTAMP";
    private static final String privacyPolicyAcceptedKey = "PRIVACY_POLICY_ACCEPTED";
    private static final String privacyPolicyContentKey = "PRIVACY_POLICY_CONTENT";

    /**
     * Used only as half its value, so numberOfPinTries defaults to 10 / 2 = 5 when nothing is
     * stored.
     */
    private static final int maxRetryCount = 10;
    /**
     * Passed both to SecretKeySpec and to Cipher.getInstance with no mode or padding, so the
     * provider's default transformation for Blowfish applies; stored tokens decrypt only under the
     * same setting.
     */
    private static final String blowfishAlgorithm = "Blowfish";
    /**
     * Prepended to ANDROID_ID to form the key bytes; changing it stops already stored tokens from
     * decrypting back to their original text.
     */
    private static final String secretKeyPrefix = "SECRET_KEY_PREFIX_PLACEHOLDER";

    /**
     * Decrypted access token shared by all instances; null means not yet read, and logout sets it
     * back to null so the next getAccessToken reads the file again.
     */
    private static String accessTokenCache = null;
    private SecurePreferences encryptedPreferences;
    /**
     * Held only in memory in this class and never written to the file, so it is lost when the
     * process ends.
     */
    private static String pin;
    /**
     * Cached result of getTargetServerType, also set directly by setCurrentTargetServer; once
     * non-null it is returned without rereading the file.
     */
    private static ServerEnvironment targetServer;

    /**
     * Minimum gap, in whole hours, between update reminders checked by
     * hasReminderToUpdateAppTimePassed.
     */
    private static final int reminderIntervalHours = 24;

    /**
     * Called by the injector after construction; it opens the file through appContext only if no
     * instance has done so yet, then copies the stored date format, unit and charging rate into
     * the static UserPreferences fields, so running it again refreshes those fields from disk.
     */
    @Inject
    private void initPreferences(Context applicationContext) {
        if (sharedPreferences == null) {
            sharedPreferences = appContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }

        // When no date format is stored, the current UserPreferences value serves as its own
        // default.
        UserPreferences.selectedDateFormat = sharedPreferences.getString(dateFormatKey,
                UserPreferences.selectedDateFormat);
        // A null string reaches UnitHolder here and ChargingRate.fromString below when nothing has
        // been saved, so both must accept a missing value.
        UserPreferences.unitHolder = new UserPreferences.UnitHolder(
                sharedPreferences.getString(unitOfMeasurementKey, null));
        UserPreferences.chargingRate = UserPreferences.ChargingRate.fromString(
                sharedPreferences.getString(chargingRateKey, null));
    }

    /**
     * Only records the application context; the file is not opened here, so an instance built
     * without injection needs manualInit before use.
     */
    public Preferences() {
        appContext = JLRApplication.getInstance2().getApplicationContext();
    }

    /**
     * Runs the injected initialisation manually
     */
    public void manualInit(Context applicationContext) {
        // Lets code that creates Preferences with new run the same setup the injector would.
        initPreferences(applicationContext);
    }

    /**
     * Keeps one accepted version per country code inside a single JSON-encoded
     * ShownTermsAndConditions object; for example a stored map of GB to 2 becomes GB to 3 after
     * setAcceptedTermsAndConditions("GB", "3"), and other countries keep their entries.
     */
    @Override
    public void setAcceptedTermsAndConditions(@NonNull String countryCode, @NonNull String version) {
        Gson gson = new Gson();

        // Gson returns null for the empty-string default, which is how the first call with nothing
        // stored is recognized and answered by creating a new object below.
        ShownTermsAndConditions shownTermsAndConditions = gson.fromJson(
                sharedPreferences.getString(termsConditionsAcceptedKey, ""), ShownTermsAndConditions.class);

        if (shownTermsAndConditions != null && shownTermsAndConditions.getMap().containsKey(countryCode)) {
            shownTermsAndConditions.getMap().remove(countryCode);
        } else if (shownTermsAndConditions == null){
            shownTermsAndConditions = new ShownTermsAndConditions();
        }

        shownTermsAndConditions.getMap().put(countryCode, version);

        String json = gson.toJson(shownTermsAndConditions);

        sharedPreferences.edit()
                .putString(termsConditionsAcceptedKey, json)
                .apply();
    }

    /**
     * True only when the country has a stored version equal to the one given; with GB stored as 3,
     * asking for GB and 3 gives true, GB and 2 gives false, and a country never stored gives
     * false.
     */
    @Override
    public boolean hasAcceptedTermsAndConditions(@NonNull String countryCode, @NonNull String version) {
        Gson gson = new Gson();

        ShownTermsAndConditions shownTermsAndConditions = gson.fromJson(
                sharedPreferences.getString(termsConditionsAcceptedKey, ""), ShownTermsAndConditions.class);
        boolean hasSavedTermsForCountry = shownTermsAndConditions != null
                && shownTermsAndConditions.getMap().containsKey(countryCode);

        if (hasSavedTermsForCountry) {
            return version.equals(shownTermsAndConditions.getMap().get(countryCode));
        }

        // Reached only when no entry exists, so this is always false.
        return hasSavedTermsForCountry;
    }

    /**
     * Compares now with the absolute expiry in milliseconds written by setTokenExpiration; if no
     * expiry was ever stored, the default 0 makes tokens count as expired.
     */
    @Override
    public boolean areTokensExpired() {
        return System.currentTimeMillis() > sharedPreferences.getLong(expirationTimeKey, 0);
    }

    /**
     * synchronized method to load Access Token from shared prefs only in the first call
     */
    @Override
    public synchronized String getAccessToken() {
        // If the stored value is missing, decryptValue returns null and the cache stays null, so
        // each later call reads the file again until a token is set.
        if (accessTokenCache == null) {
            accessTokenCache = decryptValue(sharedPreferences.getString(accessTokenKey, null));
            return accessTokenCache;
        }

        return accessTokenCache;
    }

    @Override
    public synchronized void setAccessToken(String accessToken) {
        // The plain token is cached before encryption, so reads in this process skip decryptValue;
        // a null token is written as a null string, which SharedPreferences treats as removing the
        // key.
        Preferences.accessTokenCache = accessToken;
        sharedPreferences.edit().putString(accessTokenKey, encryptValue(
                Preferences.accessTokenCache)).apply();
    }

    @Override
    public String getDeviceId() {
        // A device id is created lazily on first request and reused afterwards; logout leaves it
        // in place.
        String deviceId = sharedPreferences.getString(deviceIdKey, null);
        if (deviceId == null) {
            deviceId = generateDeviceId();
        }

        return  deviceId;
    }

    @Nullable
    @Override
    public String getUserLoginName() {
        // Null when no login name has been stored, including after logout.
        return sharedPreferences.getString(userLoginNameKey, null);
    }

    @Override
    public void setUserLoginName(String s) {
        sharedPreferences.edit().putString(userLoginNameKey, s).apply();
    }

    @NonNull
    @Override
    public String getUserLoginNameOrEmpty() {
        // Lets callers use the name without a null check; an absent name becomes "".
        String userLoginName = getUserLoginName();
        return userLoginName == null ? "" : userLoginName;
    }

    @Override
    public String getUserId() {
        return sharedPreferences.getString(userIdKey, null);
    }

    @Override
    public void setUserId(String userId) {
        sharedPreferences.edit().putString(userIdKey, userId).apply();
    }

    /**
     * Only checks that the three keys exist, not their values or the token expiry, so an expired
     * token still counts as logged in until the keys are removed.
     */
    @Override
    public boolean isLoggedIn() {
        return sharedPreferences.contains(userLoginNameKey)
                && sharedPreferences.contains(accessTokenKey)
                && sharedPreferences.contains(selectedVehicleKey);
    }

    /**
     * Deletes the file returned by DatabaseHelper.getDatabaseFile and then logs out, but only when
     * that file exists; otherwise nothing changes.
     */
    @Override
    public void logoutIf32BitVersion() {
        // getDatabaseFile returning null is treated the same as a missing file.
        File databaseFile = DatabaseHelper.getDatabaseFile(appContext);

        if (databaseFile != null && databaseFile.exists()) {

            databaseFile.delete();
            logout();
        }
    }

    /**
     * Clears state in three stages: static caches here and in helper classes, then the database
     * through DataCache.emptyDatabase, then the session keys in one editor applied asynchronously.
     * Keys not listed below, such as the device id, tour mode flag, country code, units, date
     * format, analytics flag, accepted terms map, do-not-remind flags and target-switch entries,
     * survive logout.
     */
    @Override
    public void logout() {
        timber.log.Timber.d("logout");
        accessTokenCache = null;
        selectedVehicle = null;
        selectedVehicleVin = null;
        DataCache.clear();
        TripGroup.cleanGroupsCache();
        ServiceStorage.clearStoredStatuses();
        VehicleDataCache.getInstance().clearSubscriptionPackages();
        VehicleDataCache.getInstance().clearServiceStatuses();
        VehicleDataCache.getInstance().clearAll();

        DataCache.emptyDatabase(JLRApplication.getInstance2());

        // The two literal keys in this list must match the ones used by the PIN-tries and demo
        // runtime methods; once removed, those methods fall back to 5 and 30 again.
        sharedPreferences.edit()
            .remove(demoModeActiveKey)
            .remove(theftAlertActiveKey)
            .remove(selectedVehicleKey)
            .remove(userIdKey)
            .remove(userLoginNameKey)
            .remove(accessTokenKey)
            .remove(authTokenKey)
            .remove(expirationTimeKey)
            .remove(expirationOriginalTimeKey)
            .remove(refreshTokenKey)
            .remove(refreshCompletionTimeKey)
            .remove(vhsUpdateOnLoginKey)
            .remove(temperatureIndexKey)
            .remove(failedServiceIdKey)
            .remove(temperatureValueKey)
            .remove("NUMBER_OF_PIN_TRIES")
            .remove("ENGINE_REMAINING_RUNTIME")
            .remove(operationPerformedKey)
            .remove(journeyLogOperationKey)
            .remove(serviceModeOperationKey)
            .remove(transportModeOperationKey)
            .remove(versionValidityStateKey)
            .remove(versionValidityCheckKey)
            .remove(selectedMarketKey)
            .remove(selectedDefaultLanguageKey)
            .remove(selectedCountryCodeKey)
            .remove(lastRenewShownKey)
            .remove(privacyPolicyUpdatedKey)
            .remove(privacyPolicyUpdatedTimestampKey)
            .remove(privacyPolicyAcceptedKey)
            .remove(privacyPolicyDigestKey)
            .apply();

        selectedVehicle = null;
        selectedVehicleVin = null;
    }

    /**
     * Stores two values: the absolute expiry in milliseconds and the lifetime in seconds as given;
     * with the clock at 1,000,000 ms and expiresInSeconds 3600, the first is 1,000,000 + 3,600,000
     * = 4,600,000.
     */
    @Override
    public void setTokenExpiration(long expiresInSeconds) {
        // expiresInSeconds is a long, so the multiplication is done in long arithmetic and large
        // lifetimes do not wrap at the int range.
        long tokenExpiresAtSeconds = System.currentTimeMillis() + expiresInSeconds * 1000;
        sharedPreferences.edit()
                .putLong(expirationTimeKey, tokenExpiresAtSeconds)
                .putLong(expirationOriginalTimeKey, expiresInSeconds)
                .apply();
    }

    @Override
    public String getCurrentCountryCode() {
        // Empty string when nothing has been stored; logout does not remove this key.
        return sharedPreferences.getString(countryCodeKey, "");
    }

    @Override
    public void setCurrentCountryCode(String countryCode) {
        sharedPreferences.edit()
                .putString(countryCodeKey, countryCode)
                .apply();
    }

    /**
     * Static cache of the selected vehicle shared by all instances; filled lazily from the
     * database and reset by logout and setSelectedVehicle.
     */
    static Vehicle selectedVehicle;
    /**
     * Static copy of the stored VIN; null means either not yet read or no vehicle selected.
     */
    static String selectedVehicleVin;

    /**
     * synchronized method to load Selected Vehicle from the database and cache it
     */
    @Override
    public synchronized Vehicle getSelectedVehicle() {
        // Looks up the first database row whose vin equals the stored VIN and caches it; when the
        // VIN is absent or no row matches, null is returned and nothing is cached, so the next
        // call queries again.
        if (selectedVehicle != null) {
            return selectedVehicle;
        } else {
            String vehicleVin = getSelectedVehicleVin();
            if (vehicleVin != null) {
                List vehiclesList = DatabaseHelper.create(appContext, Vehicle.class).find("vin = ?", new String[]{vehicleVin});
                if (vehiclesList.size() > 0) {
                    selectedVehicle = (Vehicle) vehiclesList.get(0);
                    timber.log.Timber.w("Return default first vehicle! " + selectedVehicle);
                    return selectedVehicle;
                } else {
                    timber.log.Timber.w("Selected Vehicle was not null, but there is no entry in database. Clearing it.");
                }
            }
            return null;
        }
    }

    /**
     * Keeps the cached vehicle, cached VIN and stored key in step; passing null removes the key,
     * which also makes isLoggedIn return false.
     */
    @Override
    public synchronized void setSelectedVehicle(Vehicle vehicle) {
        selectedVehicle = vehicle;

        if (vehicle != null) {
            selectedVehicleVin = vehicle.vin;
            sharedPreferences.edit()
                    .putString(selectedVehicleKey, vehicle.vin)
                    .apply();
        } else {
            selectedVehicleVin = null;
            sharedPreferences.edit()
                    .remove(selectedVehicleKey)
                    .apply();
        }
    }

    @Override
    public synchronized String getSelectedVehicleVin() {
        // When the key is absent this stays null and the file is read again on each call.
        if (selectedVehicleVin == null) {
            selectedVehicleVin = sharedPreferences.getString(selectedVehicleKey, null);
        }
        return selectedVehicleVin;
    }

    @Override
    public boolean isDemoModeActive() {
        return sharedPreferences.getBoolean(demoModeActiveKey, false);
    }

    @Override
    public void setDemoModeActive(boolean active) {
        // commit writes synchronously, unlike the apply used by most setters, so the flag is on
        // disk when this returns.
        sharedPreferences.edit()
                .putBoolean(demoModeActiveKey, active)
                .commit();
    }

    @Override
    public boolean isTheftAlertActive() {
        return sharedPreferences.getBoolean(theftAlertActiveKey, false);
    }

    /**
     * Written with commit, like demo mode, so the flag is stored before the method returns.
     */
    @Override
    public void setTheftAlertActive(boolean active) {
        sharedPreferences.edit()
                .putBoolean(theftAlertActiveKey, active)
                .commit();
    }

    /**
     * Returns whatever setPin last stored in this process, or null if it was never set.
     */
    @Override
    public String getPin() {
        return pin;
    }

    @Override
    public void setPin(final String pin) {
        Preferences.pin = pin;
    }

    /**
     * The tour defaults to shown on a fresh install and is always suppressed while demo mode is
     * active.
     */
    @Override
    public boolean shouldShowTourMode() {
        return sharedPreferences.getBoolean(tourModeKey, true) && !isDemoModeActive();
    }

    /**
     * Stores false permanently; logout keeps it, so the tour does not come back after logging out.
     */
    @Override
    public void setTourModeShown() {
        sharedPreferences.edit().putBoolean(tourModeKey, false).apply();
    }

    /**
     * Uses commit so the new id is on disk before it is returned, making later getDeviceId calls
     * read the same value.
     */
    private String generateDeviceId() {
        String id = UUID.randomUUID().toString();
        sharedPreferences.edit().putString(deviceIdKey, id).commit();
        timber.log.Timber.d("Generated new device id: %s", id);
        return id;
    }

    /**
     * Decrypted on every call with no cache, unlike the access token; null when nothing is stored.
     */
    @Override
    public String getAuthorizationToken() {
        return decryptValue(sharedPreferences.getString(authTokenKey, null));
    }

    @Override
    public void setAuthorizationToken(String token) {
        sharedPreferences.edit().putString(authTokenKey, encryptValue(token)).apply();
    }

    /**
     * Lifetime in seconds as passed to setTokenExpiration, 0 when unset.
     */
    @Override
    public long getTokensOriginalExpirationTime(){
        return sharedPreferences.getLong(expirationOriginalTimeKey, 0);
    }

    /**
     * Absolute expiry in epoch milliseconds, 0 when unset.
     */
    @Override
    public long getTokensCalculatedExpirationTime(){
        return sharedPreferences.getLong(expirationTimeKey, 0);
    }

    @Override
    public String getDatabaseVersion() {
        // Null when no version has been saved; logout keeps it.
        return sharedPreferences.getString(dbVersionKey, null);
    }

    @Override
    public void setDatabaseVersion(String dbVersion) {
        sharedPreferences.edit().putString(dbVersionKey, dbVersion).apply();
    }

    /**
     * Saves the current wall-clock time in epoch milliseconds; getTripReceivedTime returns 0 until
     * this is called, and logout keeps the value.
     */
    @Override
    public void setTripReceivedTime() {
        sharedPreferences.edit()
                .putLong(lastGetTripKey, new Date().getTime())
                .apply();
    }

    @Override
    public long getTripReceivedTime() {
        return sharedPreferences.getLong(lastGetTripKey, 0);
    }

    /**
     * Epoch milliseconds of the last refresh; the getter returns 0 after
     * clearRefreshCompletionTime or logout.
     */
    @Override
    public void updateRefreshCompletionTime()
    {
        sharedPreferences.edit().putLong(refreshCompletionTimeKey, new Date().getTime()).apply();
    }

    @Override
    public void clearRefreshCompletionTime()
    {
        sharedPreferences.edit().remove(refreshCompletionTimeKey).apply();
    }

    @Override
    public long getRefreshCompletionTime()
    {
        return sharedPreferences.getLong(refreshCompletionTimeKey, 0);
    }

    /**
     * Decrypted on each call, like the authorization token.
     */
    @Override
    public String getRefreshToken() {
        return decryptValue(sharedPreferences.getString(refreshTokenKey, null));
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        sharedPreferences.edit().putString(refreshTokenKey, encryptValue(refreshToken)).apply();
    }

    /**
     * One flag per enum constant, keyed by "DO_NOT_REMIND_ME_" plus its name, so renaming a
     * constant loses its stored flag; no method here clears these, and logout leaves them.
     */
    @Override
    public void setNotePanelDontRemindMeAgain(NotePanelDoNotRemindMe type) {
        sharedPreferences.edit().putBoolean("DO_NOT_REMIND_ME_" + type.name(), true)
                .apply();
    }

    @Override
    public boolean isDoNotRemindeMe(NotePanelDoNotRemindMe type) {
        return sharedPreferences.getBoolean("DO_NOT_REMIND_ME_" + type.name(), false);
    }

    @Override
    public void setShowDoNotRemindMeInNotePanel(boolean isShown) {
        sharedPreferences.edit().putBoolean("SHOW_REMIND_ME",
                isShown).apply();
    }

    /**
     * Defaults to true until setShowDoNotRemindMeInNotePanel stores otherwise.
     */
    @Override
    public boolean isShowDoNotRemindMe() {
        return sharedPreferences.getBoolean("SHOW_REMIND_ME", true);
    }

    /**
     * Defaults to maxRetryCount / 2, which is 5.
     */
    @Override
    public int numberOfPinTries() {
        return sharedPreferences.getInt("NUMBER_OF_PIN_TRIES",
                maxRetryCount / 2);
    }

    @Override
    public void setNumberOfPinTries(int counter) {
        sharedPreferences.edit()
                .putInt("NUMBER_OF_PIN_TRIES", counter).apply();
    }

    /**
     * Defaults to 30 when nothing has been stored or after logout removes the key.
     */
    @Override
    public int getDemoEngineRemainingRuntime() {
        return sharedPreferences.getInt("ENGINE_REMAINING_RUNTIME",
                30);
    }

    @Override
    public void setDemoEngineRemainingRuntime(int remainingRuntime) {
        sharedPreferences.edit().putInt("ENGINE_REMAINING_RUNTIME",
                remainingRuntime).apply();
    }

    @Override
    public boolean getVHSUpdateRequiredOnLogin() {
        return sharedPreferences.getBoolean(vhsUpdateOnLoginKey,false);
    }

    @Override
    public void setVHSUpdateRequiredOnLogin(boolean value) {
        sharedPreferences.edit()
                .putBoolean(vhsUpdateOnLoginKey,value)
                .apply();
    }

    /**
     * Writes only the file; UserPreferences.selectedDateFormat keeps its old value until
     * initPreferences runs again, unlike setChargingRateUnit, which updates both.
     */
    @Override
    public void setSelectedDateFormat(String selectedDateFormat) {
        sharedPreferences.edit().putString(dateFormatKey, selectedDateFormat).apply();
    }

    @Override
    public int getVehiclesCount() {
        return sharedPreferences.getInt(vehicleCountKey, 0);
    }

    @Override
    public void setVehiclesCount(int count) {
        sharedPreferences.edit().putInt(vehicleCountKey,
                count).apply();
    }

    @Override
    public String getServiceIDFailedOnAppBackground() {
        return sharedPreferences.getString(failedServiceIdKey,null);
    }

    @Override
    public void setServiceIDFailedOnAppBackground(String serviceID) {
        sharedPreferences.edit().putString(failedServiceIdKey,serviceID).apply();
    }

    /**
     * As with the date format, the in-memory UserPreferences.unitHolder is not rebuilt here.
     */
    @Override
    public void setSelectedUnitsOfMeasurement(String selectedUnitsOfMeasurement) {
        sharedPreferences.edit().putString(unitOfMeasurementKey,
                selectedUnitsOfMeasurement).apply();
    }

    /**
     * Builds the key from the prefix and ANDROID_ID, Base64-decodes with the URL_SAFE alphabet
     * used by encryptValue and decrypts; null passes through, and if the cipher throws a
     * GeneralSecurityException the stored text is returned as read. A value stored while a
     * different ANDROID_ID was in effect will not yield its original text.
     */
    private String decryptValue(String value) {
        if (value != null) {
            String secretKey = secretKeyPrefix + Settings.Secure.getString(
                    appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // String.getBytes and new String use the platform default charset, which on Android is
            // UTF-8, so key and text bytes match across both methods.
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), blowfishAlgorithm);
            try {
                Cipher cipher = Cipher.getInstance(blowfishAlgorithm);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                // Android's Base64.decode throws IllegalArgumentException on malformed input,
                // which this method does not catch.
                byte[] decrypted = cipher.doFinal(Base64.decode(value, Base64.URL_SAFE));
                value = new String(decrypted);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Mirror of decryptValue: encrypts the default-charset bytes and encodes them with the
     * URL_SAFE flag so decryptValue can reverse it; null passes through unchanged.
     */
    private String encryptValue(String value) {
        if (value != null) {
            String secretKey = secretKeyPrefix + Settings.Secure.getString(
                    appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), blowfishAlgorithm);
            try {
                Cipher cipher = Cipher.getInstance(blowfishAlgorithm);
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(value.getBytes());
                value = Base64.encodeToString(encrypted, Base64.URL_SAFE);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Index and value are kept independently; getSelectedTargetTemperatureCelsiusValue derives its
     * result from the index alone, not from the stored value.
     */
    @Override
    public void setSelectedTemperatureValueAndIndex(int index,float value) {
        sharedPreferences.edit().putInt(temperatureIndexKey,index).apply();
        sharedPreferences.edit().putFloat(temperatureValueKey,value).apply();
    }

    /**
     * The default depends on UserPreferences' temperature unit, 14 when it is "F" and otherwise
     * 13; the result must be a valid position in the list read by
     * getSelectedTargetTemperatureCelsiusValue.
     */
    @Override
    public int getSelectedTargetTemperatureIndex() {
        return sharedPreferences.getInt(temperatureIndexKey,
                UserPreferences.getTemperatureUnitFormat().equals("F") ? 14 : 13);
    }

    /**
     * Defaults to 22.5 when the unit is "F" and 22 otherwise.
     */
    @Override
    public float getSelectedTargetTemperatureValue() {
        return sharedPreferences.getFloat(temperatureValueKey,
                UserPreferences.getTemperatureUnitFormat().equals("F") ? 22.5f : 22);
    }

    /**
     * Reads the label at the stored index from CountryUtils.getTemperatureValues(false, ...),
     * strips "°C", maps "HI" to 28.5 and "LO" to 15.5, and turns a decimal comma into a point; for
     * example "21,5 °C" becomes "21,5", then "21.5" and 21.5f. An index past the end of the list
     * throws ArrayIndexOutOfBoundsException, and other text throws NumberFormatException.
     */
    @Override
    public float getSelectedTargetTemperatureCelsiusValue() {
        int temperatureIndex = getSelectedTargetTemperatureIndex();
        String temperature = CountryUtils.getTemperatureValues(false, appContext)[temperatureIndex];
        temperature = temperature.replaceAll("°C", "").trim();
        temperature = "HI".equals(temperature)?"28.5":temperature;
        temperature = "LO".equals(temperature)?"15.5":temperature;
        return Float.parseFloat(temperature.replaceAll(",","."));
    }

    /**
     * Maps the three operation types that have their own flag key; any other type gives null,
     * which callers here treat as unsupported.
     */
    @Nullable
    private String operationKey(Operation.Type operationType) {
        String key = null;
        switch (operationType) {

            case JOURNEY_LOG:
                key = journeyLogOperationKey;
                break;

            case SERVICE_MODE:
                key = serviceModeOperationKey;
                break;

            case TRANSPORT_MODE:
                key = transportModeOperationKey;
                break;

        }
        return key;
    }

    @Override
    public void removeAllOperations() {
        sharedPreferences.edit()
                .remove(operationPerformedKey)
                .remove(journeyLogOperationKey)
                .remove(serviceModeOperationKey)
                .remove(transportModeOperationKey)
                .apply();
    }

    /**
     * Setting true marks both the type's flag and the shared any-operation flag; setting false for
     * any one type clears all four keys, not just that type's. Types without a key are ignored
     * either way.
     */
    @Override
    public void setOperationPerformed(Operation.Type operationType, boolean operationPerformed) {

        String key = operationKey(operationType);

        if (key != null) {

            if (operationPerformed) {

                sharedPreferences.edit()
                        .putBoolean(operationPerformedKey, true)
                        .putBoolean(key, true)
                        .apply();

            } else {

                removeAllOperations();

            }
        }
    }

    @Override
    public boolean isOperationPerformed(Operation.Type operationType) {

        String key = operationKey(operationType);

        // Types with no key always report false.
        return key != null ? sharedPreferences.getBoolean(key, false) : false;
    }

    /**
     * True after any setOperationPerformed call with true, until a false call, removeAllOperations
     * or logout.
     */
    @Override
    public boolean isAnyOperationPerformed() {
        return sharedPreferences.getBoolean(operationPerformedKey, false);
    }

    /**
     * Empty string when unset; logout removes this key.
     */
    @Override
    public String getVersionCompatibilityState() {
        return sharedPreferences.getString(versionValidityStateKey, "");
    }

    @Override
    public void setVersionCompatibilityState(String versionCompatibilityState) {
        sharedPreferences.edit().putString(versionValidityStateKey,
                versionCompatibilityState).apply();

    }

    /**
     * Analytics count as enabled until explicitly turned off, and logout keeps the choice.
     */
    @Override
    public boolean isAnalyticsEnabled() {
        return sharedPreferences.getBoolean(analyticsEnabledKey,true);
    }

    @Override
    public void setAnalyticsEnabled(boolean isAnalyticsEnabled) {
        sharedPreferences.edit().putBoolean(analyticsEnabledKey,isAnalyticsEnabled).apply();
    }

    /**
     * Never null because of the "" default; logout does not remove it.
     */
    @NonNull
    @Override
    public String getCompatibilityState() {
        return sharedPreferences.getString(compatibilityStateKey, "");
    }

    @Override
    public void setCompatibilityState(String compatibilityState) {
        sharedPreferences.edit().putString(compatibilityStateKey, compatibilityState).apply();
    }

    /**
     * Stores the instant as the ISO-8601 text from Instant.toString, which Instant.parse in
     * hasReminderToUpdateAppTimePassed reads back.
     */
    @Override
    public void setLastRemindedToUpdateApp() {
        org.threeten.bp.Instant now = org.threeten.bp.Instant.now();
        sharedPreferences.edit().putString(lastRemindedAtKey, now.toString()).apply();
    }

    /**
     * True when no reminder was recorded; otherwise true once at least 24 whole hours have passed,
     * since toHours truncates: from 10:00 one day, 09:59 the next gives 23 and false, while 10:00
     * gives 24 and true. A stored value Instant.parse cannot read throws a DateTimeParseException.
     */
    @Override
    public boolean hasReminderToUpdateAppTimePassed() {
        String lastRemindedAt = sharedPreferences.getString(lastRemindedAtKey, "");

        if (TextUtils.isEmpty(lastRemindedAt)) {
            return true;
        } else {
            org.threeten.bp.Instant time = org.threeten.bp.Instant.parse(lastRemindedAt);
            org.threeten.bp.Instant now = org.threeten.bp.Instant.now();
            return org.threeten.bp.Duration.between(time, now).toHours() >= reminderIntervalHours;
        }
    }

    /**
     * Empty string when unset; cleared by logout along with the selected country code and default
     * language.
     */
    @Override
    public String getSelectedMarket() {
        return sharedPreferences.getString(selectedMarketKey,"");
    }

    @Override
    public void setSelectedMarket(String selectedMarket) {
        sharedPreferences.edit().putString(selectedMarketKey,
                selectedMarket).apply();
    }

    @Override
    public String getSelectedCountryCode() {
        return sharedPreferences.getString(selectedCountryCodeKey,"");
    }

    @Override
    public void setSelectedCountryCode(String selectedCountryCode) {
        sharedPreferences.edit().putString(selectedCountryCodeKey,
                selectedCountryCode).apply();
    }

    @Override
    public String getSelectedDefaultLanguage() {
        return sharedPreferences.getString(selectedDefaultLanguageKey,"");
    }

    @Override
    public void setSelectedDefaultLanguage(String selectedDefaultLanguage) {
        sharedPreferences.edit().putString(selectedDefaultLanguageKey,
                selectedDefaultLanguage).apply();
    }

    /**
     * False by default; logout removes it.
     */
    @Override
    public boolean getVersionValidityCheck() {
        return sharedPreferences.getBoolean(versionValidityCheckKey,false);
    }

    @Override
    public void setVersionValidityCheck(boolean versionValidityCheck) {
        sharedPreferences.edit().putBoolean(versionValidityCheckKey,
                versionValidityCheck).apply();
    }

    private SharedPreferences createEncryptedPreferences() {
        return new SecurePreferences(JLRApplication.getInstance2().getApplicationContext(),
                (String) null, preferencesName);
    }

    /**
     * When the build-type check at the top passes, a cached server is returned as is; otherwise
     * the server is resolved from the build type, replaced by the name saved through
     * setCurrentTargetServer if that name matches a ServerEnvironment constant, and for LOCAL_MOCK
     * the three saved URLs are copied back onto the constant. The other path returns null, which
     * makes the URL getters below use their fallbacks.
     */
    @Override
    public synchronized ServerEnvironment getTargetServerType() {

        if ("PRODUnsigned".equalsIgnoreCase("MOCK")) {

            if (targetServer != null) {
                return targetServer;
            }

            try {
                // Get default server for the build type
                targetServer = ServerEnvironment.valueOf("PRODUnsigned".toUpperCase());
            } catch (IllegalArgumentException ex) {
                timber.log.Timber.w("Unsupported BuildType for Target Switch %s", "PRODUnsigned");
                return null;
            }

            // Check if local server selected from target switch
            String currentBuildType = sharedPreferences.getString(currentBuildTypeKey, null);
            if (currentBuildType != null) {
                try {
                    targetServer = ServerEnvironment.valueOf(currentBuildType.toUpperCase());
                } catch (IllegalArgumentException ex) {
                    // An unknown saved name is only logged, and the build-type default stays in
                    // targetServer.
                    timber.log.Timber.e("Unsupported BuildType for Target Switch: %s", currentBuildType.toUpperCase());
                }
            }

            if (ServerEnvironment.LOCAL_MOCK == targetServer) {
                timber.log.Timber.w("Restore saved local mock urls");
                // URLs that were never saved are restored as empty strings.
                targetServer.setOauthUrl(sharedPreferences.getString(localMockOauthUrlKey, ""));
                targetServer.setRegisterUrl(sharedPreferences.getString(localMockRegisterUrlKey, ""));
                targetServer.setRequestUrl(sharedPreferences.getString(localMockRequestUrlKey, ""));
            }

            return targetServer;
        }

        return null;
    }

    /**
     * Caches the server and saves its enum name; passing null throws a NullPointerException at
     * name(). For LOCAL_MOCK its current URLs are also saved so a later getTargetServerType can
     * restore them onto the constant.
     */
    @Override
    public void setCurrentTargetServer(ServerEnvironment currentTargetServer) {

        targetServer = currentTargetServer;
        sharedPreferences.edit().putString(currentBuildTypeKey, targetServer.name()).apply();

        if (targetServer == ServerEnvironment.LOCAL_MOCK)   {
            timber.log.Timber.w("Save local mock urls");
            sharedPreferences.edit().putString(localMockOauthUrlKey, targetServer.getOauthUrl()).apply();
            sharedPreferences.edit().putString(localMockRegisterUrlKey, targetServer.getRegisterUrl()).apply();
            sharedPreferences.edit().putString(localMockRequestUrlKey, targetServer.getRequestUrl()).apply();
        }
    }

    /**
     * LOCAL_MOCK uses the URL held on the constant, other servers resolve their string resource,
     * and a null server gives the fallback; the OAuth and register getters below follow the same
     * rule.
     */
    @Override
    public String getRequestUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                currentTargetServer == ServerEnvironment.LOCAL_MOCK ?
                        currentTargetServer.getRequestUrl() :
                        appContext.getString(currentTargetServer.getRequestUriResId()) :
                fallback;
    }

    @Override
    public String getOAuthUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                currentTargetServer == ServerEnvironment.LOCAL_MOCK ?
                        currentTargetServer.getOauthUrl() :
                        appContext.getString(currentTargetServer.getOauthUriResId()) :
                fallback;
    }

    @Override
    public String getRegisterUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                currentTargetServer == ServerEnvironment.LOCAL_MOCK ?
                        currentTargetServer.getRegisterUrl() :
                        appContext.getString(currentTargetServer.getRegisterUriResId()) :
                fallback;
    }

    /**
     * Unlike the three getters above, this and the following URL getters have no LOCAL_MOCK case
     * and read the server's string resource whenever a server is resolved.
     */
    @Override
    public String getPortalUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getString(currentTargetServer.getPortalUriResId()) : fallback;
    }

    @Override
    public String getECommerceUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getString(currentTargetServer.getEcommerceBaseUrlResId()) : fallback;
    }

    @Override
    public String getMarketsUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getString(currentTargetServer.getMarketsUriResId()) : fallback;
    }

    @Override
    public String getCreateAccountUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getString(currentTargetServer.getCreateAccountUrlResId()) : fallback;
    }

    @Override
    public String getAddVehicleUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getString(currentTargetServer.getAddVehicleUrlResId()) : fallback;
    }

    @Override
    public String getTermsConditionsUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getString(currentTargetServer.getTermsUrlResId()) : fallback;
    }

    @Override
    public String getVersionCompareUrlAddress(String fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getString(currentTargetServer.getAppVersionCompareUrlResId()) : fallback;
    }

    /**
     * Boolean flags follow the same pattern, read from boolean resources of the current server,
     * with the fallback used when no server is resolved.
     */
    @Override
    public boolean isUseCertificatePin(boolean fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getResources().getBoolean(currentTargetServer.getUseCertificatePinResId()) : fallback;
    }

    @Override
    public boolean isNoSSLVerification(boolean fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getResources().getBoolean(currentTargetServer.getNoSslVerificationResId()) : fallback;
    }

    @Override
    public boolean getFeuFeatureFlag(boolean fallback) {
        ServerEnvironment currentTargetServer = getTargetServerType();
        return currentTargetServer != null ?
                appContext.getResources().getBoolean(currentTargetServer.getFeuFeatureFlagResId()) : fallback;
    }

    /**
     * Updates both the file and UserPreferences.chargingRate at once; a null rate throws a
     * NullPointerException at getFormat.
     */
    @Override
    public void setChargingRateUnit(final UserPreferences.ChargingRate chargingRateUnit) {
        sharedPreferences.edit().putString(
                chargingRateKey, chargingRateUnit.getFormat()).apply();
        UserPreferences.chargingRate = chargingRateUnit;
    }

    /**
     * Both dates use the default time zone; when nothing has been saved, the timestamp 0 maps to
     * the epoch date, and that date is what gets compared. The start-of-day dates of today and of
     * the saved time are passed to DateUtils2.isWithinSameDay.
     */
    @Override
    public boolean isRenewWasShownToday() {
        final LocalDate today = new LocalDate();
        final long renewShownTimestamp = sharedPreferences.getLong(lastRenewShownKey, 0);
        final LocalDate dateRenewShown = new LocalDate(new Date(renewShownTimestamp));

        return DateUtils2.isWithinSameDay(today.toDate(), dateRenewShown.toDate());
    }

    @Override
    public void saveRenewWasShownNow() {
        // Epoch milliseconds; logout removes the key, so after logging out isRenewWasShownToday
        // compares against the epoch date.
        sharedPreferences.edit().putLong(lastRenewShownKey, System.currentTimeMillis()).apply();
    }

    /**
     * Returns the caller's default when unset, including after logout removes the digest.
     */
    @Override
    public String getPrivacyPolicyDigest(String defaultValue) {
        return sharedPreferences.getString(privacyPolicyDigestKey, defaultValue);
    }

    @Override
    public void setPrivacyPolicyDigest(String digest) {
        sharedPreferences.edit().putString(privacyPolicyDigestKey, digest).apply();
    }

    /**
     * The content key is not removed by logout, so stored content outlives the session.
     */
    @Override
    public String getPrivacyPolicyContent(String defaultValue) {
        return sharedPreferences.getString(privacyPolicyContentKey, defaultValue);
    }

    @Override
    public void setPrivacyPolicyContent(String content) {
        sharedPreferences.edit().putString(privacyPolicyContentKey, content).apply();
    }

    /**
     * False until set; logout removes it along with the accepted flag and the timestamp.
     */
    @Override
    public boolean wasPrivacyPolicyUpdated() {
        return sharedPreferences.getBoolean(privacyPolicyUpdatedKey, false);
    }

    @Override
    public void setWasPrivacyPolicyUpdated(boolean updated) {
        sharedPreferences.edit().putBoolean(privacyPolicyUpdatedKey, updated).apply();
    }

    /**
     * Returns the timestamp as passed to setWasPrivacyPolicyUpdatedTimestamp, or 0 when unset.
     */
    @Override
    public long getPrivacyPolicyUpdatedTimestamp() {
        return sharedPreferences.getLong(privacyPolicyUpdatedTimestampKey, 0);
    }

    @Override
    public void setWasPrivacyPolicyUpdatedTimestamp(long updatedTimestamp) {
        sharedPreferences.edit().putLong(privacyPolicyUpdatedTimestampKey,
                updatedTimestamp).apply();
    }

    /**
     * False until set, and again after logout.
     */
    @Override
    public boolean wasPrivacyPolicyAccepted() {
        return sharedPreferences.getBoolean(privacyPolicyAcceptedKey, false);
    }

    @Override
    public void setWasPrivacyPolicyAccepted(boolean accepted) {
        sharedPreferences.edit().putBoolean(privacyPolicyAcceptedKey, accepted).apply();
    }

}
