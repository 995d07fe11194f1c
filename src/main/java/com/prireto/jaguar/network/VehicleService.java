/*
 * Declares the vehicle server's calls as observables, together with setters for the session values
 * of tokens, user id, login name and demo flag. Calls that return Observable<Void> report only
 * success or failure, with no data. The remote commands and the status calls are keyed by the
 * vehicle's VIN.
 */
package com.prireto.jaguar.network;

import rx.Observable;

import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.network.model.SubscriptionPackage;
import com.prireto.jaguar.network.model.TokenResponse;
import com.prireto.jaguar.network.model.UserDetails;
import com.prireto.jaguar.network.model.Vehicle;
import com.prireto.jaguar.network.model.VehicleAttributes;
import com.prireto.jaguar.network.model.VehicleStatus;
import com.prireto.jaguar.network.retrofit.VersionCompatibilityResponse;

import java.util.List;

/**
 * The vehicle server's calls as observables: sign-in and tokens, the user's vehicles and their
 * data, and the remote commands.
 */
public interface VehicleService {
    /**
     * Signs in with name and password; refreshTokens takes no arguments and so must rely on a
     * refresh token set earlier through setRefreshToken.
     */
    Observable<TokenResponse> login(String loginName, String password);

    Observable<TokenResponse> refreshTokens();

    Observable<Void> registerDevice(String deviceGuid, long expiryTime, String authorizationToken);

    Observable<UserDetails> getUserDetailsFromId(String userLoginName);

    Observable<List<Vehicle>> getUserVehicles(String userId);

    /**
     * These setters return nothing; they keep session state inside the implementation instead of
     * passing it to each call.
     */
    void setAccessToken(String accessToken);

    void setRefreshToken(String refreshToken);

    void setUserId(String userId);

    void setUserLoginName(String userLoginName);

    void setDemoModeActive(boolean demoModeActive);

    /**
     * UnauthorizedInterceptor reads this to skip its sign-out callback while demo mode is on.
     */
    boolean isDemoActive();

    /**
     * Checks a PIN for one service type and returns a String; the lock, unlock, climate and health
     * calls each take such a token as a parameter.
     */
    Observable<String> authenticate(String vin, String pin, ServiceType serviceType);

    Observable<Void> remoteUnlock(String vin, String unlockToken);

    Observable<Void> remoteLock(String vin, String lockToken);

    Observable<VehicleStatus> vehicleStatus(String vin);

    Observable<VehicleAttributes> vehicleAttributes(String vin);

    Observable<List<SubscriptionPackage>> vehicleSubscriptionPackages(String vin);

    /**
     * Starting climate control needs both a token and the security PIN again, plus the target
     * temperature.
     */
    Observable<Void> startClimateControl(String vin, String climateControlToken, String climateControlSecurityPin, float targetTemperature);

    Observable<Void> stopClimateControl(String vin, String climateControlToken);

    Observable<Void> honkAndBlink(String vin);

    Observable<Void> healthStatus(String vin, String vehicleStatusToken);

    /**
     * Asks whether this app version is still supported for the given platform and tenant.
     */
    Observable<VersionCompatibilityResponse> getVersionCompatibility(String appVersion, String platform, String tenant);
}
