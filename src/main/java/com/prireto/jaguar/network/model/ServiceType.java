/*
 * Lists the remote service codes this model knows. Each constant carries its wire code both as a
 * Gson @SerializedName and as serviceName, so JSON decoding and fromString accept the same codes.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.annotations.SerializedName;

public enum ServiceType {
    @SerializedName("RDU") REMOTE_UNLOCK("RDU"),
    @SerializedName("RDL") REMOTE_LOCK("RDL"),
    @SerializedName("REON") ENGINE_ON("REON"),
    @SerializedName("REOFF") ENGINE_OFF("REOFF"),
    @SerializedName("RHON") HEATER_ON("RHON"),
    @SerializedName("PROV") SERVICE_MODE("PROV"),
    @SerializedName("HBLF") HONK_AND_BLINK("HBLF"),
    @SerializedName("VHS") VEHICLE_HEALTH_STATUS("VHS"),
    @SerializedName("ALOFF") ALARM_RESET("ALOFF"),
    @SerializedName("JL") JOURNEY_LOG("JL"),

    UNKNOWN("UNKNOWN");

    private final String serviceName;

    ServiceType(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Runs a linear, case-sensitive search over every constant. Unmatched or null input falls back
     * to UNKNOWN, and the text UNKNOWN itself also matches UNKNOWN.
     */
    public static ServiceType fromString(String input) {
        for (ServiceType serviceType : values()) {
            if (serviceType.serviceName.equals(input)) {
                return serviceType;
            }
        }
        return UNKNOWN;
    }
}
