/*
 * Builds four Retrofit REST clients, one each for token exchange, device registration, an app
 * version check and vehicle calls, and exposes them through the VehicleService interface as RxJava
 * Observables. The constructor takes every setting from the Builder and gives each client its own
 * OkHttpClient with logging, header and unauthorized-response interceptors, plus an optional
 * custom TLS socket factory. Session values (access token, refresh token, user id, login name) are
 * pushed in through setters after construction and read by later calls, so those setters must run
 * before user- or vehicle-scoped requests. Multi-step vehicle operations, such as starting climate
 * control and honk-and-blink, chain several requests with flatMap so each step waits for the
 * previous one.
 */
package com.prireto.jaguar.network.retrofit;

import rx.Observable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prireto.jaguar.network.InstantConverter;
import com.prireto.jaguar.network.VehicleService;
import com.prireto.jaguar.network.interceptors.HeadersInterceptor;
import com.prireto.jaguar.network.interceptors.OAuthHeadersInterceptor;
import com.prireto.jaguar.network.interceptors.UnauthorizedInterceptor;
import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.network.model.SubscriptionPackage;
import com.prireto.jaguar.network.model.TokenResponse;
import com.prireto.jaguar.network.model.UserDetails;
import com.prireto.jaguar.network.model.Vehicle;
import com.prireto.jaguar.network.model.VehicleAttributes;
import com.prireto.jaguar.network.model.VehicleStatus;
import com.prireto.jaguar.network.model.VehicleStatusResponse;
import com.ryanharter.auto.value.gson.AutoValueGsonTypeAdapterFactory;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.threeten.bp.Instant;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class RetrofitVehicleService implements VehicleService {
    /**
     * Sent through both the default and OAuth header interceptors and also placed in the
     * device-registration request body.
     */
    private final String deviceId;
    private final String authorizationToken;
    private OAuthApi authApi;
    private DeviceRegistrationApi deviceRegistrationApi;
    private PortalApi portalApi;
    private VehicleApi vehicleApi;

    /**
     * Holds the header interceptor of whichever client was last set up with default headers;
     * setAccessToken writes through it.
     */
    private HeadersInterceptor headersInterceptor;
    private OAuthHeadersInterceptor oAuthHeadersInterceptor;
    /**
     * refreshToken, userId and userLoginName start null and are filled only by their setters;
     * refreshTokens, authenticate and registerDevice read them as they are at call time.
     */
    private String refreshToken;
    private String userId;
    private String userLoginName;
    /**
     * Only stored and reported back by isDemoActive; no request in this class reads it.
     */
    private boolean demoModeActive;

    /**
     * The device id is copied before the setup calls because they read the deviceId field rather
     * than the builder's copy.
     */
    public RetrofitVehicleService(Builder builder) {
        this.deviceId = builder.deviceId;
        this.authorizationToken = builder.authorizationToken;
        // Joins language and country with a hyphen, so "en" and "GB" give "en-GB", while an empty
        // country gives just "en"; localeCountry must not be null because isEmpty is called on it.
        String locale = builder.localeLanguage + ((builder.localeCountry.isEmpty()) ? "" : ("-" + builder.localeCountry));
        // The order matters for shared state: each of the last three calls replaces
        // headersInterceptor, so with setupVehicleApi last, setAccessToken updates only the
        // vehicle client's headers.
        setupAuthApi(builder, locale);
        setupDeviceRegistrationApi(builder, locale);
        setupPortalApi(builder, locale);
        setupVehicleApi(builder, locale);
    }

    /**
     * The token client uses the OAuth header interceptor instead of the default one, so access
     * tokens set later through setAccessToken do not reach it.
     */
    private void setupAuthApi(Builder builder, String locale) {
        OkHttpClient client = new OkHttpClient();
        setupLogging(client);
        setupOAuthHeaders(builder.originator, builder.osType, builder.osVersion, builder.clientVersion, deviceId, builder.telematicsProgram, locale, builder.unauthorizedCallback, client);
        setupCertificatePinning(builder.trustManager, client);
        // Instant fields go through InstantConverter and AutoValue types through the generated
        // adapter factory; HTML escaping is off so characters such as < > & = are written
        // literally in request bodies instead of as unicode escapes.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Instant.class, new InstantConverter())
                .registerTypeAdapterFactory(new AutoValueGsonTypeAdapterFactory())
                .disableHtmlEscaping()
                .create();

        // Retrofit turns the OAuthApi interface into a working implementation whose relative paths
        // are resolved against the OAuth base URL.
        authApi = new RestAdapter.Builder()
                .setEndpoint(builder.oAuthBaseUrl)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .build().create(OAuthApi.class);
    }

    /**
     * Same construction as the token client, but with the default header interceptor and the
     * device registration base URL; HTML escaping is likewise disabled.
     */
    private void setupDeviceRegistrationApi(Builder builder, String locale) {
        OkHttpClient client = new OkHttpClient();
        setupLogging(client);
        setupDefaultHeaders(builder.originator, builder.osType, builder.osVersion, builder.clientVersion, deviceId, builder.telematicsProgram, locale, builder.unauthorizedCallback, client);
        setupCertificatePinning(builder.trustManager, client);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Instant.class, new InstantConverter())
                .registerTypeAdapterFactory(new AutoValueGsonTypeAdapterFactory())
                .disableHtmlEscaping()
                .create();
        deviceRegistrationApi = new RestAdapter.Builder()
                .setEndpoint(builder.deviceRegistrationBaseUrl)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .build().create(DeviceRegistrationApi.class);
    }

    /**
     * Vehicle calls keep Gson's default HTML escaping, unlike the token and registration clients.
     */
    private void setupVehicleApi(Builder builder, String locale) {
        OkHttpClient client = new OkHttpClient();
        setupLogging(client);
        setupDefaultHeaders(builder.originator, builder.osType, builder.osVersion, builder.clientVersion, deviceId, builder.telematicsProgram, locale, builder.unauthorizedCallback, client);
        setupCertificatePinning(builder.trustManager, client);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Instant.class, new InstantConverter())
                .registerTypeAdapterFactory(new AutoValueGsonTypeAdapterFactory())
                .create();

        vehicleApi = new RestAdapter.Builder()
                .setEndpoint(builder.if9CallsBaseUrl)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .build().create(VehicleApi.class);
    }

    /**
     * Portal client for the version check; it is built before the vehicle client, so its header
     * interceptor is the one the vehicle setup replaces in the shared field.
     */
    private void setupPortalApi(Builder builder, String locale) {
        OkHttpClient client = new OkHttpClient();
        setupLogging(client);
        setupDefaultHeaders(builder.originator, builder.osType, builder.osVersion, builder.clientVersion, deviceId, builder.telematicsProgram, locale, builder.unauthorizedCallback, client);
        setupCertificatePinning(builder.trustManager, client);
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Instant.class, new InstantConverter())
                .registerTypeAdapterFactory(new AutoValueGsonTypeAdapterFactory())
                .create();

        portalApi = new RestAdapter.Builder()
                .setEndpoint(builder.portalBaseUrl)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(client))
                .build().create(PortalApi.class);
    }

    /**
     * Each call creates a fresh interceptor and stores it in the shared field, replacing the
     * previous one, while the earlier client keeps its own instance in its interceptor list. The
     * combined locale string arrives here as the localeLanguage argument.
     */
    private void setupDefaultHeaders(String originator, String osType, String osVersion, String clientVersion, String deviceId, String telematicsProgram, String localeLanguage, UnauthorizedInterceptor.UnauthorizedCallback unauthorizedCallback, OkHttpClient client) {

        headersInterceptor = new HeadersInterceptor(originator, osType, osVersion, clientVersion, deviceId, telematicsProgram, localeLanguage);
        client.interceptors().add(headersInterceptor);
        // Added after the header interceptor and given this service and the builder's callback, so
        // one service instance backs every client's unauthorized handling.
        client.interceptors().add(new UnauthorizedInterceptor(this, unauthorizedCallback));
    }

    private void setupOAuthHeaders(String originator, String osType, String osVersion, String clientVersion, String deviceId, String telematicsProgram, String localeLanguage, UnauthorizedInterceptor.UnauthorizedCallback unauthorizedCallback, OkHttpClient client) {
        // Stored in its own field, so default-header setup never replaces it.
        oAuthHeadersInterceptor = new OAuthHeadersInterceptor(originator, osType, osVersion, clientVersion, deviceId, telematicsProgram, localeLanguage);
        client.interceptors().add(oAuthHeadersInterceptor);
        client.interceptors().add(new UnauthorizedInterceptor(this, unauthorizedCallback));
    }

    /**
     * With no trust manager the client keeps OkHttp's default TLS setup; otherwise a TLS context
     * built around the supplied manager provides the socket factory.
     */
    private void setupCertificatePinning(X509TrustManager trustManager, OkHttpClient client) {
        if (trustManager != null) {
            SSLSocketFactory sslSocketFactory;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null random source make the context use its defaults for
                // those, so only the trust decision is customised.
                sslContext.init(null, new TrustManager[]{trustManager}, null);

                sslSocketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // A failure here is rethrown unchecked, so the constructor and Builder.build fail
                // rather than continuing with default TLS.
                throw new RuntimeException(e);
            }
            client.setSslSocketFactory(sslSocketFactory);
        }
    }

    private void setupLogging(OkHttpClient client) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE means the interceptor passes requests and responses through without writing
        // anything.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        client.interceptors().add(httpLoggingInterceptor);
    }

    @Override
    public Observable<TokenResponse> login(String loginName, String password) {
        // Password login: sends login name and password in a TokenRequest; storing the returned
        // tokens through the setters is left to the caller.
        return authApi.tokens(TokenRequest.create(loginName, password));
    }

    @Override
    public Observable<TokenResponse> refreshTokens() {
        // Uses the refresh token last given to setRefreshToken, or null if none was set.
        return authApi.tokens(RefreshTokenRequest.create(refreshToken));
    }

    @Override
    public Observable<Void> registerDevice(String deviceGuid, long expiryTime, String authorizationToken) {
        // The login name in the path comes from setUserLoginName rather than a parameter and the
        // device id comes from the builder; the authorizationToken argument shadows the field and
        // is what goes into the body.
        return deviceRegistrationApi.registerDevice(userLoginName, RegisterDeviceRequest.create(deviceGuid, expiryTime, deviceId, authorizationToken));
    }

    @Override
    public Observable<UserDetails> getUserDetailsFromId(String userLoginName) {
        return vehicleApi.getUserDetailsFromId(userLoginName);
    }

    @Override
    public Observable<List<Vehicle>> getUserVehicles(String userId) {
        // Unwraps the response wrapper so callers get only the vehicle list.
        return vehicleApi.getUserVehicles(userId).map((response) -> response.vehicles());
    }

    @Override
    public void setAccessToken(String accessToken) {
        // Requests from the client owning that interceptor pick up the new token; the token
        // client's separate OAuth interceptor is not touched.
        headersInterceptor.setAccessToken(accessToken);
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    @Override
    public void setDemoModeActive(boolean demoModeActive) {
        this.demoModeActive = demoModeActive;
    }

    @Override
    public boolean isDemoActive() {
        return demoModeActive;
    }

    @Override
    public Observable<String> authenticate(String vin, String pin, ServiceType serviceType) {
        // The service type's name and the pin form the request body; the vin and the user id set
        // through setUserId fill the path.
        AuthenticateRequest request = new AuthenticateRequest(serviceType.getServiceName(), pin);

        // Only the token from the response is emitted, ready to be placed in a follow-up command
        // request.
        return vehicleApi.authenticate(vin, userId, request).map(AuthenticateResponse::getToken);
    }

    @Override
    public Observable<Void> remoteUnlock(String vin, String unlockToken) {
        // The server's map reply is discarded and replaced by null so the Observable fits the Void
        // return type; errors still propagate to the subscriber.
        return vehicleApi.remoteUnlock(vin, new RemoteUnlockRequest(unlockToken)).map((x) -> null);
    }

    @Override
    public Observable<Void> remoteLock(String vin, String lockToken) {
        return vehicleApi.remoteLock(vin, new RemoteLockRequest(lockToken)).map((x) -> null);
    }

    @Override
    public Observable<VehicleStatus> vehicleStatus(String vin) {
        // Converts the raw status response into the VehicleStatus model through
        // VehicleStatusResponseConverter.
        return vehicleApi.vehicleStatus(vin).map((response) -> VehicleStatusResponseConverter.convert(response));
    }

    @Override
    public Observable<VehicleAttributes> vehicleAttributes(String vin) {

        return vehicleApi.vehicleAttributes(vin);
    }

    @Override
    public Observable<List<SubscriptionPackage>> vehicleSubscriptionPackages(String vin) {
        // Unwraps the response so callers receive just the package list.
        return vehicleApi.vehicleSubscriptionPackages(vin).map((response) -> response.subscriptionPackages());
    }

    @Override
    public Observable<Void> startClimateControl(String vin, String climateControlToken, String climateControlSecurityPin, float targetTemperature) {
        // the vehicle expects the target temperature in half-degree steps
        int targetTempValue = Math.round(targetTemperature * 2);
        // First reads the current target temperature setting and compares its value with the
        // half-degree count: 21.5 gives 43, and 21.3 gives 42.6, which rounds to 43.
        return vehicleApi.getTargetTemperature(vin)
                .flatMap((response) -> {
                    // If the vehicle already holds that value, the setting and provisioning steps
                    // are skipped and the engine is started directly with the climate control
                    // token.
                    if (targetTempValue == response.getValue()) {
                        return vehicleApi.engineOn(vin, new EngineOnRequest(climateControlToken));
                    } else {
                        // Otherwise four requests run strictly in sequence: write the new value
                        // reusing the applied flag and key from the read, authenticate in service
                        // mode with the security pin, provision with the new token, then start the
                        // engine. An error at any step ends the chain, so the engine-on request is
                        // not sent.
                        return vehicleApi.setTargetTemperature(vin, new SetTargetTemperatureRequest(response.isApplied(), response.getKey(), targetTempValue))
                                .flatMap((innerResponse) -> authenticate(vin, climateControlSecurityPin, ServiceType.SERVICE_MODE))
                                .flatMap((token) -> vehicleApi.provision(vin, new ProvisionRequest(token, "provisioning")))
                                .flatMap((innerResponse) -> vehicleApi.engineOn(vin, new EngineOnRequest(climateControlToken)));
                    }
                }).map((x) -> null);
    }

    @Override
    public Observable<Void> stopClimateControl(String vin, String climateControlToken) {
        // Stopping needs only the climate control token; no temperature or provisioning steps are
        // involved.
        return vehicleApi.engineOff(vin, new EngineOffRequest(climateControlToken)).map((x) -> null);
    }

    @Override
    public Observable<Void> honkAndBlink(String vin) {
        // Gets a fresh honk-and-blink token using a fixed pin string rather than a caller-supplied
        // one, then sends the command with that token.
        return authenticate(vin, "0001", ServiceType.HONK_AND_BLINK)
                .flatMap((token) -> vehicleApi.honkAndBlink(vin, new HonkBlinkRequest(token)))
                .map((x) -> null);
    }

    @Override
    public Observable<Void> healthStatus(String vin, String vehicleStatusToken) {
        // Unlike the lock and engine calls, this endpoint is declared to return Void, so no
        // mapping is needed.
        return vehicleApi.healthStatus(vin, HealthStatusRequest.create(vehicleStatusToken));
    }

    @Override
    public Observable<VersionCompatibilityResponse> getVersionCompatibility(String appVersion, String platform, String tenant) {
        // The tenant fills the first path segment, so the request URL differs per tenant under the
        // portal base URL.
        return portalApi.checkVersionCompatibility(tenant, VersionCompatibilityRequest.create(appVersion, platform));
    }

    /**
     * Both methods post to the same token path; Java picks the overload by body type, one for
     * password login and one for refresh.
     */
    interface OAuthApi {
        @POST("/ifas/jlr/tokens")
        Observable<TokenResponse> tokens(@Body TokenRequest body);

        @POST("/ifas/jlr/tokens")
        Observable<TokenResponse> tokens(@Body RefreshTokenRequest body);

    }

    /**
     * The login name is substituted into the path segment named in the Path annotation.
     */
    interface DeviceRegistrationApi {
        @POST("/ifop/jlr/users/{userLoginName}/clients")
        Observable<Void> registerDevice(@Path("userLoginName") String userLoginName, @Body RegisterDeviceRequest registerDeviceRequest);
    }

    /**
     * Declares a JSON content type for this call alone.
     */
    interface PortalApi {
        @Headers("Content-Type: application/json")
        @POST("/{endpoint}/app-version-check/compare")
        Observable<VersionCompatibilityResponse> checkVersionCompatibility(@Path("endpoint") String tenant, @Body VersionCompatibilityRequest request);

    }

    /**
     * Relative paths are resolved against the vehicle base URL; the Accept and Content-Type values
     * in each Headers annotation apply only to their own method and ask for specific versioned
     * media types.
     */
    interface VehicleApi {
        @GET("/if9/jlr/users")
        @Headers({"Accept: application/vnd.cyvovel.ngtp.if9.User-v3+json"})
        Observable<UserDetails> getUserDetailsFromId(@Query("loginName") String loginName);

        @GET("/if9/jlr/vehicles/{vin}/status")
        @Headers({"Accept: application/vnd.ngtp.org.if9.healthstatus-v2+json"})
        Observable<VehicleStatusResponse> vehicleStatus(@Path("vin") String vin);

        @GET("/if9/jlr/vehicles/{vin}/attributes")
        @Headers({"Accept: application/vnd.ngtp.org.VehicleAttributes-v3+json",
                "Content-Type: application/json"})
        Observable<VehicleAttributes> vehicleAttributes(@Path("vin") String vin);

        @GET("/if9/jlr/vehicles/{vin}/subscriptionpackages")
        Observable<SubscriptionPackagesResponse> vehicleSubscriptionPackages(@Path("vin") String vin);

        /**
         * The primaryOnly=true query is fixed in the path, so every call asks only for primary
         * vehicles.
         */
        @GET("/if9/jlr/users/{userId}/vehicles?primaryOnly=true")
        Observable<VehicleResponse> getUserVehicles(@Path("userId") String userId);

        /**
         * Returns a response whose token becomes the body of the following command request.
         */
        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.AuthenticateRequest-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/users/{userId}/authenticate")
        Observable<AuthenticateResponse> authenticate(@Path("vin") String vin, @Path("userId") String userId, @Body AuthenticateRequest body);

        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/unlock")
        Observable<Map<String, String>> remoteUnlock(@Path("vin") String vin, @Body RemoteUnlockRequest body);

        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/lock")
        Observable<Map<String, String>> remoteLock(@Path("vin") String vin, @Body RemoteLockRequest body);

        /**
         * Reads a single named setting whose value, key and applied flag feed startClimateControl.
         */
        @GET("/if9/jlr/vehicles/{vin}/settings/ClimateControlRccTargetTemp")
        Observable<GetTargetTempResponse> getTargetTemperature(@Path("vin") String vin);

        /**
         * Writes a setting through the generic settings path; the body carries the key and applied
         * flag copied from the earlier read together with the new value.
         */
        @POST("/if9/jlr/vehicles/{vin}/settings")
        Observable<Map<String, String>> setTargetTemperature(@Path("vin") String vin, @Body SetTargetTemperatureRequest body);

        /**
         * Called only from startClimateControl, after a service-mode authentication supplies its
         * token.
         */
        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/prov")
        Observable<Map<String, String>> provision(@Path("vin") String vin, @Body ProvisionRequest body);

        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/engineOn")
        Observable<Map<String, String>> engineOn(@Path("vin") String vin, @Body EngineOnRequest body);

        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/engineOff")
        Observable<Map<String, String>> engineOff(@Path("vin") String vin, @Body EngineOffRequest body);

        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/honkBlink")
        Observable<Map<String, String>> honkAndBlink(@Path("vin") String vin, @Body HonkBlinkRequest body);


        @Headers({"Content-Type: application/vnd.cyvovel.ngtp.if9.StartServiceConfiguration-v2+json"})
        @POST("/if9/jlr/vehicles/{vin}/healthstatus")
        Observable<Void> healthStatus(@Path("vin") String vin, @Body HealthStatusRequest body);

    }

    /**
     * Collects settings through chained setters that each return the builder; build hands the
     * builder to the service constructor, which reads the private fields directly. The locale
     * country must be set, even to an empty string, before build, since the constructor calls
     * isEmpty on it.
     */
    public static class Builder {
        private String oAuthBaseUrl;
        private String deviceRegistrationBaseUrl;
        private String if9CallsBaseUrl;
        private String originator;
        private String osType;
        private String osVersion;
        private String deviceId;
        private String authorizationToken;
        private String clientVersion;
        private String portalBaseUrl;
        private String localeLanguage;
        private String localeCountry;
        private String telematicsProgram;
        /**
         * Left null, no custom socket factory is installed and OkHttp's default TLS checks apply.
         */
        private X509TrustManager trustManager = null;
        private UnauthorizedInterceptor.UnauthorizedCallback unauthorizedCallback;
        private HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.BODY;

        public Builder setOAuthBaseUrl(String oAuthBaseUrl) {
            this.oAuthBaseUrl = oAuthBaseUrl;
            return this;
        }

        public Builder setDeviceRegistrationBaseUrl(String deviceRegistrationBaseUrl) {
            this.deviceRegistrationBaseUrl = deviceRegistrationBaseUrl;
            return this;
        }

        public Builder setIf9CallsBaseUrl(String if9CallsBaseUrl) {
            this.if9CallsBaseUrl = if9CallsBaseUrl;
            return this;
        }

        public Builder setPortalBaseUrl(String portalBaseUrl) {
            this.portalBaseUrl = portalBaseUrl;
            return this;
        }

        public Builder setOriginator(String originator) {
            this.originator = originator;
            return this;
        }

        public Builder setOsType(String osType) {
            this.osType = osType;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Builder setLocaleLanguage(String language) {
            this.localeLanguage = language;
            return this;
        }

        public Builder setLocaleCountry(String localeCountry) {
            this.localeCountry = localeCountry;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setAuthorizationToken(String authorizationToken) {
            this.authorizationToken = authorizationToken;
            return this;
        }

        public Builder setTelematicsProgram(String telematicsProgram) {
            this.telematicsProgram = telematicsProgram;
            return this;
        }

        public Builder setTrustManager(X509TrustManager trustManager) {
            this.trustManager = trustManager;
            return this;
        }

        public Builder setUnauthorizedCallback(UnauthorizedInterceptor.UnauthorizedCallback unauthorizedCallback) {
            this.unauthorizedCallback = unauthorizedCallback;
            return this;
        }

        private Builder setLoggingLevel(HttpLoggingInterceptor.Level loggingLevel) {
            this.loggingLevel = loggingLevel;
            return this;
        }

        /**
         * Each call constructs a new service with four new HTTP clients; later setter calls on the
         * builder do not affect services already built.
         */
        public RetrofitVehicleService build() {
            return new RetrofitVehicleService(this);
        }
    }
}
