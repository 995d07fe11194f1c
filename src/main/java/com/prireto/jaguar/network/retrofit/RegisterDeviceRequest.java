/*
 * Immutable device registration request, serialized by the Gson adapter that typeAdapter returns.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class RegisterDeviceRequest {
    static RegisterDeviceRequest create(String accessToken, long expiresIn, String deviceId, String authorizationToken) {
        // Arguments arrive as token, expiry, device id and authorization token but are passed in
        // accessor order; keep both lists in step if either changes.
        return new AutoValue_RegisterDeviceRequest(accessToken, deviceId, authorizationToken, expiresIn);
    }

    public static TypeAdapter<RegisterDeviceRequest> typeAdapter(Gson gson) {
        return new AutoValue_RegisterDeviceRequest.GsonTypeAdapter(gson);
    }

    public abstract String accessToken();

    public abstract String deviceID();

    public abstract String authorizationToken();

    public abstract long expiresIn();
}
