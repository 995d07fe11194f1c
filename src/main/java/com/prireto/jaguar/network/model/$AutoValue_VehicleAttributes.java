/*
 * Holds one vehicle's attributes as an immutable value whose fields are all set once, by the
 * constructor. The constructor throws NullPointerException for every reference argument not marked
 * @Nullable, so the accessors for those fields never return null, while the @Nullable ones may.
 * toString, equals and hashCode each walk the same fields in the same declaration order. equals
 * reads the other object only through its VehicleAttributes accessors, so any VehicleAttributes
 * holding matching values compares equal to this one.
 */
package com.prireto.jaguar.network.model;

import com.prireto.jaguar.network.retrofit.TelematicsDevice;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Both the class and its constructor are package-private, so instances come only from subclasses
 * in this package, and every one of them passes its values through the constructor's null checks.
 */
abstract class $AutoValue_VehicleAttributes extends VehicleAttributes {

  private final String engineCode;
  @Nullable
  private final String seatsQuantity;
  private final String exteriorColorName;
  private final String exteriorCode;
  @Nullable
  private final String interiorColorName;
  @Nullable
  private final String interiorCode;
  @Nullable
  private final String tyreDimensionCode;
  @Nullable
  private final String tyreInflationPressureLightCode;
  @Nullable
  private final String tyreInflationPressureHeavyCode;
  private final String fuelType;
  @Nullable
  private final String fuelTankVolume;
  /**
   * int fields have no null state and no range check. equals compares them with ==, and hashCode
   * XORs their raw value in.
   */
  private final int grossWeight;
  private final int modelYear;
  @Nullable
  private final String constructionDate;
  @Nullable
  private final String deliveryDate;
  private final int numberOfDoors;
  private final String country;
  private final String registrationNumber;
  @Nullable
  private final String carLocatorMapDistance;
  private final String vehicleBrand;
  private final String vehicleType;
  private final String vehicleTypeCode;
  private final String bodyType;
  private final String gearboxCode;
  /**
   * The constructor stores the exact List reference it received, not a copy. A later change to
   * that list shows through availableServices() and also changes the results of equals and
   * hashCode.
   */
  private final List<AvailableService> availableServices;
  @Nullable
  private final String timeFullyAccessible;
  @Nullable
  private final String timePartiallyAccessible;
  @Nullable
  private final String subscriptionType;
  private final String nickname;
  private final TelematicsDevice telematicsDevice;
  private final String deviceState;
  @Nullable
  private final String roofType;
  @Nullable
  private final String market;

