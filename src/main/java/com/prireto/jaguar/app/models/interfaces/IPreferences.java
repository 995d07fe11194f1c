/*
 * Contract for the user's session and settings state: login identity and tokens with their expiry
 * times, service and portal URLs, PIN, demo mode, target server, privacy policy and terms
 * acceptance, market and unit choices, and flags for reminders and panels already shown. Most
 * values come as a getter and setter pair, several getters take a caller-supplied default, and a
 * few setters take no argument at all.
 */
package com.prireto.jaguar.app.models.interfaces;

import android.support.annotation.NonNull;

import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.models.Vehicle;

import javax.annotation.Nullable;

public interface IPreferences {

    boolean isLoggedIn();

    void setUserId(String id);

    String getUserId();

     /**
      * Nullable, unlike getUserLoginNameOrEmpty below, which is annotated non-null; callers that
      * cannot handle null should use that one.
      */
     @Nullable
     String getUserLoginName();

     @NonNull
     String getUserLoginNameOrEmpty();

     void setUserLoginName(String loginName);

    String getCompatibilityState();

    void setCompatibilityState(String compatibilityState);

    String getVersionCompatibilityState();

    void setVersionCompatibilityState(String compatibilityState);

    String getCurrentCountryCode();

    void setCurrentCountryCode(String countryCode);

    void setAccessToken(String accessToken);

    String getAccessToken();

    String getAuthorizationToken();

    void setAuthorizationToken(String authorizationToken);

    boolean areTokensExpired();

    /**
     * Each URL getter here and below takes the caller's default address as its argument.
     */
    String getCreateAccountUrlAddress(String defaultUrl);

    String getDeviceId();

    Vehicle getSelectedVehicle();

    void setSelectedVehicle(Vehicle vehicle);

    /**
     * Two expiry times exist: a calculated one written through setTokenExpiration and an original
     * one that has only a getter here.
     */
    long getTokensCalculatedExpirationTime();

    void setTokenExpiration(long tokensCalculatedExpirationTime);

    long getTokensOriginalExpirationTime();

    String getRefreshToken();

    void setRefreshToken(String token);

    /**
     * Paired with clearRefreshCompletionTime and updateRefreshCompletionTime, neither of which
     * takes a value.
     */
    long getRefreshCompletionTime();

    void clearRefreshCompletionTime();

    void updateRefreshCompletionTime();

    String getRegisterUrlAddress(String defaultUrl);

    String getECommerceUrlAddress(String defaultUrl);

    String getOAuthUrlAddress(String defaultUrl);

    String getAddVehicleUrlAddress(String defaultUrl);

    String getPortalUrlAddress(String defaultUrl);

    String getTermsConditionsUrlAddress(String defaultUrl);

    String getRequestUrlAddress(String defaultUrl);

    void setPin(String pin);

    String getPin();

    /**
     * Stores a count of PIN attempts that is read back through numberOfPinTries.
     */
    void setNumberOfPinTries(int numberOfPinTries);

    int numberOfPinTries();

    boolean isTheftAlertActive();

    void setTheftAlertActive(boolean isActive);

    void setDemoModeActive(boolean isActive);

    boolean isDemoModeActive();

    int getDemoEngineRemainingRuntime();

    /**
     * The argument is in minutes.
     */
    void setDemoEngineRemainingRuntime(int minutes);

    String getDatabaseVersion();

    void setDatabaseVersion(String version);

    void logout();

    void logoutIf32BitVersion();

    void setCurrentTargetServer(ServerEnvironment targetServer);

    ServerEnvironment getTargetServerType();

    /**
     * Both flags take a caller-supplied default value.
     */
    boolean isUseCertificatePin(boolean defaultValue);

    boolean isNoSSLVerification(boolean defaultValue);

    String getMarketsUrlAddress(String defaultUrl);

    String getVersionCompareUrlAddress(String defaultUrl);

    /**
     * Acceptance is keyed by the pair of country code and market code, and the setter takes the
     * same pair.
     */
    boolean hasAcceptedTermsAndConditions(String countryCode, String marketCode);

