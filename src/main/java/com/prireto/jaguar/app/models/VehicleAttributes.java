/*
 * Holds a vehicle's attributes as public fields on a Model and derives feature and display answers
 * from them. Service checks scan availableServices and also need CountryUtils to allow the service
 * for the vin, while capability checks scan the capabilities codes. getEngineType builds on a
 * feature switch and isServiceEnabled, and isBev, isPHEV and isFFHToggleAvailable build on
 * getEngineType.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import android.text.TextUtils;

import com.feature.FeatureMode;
import com.prireto.jaguar.AppConfig;
import com.prireto.jaguar.util.CountryUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Maps to the vehicle-attributes JSON model.
 */
@SuppressWarnings("unused")
public class VehicleAttributes extends Model {

    /**
     * Returned by getNumberOfWindows in place of numberOfDoors for a cabriolet Evoque reporting
     * fewer than four doors.
     */
    public static final int DEAFULT_NUMBER_OF_DOORS = 5;
    public static final String[] RIGHT_HAND_COUNTRIES = {"AIA", "ATG", "AUS", "BHS", "BGD", "BRB", "BMU", "BTN", "BWA", "VBG", "BRN", "CYM", "CXR", "CCK", "COK", "CYP", "DMA", "GBR", "FLK", "FJI", "GBR", "GRD", "GGY", "GUY", "HKG", "IND", "IDN", "IRL", "GBR", "IMN", "JAM", "JPN", "JEY", "KEN", "KIR", "LSO", "MAC", "MWI", "MYS", "MDV", "MLT", "MUS", "MSR", "MOZ", "NAM", "NRU", "NPL", "NZL", "NIU", "NFK", "GBR", "PAK", "PNG", "PCN", "KNA", "LCA", "SHN", "VCT", "WSM", "GBR", "SYC", "SGP", "SLB", "ZAF", "LKA", "SUR", "SWZ", "TZA", "THA", "TKL", "TON", "TTO", "TCA", "TUV", "UGA", "GBR", "VIR", "VGB", "VIR", "GBR", "ZMB", "ZWE"};

    public AvailableService[] availableServices;
    public Capabilities[] capabilities;

    public String bodyType;

    public String constructionDate;

    public String deliveryDate;

    public String engineCode;

    public String exteriorCode;

    public String fuelTankVolume;

    public String gearboxCode;

    public int grossWeight;

    public String interiorCode;

    public int modelYear;

    public String registrationNumber;

    public String roofType;

    public String tyreDimensionCode;

    public String tyreInflationPressureHeavyCode;

    public String tyreInflationPressureLightCode;

    public String vehicleBrand;

    public String vehicleType;

    public String vehicleTypeCode;

    public String subscriptionType;

    public String subscriptionStopDate;

    public String subscriptionStartDate;

    public String country;

    public String fuelType;

    public String timePartiallyAccessible;

    public String timeFullyAccessible;

    public String carLocatorMapDistance;

    public String rightHandDriver;

    public String vin;

    public String nickname;

    public int numberOfDoors;

    public boolean isSvtEnabled() {
        return isServiceEnabled("SVT");
    }

    public boolean isJLEnabled() {
        return isServiceEnabled("JL");
    }

    public boolean isEccEnabled() {
        return isServiceEnabled("ECC");
    }