  /**
   * Checks and assignments run in parameter order. When several required arguments are null, the
   * exception names the first one in this list: a null fuelType together with a null country gives
   * "Null fuelType". No instance is produced once any check throws.
   */
  $AutoValue_VehicleAttributes(
      String engineCode,
      @Nullable String seatsQuantity,
      String exteriorColorName,
      String exteriorCode,
      @Nullable String interiorColorName,
      @Nullable String interiorCode,
      @Nullable String tyreDimensionCode,
      @Nullable String tyreInflationPressureLightCode,
      @Nullable String tyreInflationPressureHeavyCode,
      String fuelType,
      @Nullable String fuelTankVolume,
      int grossWeight,
      int modelYear,
      @Nullable String constructionDate,
      @Nullable String deliveryDate,
      int numberOfDoors,
      String country,
      String registrationNumber,
      @Nullable String carLocatorMapDistance,
      String vehicleBrand,
      String vehicleType,
      String vehicleTypeCode,
      String bodyType,
      String gearboxCode,
      List<AvailableService> availableServices,
      @Nullable String timeFullyAccessible,
      @Nullable String timePartiallyAccessible,
      @Nullable String subscriptionType,
      String nickname,
      TelematicsDevice telematicsDevice,
      String deviceState,
      @Nullable String roofType,
      @Nullable String market) {
    if (engineCode == null) {
      throw new NullPointerException("Null engineCode");
    }
    this.engineCode = engineCode;
    // There is no check here, because null is a legal seatsQuantity. The same holds for every
    // field assigned without a preceding if.
    this.seatsQuantity = seatsQuantity;
    if (exteriorColorName == null) {
      throw new NullPointerException("Null exteriorColorName");
    }
    this.exteriorColorName = exteriorColorName;
    if (exteriorCode == null) {
      throw new NullPointerException("Null exteriorCode");
    }
    this.exteriorCode = exteriorCode;
    this.interiorColorName = interiorColorName;
    this.interiorCode = interiorCode;
    this.tyreDimensionCode = tyreDimensionCode;
    this.tyreInflationPressureLightCode = tyreInflationPressureLightCode;
    this.tyreInflationPressureHeavyCode = tyreInflationPressureHeavyCode;
    if (fuelType == null) {
      throw new NullPointerException("Null fuelType");
    }
    this.fuelType = fuelType;
    this.fuelTankVolume = fuelTankVolume;
    // grossWeight, modelYear and numberOfDoors accept any int, including 0 and negative values.
    this.grossWeight = grossWeight;
    this.modelYear = modelYear;
    this.constructionDate = constructionDate;
    this.deliveryDate = deliveryDate;
    this.numberOfDoors = numberOfDoors;
    if (country == null) {
      throw new NullPointerException("Null country");
    }
    this.country = country;
    if (registrationNumber == null) {
      throw new NullPointerException("Null registrationNumber");
    }
    this.registrationNumber = registrationNumber;
    this.carLocatorMapDistance = carLocatorMapDistance;
    if (vehicleBrand == null) {
      throw new NullPointerException("Null vehicleBrand");
    }
    this.vehicleBrand = vehicleBrand;
    if (vehicleType == null) {
      throw new NullPointerException("Null vehicleType");
    }
    this.vehicleType = vehicleType;
    if (vehicleTypeCode == null) {
      throw new NullPointerException("Null vehicleTypeCode");
    }
    this.vehicleTypeCode = vehicleTypeCode;
    if (bodyType == null) {
      throw new NullPointerException("Null bodyType");
    }
    this.bodyType = bodyType;
    if (gearboxCode == null) {
      throw new NullPointerException("Null gearboxCode");
    }
    this.gearboxCode = gearboxCode;
    // Only a null list is rejected. An empty list is accepted and stored as is.
    if (availableServices == null) {
      throw new NullPointerException("Null availableServices");
    }
    this.availableServices = availableServices;
    this.timeFullyAccessible = timeFullyAccessible;
    this.timePartiallyAccessible = timePartiallyAccessible;
    this.subscriptionType = subscriptionType;
    if (nickname == null) {
      throw new NullPointerException("Null nickname");
    }
    this.nickname = nickname;
    if (telematicsDevice == null) {
      throw new NullPointerException("Null telematicsDevice");
    }
    this.telematicsDevice = telematicsDevice;
    if (deviceState == null) {
      throw new NullPointerException("Null deviceState");
    }
    this.deviceState = deviceState;
    this.roofType = roofType;
    this.market = market;
  }

  /**
   * Each accessor returns its stored field directly, with no copy and no default. This one never
   * returns null because of the constructor check.
   */
  @Override
  public String engineCode() {
    return engineCode;
  }

  /**
   * Returns null when null was passed to the constructor, so callers must check before
   * dereferencing.
   */
  @Nullable
  @Override
  public String seatsQuantity() {
    return seatsQuantity;
  }

  @Override
  public String exteriorColorName() {
    return exteriorColorName;
  }

  @Override
  public String exteriorCode() {
    return exteriorCode;
  }

  @Nullable
  @Override
  public String interiorColorName() {
    return interiorColorName;
  }

  @Nullable
  @Override
  public String interiorCode() {
    return interiorCode;
  }

  @Nullable
  @Override
  public String tyreDimensionCode() {
    return tyreDimensionCode;
  }

  @Nullable
  @Override
  public String tyreInflationPressureLightCode() {
    return tyreInflationPressureLightCode;
  }

  @Nullable
  @Override
  public String tyreInflationPressureHeavyCode() {
    return tyreInflationPressureHeavyCode;
  }

  @Override
  public String fuelType() {
    return fuelType;
  }

  @Nullable
  @Override
  public String fuelTankVolume() {
    return fuelTankVolume;
  }