    void setAcceptedTermsAndConditions(String countryCode, String marketCode);

    boolean getVersionValidityCheck();

    /**
     * The parameter is named isVersionOutOfDate and is read back through getVersionValidityCheck.
     */
    void setVersionValidityCheck(boolean isVersionOutOfDate);

    boolean shouldShowTourMode();

    void setTourModeShown();

    boolean isAnyOperationPerformed();

    /**
     * Performed flags are kept per Operation.Type; isAnyOperationPerformed and removeAllOperations
     * cover all types at once.
     */
    boolean isOperationPerformed(Operation.Type operation);

    void setOperationPerformed(Operation.Type operation, boolean performed);

    void removeAllOperations();

    boolean wasPrivacyPolicyAccepted();

    boolean wasPrivacyPolicyUpdated();

    void setWasPrivacyPolicyAccepted(boolean wasPrivacyPolicyAccepted);

    void setWasPrivacyPolicyUpdated(boolean wasPrivacyPolicyUpdated);

    String getPrivacyPolicyDigest(String defaultValue);

    void setPrivacyPolicyDigest(String privacyPolicyDigest);

    void setPrivacyPolicyContent(String privacyPolicyContent);

    String getPrivacyPolicyContent(String defaultValue);

    @SuppressWarnings("unused")
    long getPrivacyPolicyUpdatedTimestamp();

    /**
     * Takes the timestamp in seconds.
     */
    void setWasPrivacyPolicyUpdatedTimestamp(long timeStampInSeconds);

     String getServiceIDFailedOnAppBackground();

     /**
      * The stored string is passed in under the parameter name commandType.
      */
     void setServiceIDFailedOnAppBackground(String commandType);

    boolean isAnalyticsEnabled();

    void setAnalyticsEnabled(boolean analyticsEnabled);

    String getSelectedMarket();

    void setSelectedMarket(String selectedMarket);

    String getSelectedDefaultLanguage();

    void setSelectedDefaultLanguage(String selectedDefaultLanguage);

    String getSelectedCountryCode();

    void setSelectedCountryCode(String selectedCountryCode);

    void setSelectedDateFormat(String dateFormat);

    void setSelectedUnitsOfMeasurement(String unitsOfMeasurement);

    /**
     * Sets index and value in one call; the three getters below read back a Celsius value, the
     * value and the index.
     */
    void setSelectedTemperatureValueAndIndex(int index, float value);

    float getSelectedTargetTemperatureCelsiusValue();

    float getSelectedTargetTemperatureValue();

    int getSelectedTargetTemperatureIndex();

    boolean isShowDoNotRemindMe();

    void setShowDoNotRemindMeInNotePanel(boolean isShowDoNotRemindMe);

    boolean isDoNotRemindeMe(NotePanelDoNotRemindMe type);

    void setNotePanelDontRemindMeAgain(NotePanelDoNotRemindMe type);

    boolean isRenewWasShownToday();

    void saveRenewWasShownNow();

    /**
     * Kinds of note panel whose do-not-remind choice is stored per constant through
     * setNotePanelDontRemindMeAgain and checked through isDoNotRemindeMe.
     */
    enum NotePanelDoNotRemindMe {
        LOGIN, REON, HBLF, RHON, RISM, RDU, RDL, RENEW
    }

    void setChargingRateUnit(UserPreferences.ChargingRate rate);

    int getVehiclesCount();
    void setVehiclesCount(int vehiclesCount);

    /**
     * Takes the default flag value from the caller.
     */
    boolean getFeuFeatureFlag(boolean defaultFeuFeature);

     String getSelectedVehicleVin();

    boolean getVHSUpdateRequiredOnLogin();
    void setVHSUpdateRequiredOnLogin(boolean isUpdateRequired);

    long getTripReceivedTime();

    /**
     * Takes no argument, unlike most setters here; getTripReceivedTime returns the value as a
     * long.
     */
    void setTripReceivedTime();

     void setLastRemindedToUpdateApp();

    boolean hasReminderToUpdateAppTimePassed();
 }
