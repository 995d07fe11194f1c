/*
 * Describes one vehicle service as an optional service type plus two flags, and supplies Gson an
 * adapter for it.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

@AutoValue
public abstract class AvailableService {

  /**
   * Only this property may be null; the two boolean flags are primitives and always hold a value.
   */
  @Nullable
  public abstract ServiceType serviceType();

  public abstract boolean vehicleCapable();

  public abstract boolean serviceEnabled();

  public static TypeAdapter<AvailableService> typeAdapter(Gson gson) {
    return new AutoValue_AvailableService.GsonTypeAdapter(gson);
  }
}
