/*
 * Hand-written immutable value for one alert reading: a key string, a value string, an active flag
 * and the time it was last updated. Unlike the AutoValue models, it has no Gson adapter of its own
 * and no null checks. Any field except active may therefore be null, and equals and hashCode
 * handle that.
 */
package com.prireto.jaguar.network.model;

import org.threeten.bp.Instant;

public class VehicleAlertStatus {
    private final String key;

    private final String value;

    private final boolean active;

    private final Instant lastUpdatedTime;

    public VehicleAlertStatus(String key, String value, boolean active, Instant lastUpdatedTime) {
        this.key = key;
        this.value = value;
        this.active = active;
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isActive() {
        return active;
    }

    public Instant getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    @Override
    public String toString() {
        return "VehicleAlertStatus{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", active=" + active +
                ", lastUpdatedTime=" + lastUpdatedTime +
                '}';
    }

    /**
     * Checks active first, then compares key, value and lastUpdatedTime with equals(); two nulls
     * in the same field count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleAlertStatus that = (VehicleAlertStatus) o;

        if (active != that.active) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return lastUpdatedTime != null ? lastUpdatedTime.equals(that.lastUpdatedTime) : that.lastUpdatedTime == null;
    }

    /**
     * Worked example: with key, value and lastUpdatedTime null and active true, the steps give 0,
     * then 0, then 31*0+1 = 1, then 31*1+0 = 31.
     */
    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (lastUpdatedTime != null ? lastUpdatedTime.hashCode() : 0);
        return result;
    }
}