    /**
     * With brand "X" and type "Y" the result is "X Y"; when the two are equal only the brand is
     * returned, and a null brand returns null.
     */
    public String getVehicleName() {
        String vehicleName;
        if (vehicleBrand == null || vehicleBrand.equals(vehicleType)) {
            vehicleName = vehicleBrand;
        } else {
            vehicleName = String.format(Locale.US, "%s %s", vehicleBrand, vehicleType);
        }
        return vehicleName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleTypeCode() {
        return vehicleTypeCode;
    }

    /**
     * A match needs the same serviceType, serviceEnabled equal to the exact lowercase string
     * "true", and CountryUtils.isServiceAllowed approving it for this vin; a null array gives
     * false.
     */
    public boolean isServiceEnabled(String service) {
        if (availableServices != null) {
            for (AvailableService availableService : availableServices) {
                if (service.equals(availableService.serviceType) && "true".equals(availableService.serviceEnabled)
                        && CountryUtils.isServiceAllowed(vin, service)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The checks run in order: feature not ON, service "CP" not enabled, or no fuelType all give
     * internal combustion; only exactly "Electric" gives ELECTRIC_ENGINE, and any other non-null
     * value gives HYBRID_ELECTRIC_ENGINE.
     */
    public EngineType getEngineType(){
        if(AppConfig.ELECTRIC_VEHICLE_SUPPORT != FeatureMode.ON){
            return EngineType.INTERNAL_COMBUSTION_ENGINE;
        }
        if(!this.isServiceEnabled("CP")){
            return EngineType.INTERNAL_COMBUSTION_ENGINE;
        }
        if(fuelType == null){
            return EngineType.INTERNAL_COMBUSTION_ENGINE;
        }
        if("Electric".compareTo(fuelType) == 0){
            return EngineType.ELECTRIC_ENGINE;
        }
        return EngineType.HYBRID_ELECTRIC_ENGINE;
    }

    /**
     * Model years before 2016 give null; any stored value other than OPENABLE (ignoring case),
     * null included, is returned unchanged, while OPENABLE becomes CABRIOLET for an F-TYPE and
     * SUNROOF otherwise.
     */
    public String getRoofType(){
        if(modelYear < 2016) {
            return null;
        }
        if (roofType == null || !roofType.equalsIgnoreCase("OPENABLE")) {
            return roofType;
        }

        if("F-TYPE".equalsIgnoreCase(vehicleType)){
            return "CABRIOLET";
        }
        return "SUNROOF";
    }

    public void setRoofType(String roofType) {
        this.roofType = roofType;
    }

    public boolean isCabrioletEvoqueL538(){
        // Reads the roofType field directly, not getRoofType, so it ignores modelYear and sees
        // CABRIOLET only when that value was stored.
        return roofType != null && roofType.equalsIgnoreCase("CABRIOLET") &&
                vehicleType != null && vehicleType.equalsIgnoreCase("Evoque");
    }

    public int getNumberOfWindows() {
        // Example: a cabriolet Evoque with numberOfDoors 3 reports 5; every other case returns
        // numberOfDoors as is, which is 0 if it was never set.
        if (isCabrioletEvoqueL538() && numberOfDoors < 4) {
            return DEAFULT_NUMBER_OF_DOORS;
        }
        return numberOfDoors;
    }

    /**
     * When rightHandDriver is null or empty, falls back to the capability codes, then to the
     * country list; otherwise only "true" (in any case) means right-hand drive.
     */
    public boolean isRightHandDriver() {
        // Boolean.parseBoolean makes any other non-empty value false. In the fallback, a null
        // country matches no entry, so with no matching capability the result is false.
        return TextUtils.isEmpty(this.rightHandDriver) ?
                containsAnyOfCapabilities("254SF", "251SF") || Arrays.asList(RIGHT_HAND_COUNTRIES).contains(country) :
                Boolean.parseBoolean(this.rightHandDriver);
    }

    public boolean isTimedClimate() {
        return containsAnyOfCapabilities("043BP", "043BR", "043BJ");
    }

    public boolean isFFHToggleAvailable() {
        // Needs one of the first two timed-climate codes and excludes battery-electric vehicles,
        // so it also depends on the feature switch and service check inside getEngineType.
        return containsAnyOfCapabilities("043BP", "043BR") && !isBev();
    }

    public boolean isBev() {
        return EngineType.ELECTRIC_ENGINE == this.getEngineType();
    }

    public boolean isPHEV() {
        return EngineType.HYBRID_ELECTRIC_ENGINE == this.getEngineType();
    }

    /**
     * Returns on the first entry whose non-null code equals any argument; a null capabilities
     * array, entries with a null code, or no arguments give false.
     */
    public boolean containsAnyOfCapabilities(String... capabilities) {
        if (this.capabilities != null) {
            for (Capabilities capability : this.capabilities) {
                if (capability.capability != null) {
                    for (String capabilityToCheck : capabilities) {
                        if (capabilityToCheck.equals(capability.capability)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