  @Override
  public int grossWeight() {
    return grossWeight;
  }

  @Override
  public int modelYear() {
    return modelYear;
  }

  @Nullable
  @Override
  public String constructionDate() {
    return constructionDate;
  }

  @Nullable
  @Override
  public String deliveryDate() {
    return deliveryDate;
  }

  @Override
  public int numberOfDoors() {
    return numberOfDoors;
  }

  @Override
  public String country() {
    return country;
  }

  @Override
  public String registrationNumber() {
    return registrationNumber;
  }

  @Nullable
  @Override
  public String carLocatorMapDistance() {
    return carLocatorMapDistance;
  }

  @Override
  public String vehicleBrand() {
    return vehicleBrand;
  }

  @Override
  public String vehicleType() {
    return vehicleType;
  }

  @Override
  public String vehicleTypeCode() {
    return vehicleTypeCode;
  }

  @Override
  public String bodyType() {
    return bodyType;
  }

  @Override
  public String gearboxCode() {
    return gearboxCode;
  }

  /**
   * Returns the same list the constructor received. If the list allows changes and a caller
   * modifies it, this value's equality and hash change too.
   */
  @Override
  public List<AvailableService> availableServices() {
    return availableServices;
  }

  @Nullable
  @Override
  public String timeFullyAccessible() {
    return timeFullyAccessible;
  }

  @Nullable
  @Override
  public String timePartiallyAccessible() {
    return timePartiallyAccessible;
  }

  @Nullable
  @Override
  public String subscriptionType() {
    return subscriptionType;
  }

  @Override
  public String nickname() {
    return nickname;
  }

  /**
   * Never null, because the constructor rejects a null telematicsDevice.
   */
  @Override
  public TelematicsDevice telematicsDevice() {
    return telematicsDevice;
  }

  @Override
  public String deviceState() {
    return deviceState;
  }

  @Nullable
  @Override
  public String roofType() {
    return roofType;
  }

  @Nullable
  @Override
  public String market() {
    return market;
  }

  /**
   * Prints every field as name=value in declaration order, inside "VehicleAttributes{...}". Null
   * fields print as the text null, for example "VehicleAttributes{engineCode=X,
   * seatsQuantity=null, ...}". availableServices and telematicsDevice are printed through their
   * own toString.
   */
  @Override
  public String toString() {
    return "VehicleAttributes{"
        + "engineCode=" + engineCode
        + ", seatsQuantity=" + seatsQuantity
        + ", exteriorColorName=" + exteriorColorName
        + ", exteriorCode=" + exteriorCode
        + ", interiorColorName=" + interiorColorName
        + ", interiorCode=" + interiorCode
        + ", tyreDimensionCode=" + tyreDimensionCode
        + ", tyreInflationPressureLightCode=" + tyreInflationPressureLightCode
        + ", tyreInflationPressureHeavyCode=" + tyreInflationPressureHeavyCode
        + ", fuelType=" + fuelType
        + ", fuelTankVolume=" + fuelTankVolume
        + ", grossWeight=" + grossWeight
        + ", modelYear=" + modelYear
        + ", constructionDate=" + constructionDate
        + ", deliveryDate=" + deliveryDate
        + ", numberOfDoors=" + numberOfDoors
        + ", country=" + country
        + ", registrationNumber=" + registrationNumber
        + ", carLocatorMapDistance=" + carLocatorMapDistance
        + ", vehicleBrand=" + vehicleBrand
        + ", vehicleType=" + vehicleType
        + ", vehicleTypeCode=" + vehicleTypeCode
        + ", bodyType=" + bodyType
        + ", gearboxCode=" + gearboxCode
        + ", availableServices=" + availableServices
        + ", timeFullyAccessible=" + timeFullyAccessible
        + ", timePartiallyAccessible=" + timePartiallyAccessible
        + ", subscriptionType=" + subscriptionType
        + ", nickname=" + nickname
        + ", telematicsDevice=" + telematicsDevice
        + ", deviceState=" + deviceState
        + ", roofType=" + roofType
        + ", market=" + market
        + "}";
  }

