/*
 * Immutable value for remote climate control: target temperature, whether it is on, minutes of
 * runtime left and an isImperial flag, compared by value.
 */
package jlr.sharedlib.model;

public class VehicleRemoteClimateControlState {

    private final float targetTemperature;
    private final boolean isRemoteClimateControlOn;
    private final int remainingRuntimeInMinutes;
    private final boolean isImperial;


    /**
     * Parameter order differs from field order (temperature, isImperial, on flag, then runtime),
     * so swapping the two booleans at a call site still compiles.
     */
    public VehicleRemoteClimateControlState(float targetTemperature, boolean isImperial, boolean isRemoteClimateControlOn,
                                            int remainingRuntimeInMinutes) {
        this.targetTemperature = targetTemperature;
        this.isRemoteClimateControlOn = isRemoteClimateControlOn;
        this.remainingRuntimeInMinutes = remainingRuntimeInMinutes;
        this.isImperial = isImperial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleRemoteClimateControlState that = (VehicleRemoteClimateControlState) o;

        // Float.compare makes NaN equal to NaN but 0.0f unequal to -0.0f.
        return Float.compare(that.targetTemperature, targetTemperature) == 0 && isImperial == that.isImperial && isRemoteClimateControlOn == that.isRemoteClimateControlOn && remainingRuntimeInMinutes == that.remainingRuntimeInMinutes;
    }

    @Override
    public int hashCode() {
        // -0.0f == +0.0f is true, so both zeros hash to 0; that is allowed because equals already
        // tells them apart.
        int result = (targetTemperature != +0.0f ? Float.floatToIntBits(targetTemperature) : 0);
        result = 31 * result + (isImperial ? 1 : 0);
        result = 31 * result + (isRemoteClimateControlOn ? 1 : 0);
        result = 31 * result + remainingRuntimeInMinutes;
        return result;
    }

    /**
     * isImperial is not printed, so two unequal states can give the same string.
     */
    @Override
    public String toString() {
        return "VehicleRemoteClimateControlState{" +
                "targetTemperature='" + targetTemperature + '\'' +
                ", isRemoteClimateControlOn=" + isRemoteClimateControlOn +
                ", remainingRuntimeInMinutes=" + remainingRuntimeInMinutes +
                '}';
    }

    public float getTargetTemperature() {
        return targetTemperature;
    }

    public boolean isRemoteClimateControlOn() {
        return isRemoteClimateControlOn;
    }

    public int getRemainingRuntimeInMinutes() {
        return remainingRuntimeInMinutes;
    }

    public boolean isImperial() {
        return isImperial;
    }
}
