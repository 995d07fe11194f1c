/*
 * Carries the status flags, alerts and timestamp of one vehicle status reply in final fields. The
 * constructor keeps the two list references as given, and the getters return those same
 * references. equals and hashCode both use all three fields, and a null field is equal only to
 * null.
 */
package com.prireto.jaguar.network.model;

import java.util.List;

import org.threeten.bp.Instant;

public class VehicleStatusResponse {
    private final List<VehicleStatusFlag> vehicleStatus;
    private final List<VehicleAlertStatus> vehicleAlerts;
    private final Instant lastUpdatedTime;

    /**
     * The lists are stored without copying, so later changes to the caller's lists show through
     * the getters.
     */
    public VehicleStatusResponse(List<VehicleStatusFlag> vehicleStatusFlags, List<VehicleAlertStatus> vehicleAlerts, Instant lastUpdatedTime) {
        this.vehicleStatus = vehicleStatusFlags;
        this.vehicleAlerts = vehicleAlerts;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    /**
     * Contains a list of status flags associated with the vehicle.
     * @return a list of VehicleStatusFlag.
     */
    public List<VehicleStatusFlag> getVehicleStatusFlags() {
        return vehicleStatus;
    }

    /**
     * Contains a list of alerts associated with the vehicle
     * @return List of VehicleAlertStatus enums
     */
    public List<VehicleAlertStatus> getVehicleAlerts() {
        return vehicleAlerts;
    }

    public Instant getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    @Override
    public String toString() {
        return "VehicleStatusResponse{" +
                "vehicleStatusFlags=" + vehicleStatus +
                ", vehicleAlerts=" + vehicleAlerts +
                ", lastUpdatedTime=" + lastUpdatedTime +
                '}';
    }

    /**
     * Two responses are equal when both lists are equal element by element in order and the
     * timestamps match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        VehicleStatusResponse that = (VehicleStatusResponse) obj;

        if (vehicleStatus != null ? !vehicleStatus.equals(that.vehicleStatus) : that.vehicleStatus != null)
            return false;
        if (vehicleAlerts != null ? !vehicleAlerts.equals(that.vehicleAlerts) : that.vehicleAlerts != null)
            return false;
        return getLastUpdatedTime() != null ? getLastUpdatedTime().equals(that.getLastUpdatedTime()) : that.getLastUpdatedTime() == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals using the multiplier 31, with null counting as
        // 0.
        int result = vehicleStatus != null ? vehicleStatus.hashCode() : 0;
        result = 31 * result + (vehicleAlerts != null ? vehicleAlerts.hashCode() : 0);
        result = 31 * result + (getLastUpdatedTime() != null ? getLastUpdatedTime().hashCode() : 0);
        return result;
    }
    
}
