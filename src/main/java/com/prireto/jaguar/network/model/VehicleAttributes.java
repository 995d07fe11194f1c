/*
 * Describes one vehicle's attributes as an immutable AutoValue record read from JSON by its
 * generated Gson adapter. Properties without @Nullable are required, so the generated constructor
 * rejects a null for any such object property. The int properties grossWeight, modelYear and
 * numberOfDoors cannot be null at all. Several numeric-looking values, such as fuelTankVolume and
 * seatsQuantity, are kept as strings, so callers parse them where needed.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.prireto.jaguar.network.retrofit.TelematicsDevice;

import java.util.List;

import javax.annotation.Nullable;

@AutoValue
public abstract class VehicleAttributes {
    public static TypeAdapter<VehicleAttributes> typeAdapter(Gson gson) {
        return new AutoValue_VehicleAttributes.GsonTypeAdapter(gson);
    }
    /**
     * Each element is an AvailableService; the list itself is required, though it may be empty.
     */
    public abstract List<AvailableService> availableServices();
    public abstract String bodyType();
    @Nullable public abstract String carLocatorMapDistance();
    @Nullable public abstract String constructionDate();
    public abstract String country();
    @Nullable public abstract String deliveryDate();
    public abstract String deviceState();
    public abstract String engineCode();
    public abstract String exteriorCode();
    public abstract String exteriorColorName();
    @Nullable public abstract String fuelTankVolume();
    public abstract String fuelType();
    public abstract String gearboxCode();
    public abstract int grossWeight();
    @Nullable public abstract String interiorCode();
    @Nullable public abstract String interiorColorName();
    @Nullable public abstract String market();
    public abstract int modelYear();
    public abstract String nickname();
    public abstract int numberOfDoors();
    public abstract String registrationNumber();
    @Nullable public abstract String roofType();
    public abstract TelematicsDevice telematicsDevice();
    @Nullable public abstract String seatsQuantity();
    @Nullable public abstract String subscriptionType();
    @Nullable public abstract String timeFullyAccessible();
    @Nullable public abstract String timePartiallyAccessible();
    @Nullable public abstract String tyreDimensionCode();
    @Nullable public abstract String tyreInflationPressureHeavyCode();
    @Nullable public abstract String tyreInflationPressureLightCode();
    public abstract String vehicleBrand();
    public abstract String vehicleType();
    public abstract String vehicleTypeCode();
}
