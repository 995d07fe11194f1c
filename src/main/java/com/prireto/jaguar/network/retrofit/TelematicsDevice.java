/*
 * Immutable serial number and IMEI pair; its accessors are package-private, and typeAdapter
 * supplies its Gson adapter.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

@AutoValue
public abstract class TelematicsDevice {
    public static TypeAdapter<TelematicsDevice> typeAdapter(Gson gson) {
        return new AutoValue_TelematicsDevice.GsonTypeAdapter(gson);
    }

    abstract String serialNumber();

    abstract String imei();
}
