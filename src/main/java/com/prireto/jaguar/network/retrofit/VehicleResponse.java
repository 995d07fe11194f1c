/*
 * Immutable response wrapping a list of vehicles; typeAdapter returns the Gson adapter that reads
 * and writes it as an object with one vehicles key.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.prireto.jaguar.network.model.Vehicle;

import java.util.List;

@AutoValue
public abstract class VehicleResponse {
    public static TypeAdapter<VehicleResponse> typeAdapter(Gson gson) {
        return new AutoValue_VehicleResponse.GsonTypeAdapter(gson);
    }

    public abstract List<Vehicle> vehicles();
}