  /**
   * Accepts any VehicleAttributes, not only this class, and reads the other side's values through
   * its accessors rather than its fields. The && chain stops at the first field that differs, in
   * declaration order.
   */
  @Override
  public boolean equals(Object o) {
    // The same instance needs no field comparison at all.
    if (o == this) {
      return true;
    }
    if (o instanceof VehicleAttributes) {
      VehicleAttributes that = (VehicleAttributes) o;
      // Required fields call equals directly on this side, since the constructor made them
      // non-null. Nullable fields use the ternary form, so a null matches only a null.
      // availableServices uses List.equals, which needs the same elements in the same order.
      return (this.engineCode.equals(that.engineCode()))
           && ((this.seatsQuantity == null) ? (that.seatsQuantity() == null) : this.seatsQuantity.equals(that.seatsQuantity()))
           && (this.exteriorColorName.equals(that.exteriorColorName()))
           && (this.exteriorCode.equals(that.exteriorCode()))
           && ((this.interiorColorName == null) ? (that.interiorColorName() == null) : this.interiorColorName.equals(that.interiorColorName()))
           && ((this.interiorCode == null) ? (that.interiorCode() == null) : this.interiorCode.equals(that.interiorCode()))
           && ((this.tyreDimensionCode == null) ? (that.tyreDimensionCode() == null) : this.tyreDimensionCode.equals(that.tyreDimensionCode()))
           && ((this.tyreInflationPressureLightCode == null) ? (that.tyreInflationPressureLightCode() == null) : this.tyreInflationPressureLightCode.equals(that.tyreInflationPressureLightCode()))
           && ((this.tyreInflationPressureHeavyCode == null) ? (that.tyreInflationPressureHeavyCode() == null) : this.tyreInflationPressureHeavyCode.equals(that.tyreInflationPressureHeavyCode()))
           && (this.fuelType.equals(that.fuelType()))
           && ((this.fuelTankVolume == null) ? (that.fuelTankVolume() == null) : this.fuelTankVolume.equals(that.fuelTankVolume()))
           && (this.grossWeight == that.grossWeight())
           && (this.modelYear == that.modelYear())
           && ((this.constructionDate == null) ? (that.constructionDate() == null) : this.constructionDate.equals(that.constructionDate()))
           && ((this.deliveryDate == null) ? (that.deliveryDate() == null) : this.deliveryDate.equals(that.deliveryDate()))
           && (this.numberOfDoors == that.numberOfDoors())
           && (this.country.equals(that.country()))
           && (this.registrationNumber.equals(that.registrationNumber()))
           && ((this.carLocatorMapDistance == null) ? (that.carLocatorMapDistance() == null) : this.carLocatorMapDistance.equals(that.carLocatorMapDistance()))
           && (this.vehicleBrand.equals(that.vehicleBrand()))
           && (this.vehicleType.equals(that.vehicleType()))
           && (this.vehicleTypeCode.equals(that.vehicleTypeCode()))
           && (this.bodyType.equals(that.bodyType()))
           && (this.gearboxCode.equals(that.gearboxCode()))
           && (this.availableServices.equals(that.availableServices()))
           && ((this.timeFullyAccessible == null) ? (that.timeFullyAccessible() == null) : this.timeFullyAccessible.equals(that.timeFullyAccessible()))
           && ((this.timePartiallyAccessible == null) ? (that.timePartiallyAccessible() == null) : this.timePartiallyAccessible.equals(that.timePartiallyAccessible()))
           && ((this.subscriptionType == null) ? (that.subscriptionType() == null) : this.subscriptionType.equals(that.subscriptionType()))
           && (this.nickname.equals(that.nickname()))
           && (this.telematicsDevice.equals(that.telematicsDevice()))
           && (this.deviceState.equals(that.deviceState()))
           && ((this.roofType == null) ? (that.roofType() == null) : this.roofType.equals(that.roofType()))
           && ((this.market == null) ? (that.market() == null) : this.market.equals(that.market()));
    }
    // Reached for null and for any non-VehicleAttributes object, since instanceof is false for
    // both.
    return false;
  }

