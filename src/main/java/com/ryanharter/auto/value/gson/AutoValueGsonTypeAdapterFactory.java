/*
 * Gson type adapter factory that hands out the static typeAdapter(Gson) of twenty network model
 * classes. create compares the requested raw type against the classes one by one with
 * isAssignableFrom and returns the first match's adapter, cast to the requested type. Any other
 * type gets null, so Gson moves on to its other factories.
 */
package com.ryanharter.auto.value.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.prireto.jaguar.network.model.Address;
import com.prireto.jaguar.network.model.AvailableService;
import com.prireto.jaguar.network.model.Contact;
import com.prireto.jaguar.network.model.Subscription;
import com.prireto.jaguar.network.model.SubscriptionPackage;
import com.prireto.jaguar.network.model.Subscriptions;
import com.prireto.jaguar.network.model.TokenResponse;
import com.prireto.jaguar.network.model.UserDetails;
import com.prireto.jaguar.network.model.UserPreferences;
import com.prireto.jaguar.network.model.Vehicle;
import com.prireto.jaguar.network.model.VehicleAttributes;
import com.prireto.jaguar.network.retrofit.HealthStatusRequest;
import com.prireto.jaguar.network.retrofit.RefreshTokenRequest;
import com.prireto.jaguar.network.retrofit.RegisterDeviceRequest;
import com.prireto.jaguar.network.retrofit.SubscriptionPackagesResponse;
import com.prireto.jaguar.network.retrofit.TelematicsDevice;
import com.prireto.jaguar.network.retrofit.TokenRequest;
import com.prireto.jaguar.network.retrofit.VehicleResponse;
import com.prireto.jaguar.network.retrofit.VersionCompatibilityRequest;
import com.prireto.jaguar.network.retrofit.VersionCompatibilityResponse;

public final class AutoValueGsonTypeAdapterFactory implements TypeAdapterFactory {
  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    // Only the raw class is checked; generic arguments of the token play no part.
    Class<? super T> clazz = type.getRawType();
    // isAssignableFrom also matches subclasses of each model, so a request for a subclass gets the
    // model's adapter.
    if (VersionCompatibilityResponse.class.isAssignableFrom(clazz)) {
      // A new adapter is built from gson on every call; Gson caches the adapter it receives per
      // type.
      return (TypeAdapter<T>) VersionCompatibilityResponse.typeAdapter(gson);
    }
    // Order matters only if a requested class is assignable to more than one listed class; the
    // earlier check wins.
    if (TokenRequest.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) TokenRequest.typeAdapter(gson);
    }
    if (VehicleResponse.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) VehicleResponse.typeAdapter(gson);
    }
    if (TelematicsDevice.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) TelematicsDevice.typeAdapter(gson);
    }
    if (RegisterDeviceRequest.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) RegisterDeviceRequest.typeAdapter(gson);
    }
    if (VersionCompatibilityRequest.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) VersionCompatibilityRequest.typeAdapter(gson);
    }
    if (RefreshTokenRequest.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) RefreshTokenRequest.typeAdapter(gson);
    }
    if (HealthStatusRequest.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) HealthStatusRequest.typeAdapter(gson);
    }
    if (SubscriptionPackagesResponse.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) SubscriptionPackagesResponse.typeAdapter(gson);
    }
    if (VehicleAttributes.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) VehicleAttributes.typeAdapter(gson);
    }
    if (AvailableService.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) AvailableService.typeAdapter(gson);
    }
    if (SubscriptionPackage.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) SubscriptionPackage.typeAdapter(gson);
    }
    if (Contact.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) Contact.typeAdapter(gson);
    }
    if (Subscriptions.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) Subscriptions.typeAdapter(gson);
    }
    if (Address.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) Address.typeAdapter(gson);
    }
    if (UserPreferences.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) UserPreferences.typeAdapter(gson);
    }
    if (TokenResponse.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) TokenResponse.typeAdapter(gson);
    }
    if (Vehicle.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) Vehicle.typeAdapter(gson);
    }
    if (Subscription.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) Subscription.typeAdapter(gson);
    }
    if (UserDetails.class.isAssignableFrom(clazz)) {
      return (TypeAdapter<T>) UserDetails.typeAdapter(gson);
    }
    // Null tells Gson this factory does not handle the type, not that conversion failed.
    return null;
  }
}