  /**
   * Folds the fields in declaration order: multiply the running value by 1000003, then XOR in the
   * field's hash, with null counted as 0 and int fields counted as their own value. Two objects
   * equal under equals hash every field alike, so they always get the same result. int overflow
   * wraps around, and the wrapped value is kept as is.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    // Example: starting from 1, this step gives 1000003. If engineCode is "A" (hash 65), the XOR
    // on the next line gives 999938, because 1000003 and 65 share bits 0 and 6.
    h$ *= 1000003;
    h$ ^= engineCode.hashCode();
    h$ *= 1000003;
    // A null contributes 0 but the multiply still happens, so each later field keeps its position
    // in the mix.
    h$ ^= (seatsQuantity == null) ? 0 : seatsQuantity.hashCode();
    h$ *= 1000003;
    h$ ^= exteriorColorName.hashCode();
    h$ *= 1000003;
    h$ ^= exteriorCode.hashCode();
    h$ *= 1000003;
    h$ ^= (interiorColorName == null) ? 0 : interiorColorName.hashCode();
    h$ *= 1000003;
    h$ ^= (interiorCode == null) ? 0 : interiorCode.hashCode();
    h$ *= 1000003;
    h$ ^= (tyreDimensionCode == null) ? 0 : tyreDimensionCode.hashCode();
    h$ *= 1000003;
    h$ ^= (tyreInflationPressureLightCode == null) ? 0 : tyreInflationPressureLightCode.hashCode();
    h$ *= 1000003;
    h$ ^= (tyreInflationPressureHeavyCode == null) ? 0 : tyreInflationPressureHeavyCode.hashCode();
    h$ *= 1000003;
    h$ ^= fuelType.hashCode();
    h$ *= 1000003;
    h$ ^= (fuelTankVolume == null) ? 0 : fuelTankVolume.hashCode();
    h$ *= 1000003;
    // The int value is XORed in directly. No hashCode call is needed for a primitive.
    h$ ^= grossWeight;
    h$ *= 1000003;
    h$ ^= modelYear;
    h$ *= 1000003;
    h$ ^= (constructionDate == null) ? 0 : constructionDate.hashCode();
    h$ *= 1000003;
    h$ ^= (deliveryDate == null) ? 0 : deliveryDate.hashCode();
    h$ *= 1000003;
    h$ ^= numberOfDoors;
    h$ *= 1000003;
    h$ ^= country.hashCode();
    h$ *= 1000003;
    h$ ^= registrationNumber.hashCode();
    h$ *= 1000003;
    h$ ^= (carLocatorMapDistance == null) ? 0 : carLocatorMapDistance.hashCode();
    h$ *= 1000003;
    h$ ^= vehicleBrand.hashCode();
    h$ *= 1000003;
    h$ ^= vehicleType.hashCode();
    h$ *= 1000003;
    h$ ^= vehicleTypeCode.hashCode();
    h$ *= 1000003;
    h$ ^= bodyType.hashCode();
    h$ *= 1000003;
    h$ ^= gearboxCode.hashCode();
    h$ *= 1000003;
    // Delegates to List.hashCode, which depends on element order, matching the order-sensitive
    // List.equals used in equals.
    h$ ^= availableServices.hashCode();
    h$ *= 1000003;
    h$ ^= (timeFullyAccessible == null) ? 0 : timeFullyAccessible.hashCode();
    h$ *= 1000003;
    h$ ^= (timePartiallyAccessible == null) ? 0 : timePartiallyAccessible.hashCode();
    h$ *= 1000003;
    h$ ^= (subscriptionType == null) ? 0 : subscriptionType.hashCode();
    h$ *= 1000003;
    h$ ^= nickname.hashCode();
    h$ *= 1000003;
    h$ ^= telematicsDevice.hashCode();
    h$ *= 1000003;
    h$ ^= deviceState.hashCode();
    h$ *= 1000003;
    h$ ^= (roofType == null) ? 0 : roofType.hashCode();
    h$ *= 1000003;
    // A field folded in here must also be compared in equals. Otherwise two equal values could
    // produce different hashes.
    h$ ^= (market == null) ? 0 : market.hashCode();
    return h$;
  }

}
