/*
 * Holds six fixed flags for what a vehicle supports remotely and derives whether remote climate
 * control is available. Value equality and hashing cover all six flags.
 */
package jlr.sharedlib.model;

public class VehicleCapabilities {

    private final boolean hasASubscriptionEnablingRemoteFunctions;
    private final boolean hasRemoteEngineStartCapability;
    private final boolean hasFuelFiredHeaterCapability;
    private final boolean hasRemoteLockCapability;
    private final boolean hasRemoteUnlockCapability;
    private final boolean hasRemoteHonkAndBlinkCapability;

    public VehicleCapabilities(boolean hasASubscriptionEnablingRemoteFunctions,
                               boolean hasRemoteEngineStartCapability,
                               boolean hasFuelFiredHeaterCapability,
                               boolean hasRemoteLockCapability,
                               boolean hasRemoteUnlockCapability,
                               boolean hasRemoteHonkAndBlinkCapability) {

        this.hasASubscriptionEnablingRemoteFunctions = hasASubscriptionEnablingRemoteFunctions;
        this.hasRemoteEngineStartCapability = hasRemoteEngineStartCapability;
        this.hasFuelFiredHeaterCapability = hasFuelFiredHeaterCapability;
        this.hasRemoteLockCapability = hasRemoteLockCapability;
        this.hasRemoteUnlockCapability = hasRemoteUnlockCapability;
        this.hasRemoteHonkAndBlinkCapability = hasRemoteHonkAndBlinkCapability;
    }

    /**
     * Derived rather than stored: it is true only when both the subscription flag and the
     * engine-start flag are set. For example, a subscription without engine start gives false.
     */
    public boolean hasRemoteClimateControl() {
        return hasASubscriptionEnablingRemoteFunctions && hasRemoteEngineStartCapability;
    }

    public boolean hasASubscriptionEnablingRemoteFunctions() {
        return hasASubscriptionEnablingRemoteFunctions;
    }

    public boolean hasRemoteEngineStartCapability() {
        return hasRemoteEngineStartCapability;
    }

    public boolean hasFuelFiredHeaterCapability() {
        return hasFuelFiredHeaterCapability;
    }

    public boolean hasRemoteLockCapability() {
        return hasRemoteLockCapability;
    }

    public boolean hasRemoteUnlockCapability() {
        return hasRemoteUnlockCapability;
    }

    public boolean hasRemoteHonkAndBlinkCapability() {
        return hasRemoteHonkAndBlinkCapability;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VehicleCapabilities{");
        sb.append("hasASubscriptionEnablingRemoteFunctions=").append(hasASubscriptionEnablingRemoteFunctions);
        sb.append(", hasRemoteEngineStartCapability=").append(hasRemoteEngineStartCapability);
        sb.append(", hasFuelFiredHeaterCapability=").append(hasFuelFiredHeaterCapability);
        sb.append(", hasRemoteLockCapability=").append(hasRemoteLockCapability);
        sb.append(", hasRemoteUnlockCapability=").append(hasRemoteUnlockCapability);
        sb.append(", hasRemoteHonkAndBlinkCapability=").append(hasRemoteHonkAndBlinkCapability);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleCapabilities that = (VehicleCapabilities) o;

        // Compares all six flags. The last comparison goes through the getter, which returns the
        // same field.
        return hasASubscriptionEnablingRemoteFunctions == that.hasASubscriptionEnablingRemoteFunctions
                && hasRemoteEngineStartCapability == that.hasRemoteEngineStartCapability
                && hasFuelFiredHeaterCapability == that.hasFuelFiredHeaterCapability
                && hasRemoteLockCapability == that.hasRemoteLockCapability
                && hasRemoteUnlockCapability == that.hasRemoteUnlockCapability
                && hasRemoteHonkAndBlinkCapability() == that.hasRemoteHonkAndBlinkCapability();
    }

    @Override
    public int hashCode() {
        // Each flag adds 1 or 0 and the running total is multiplied by 31. With all six true the
        // value climbs 1, 32, 993, 30784, 954305, 29583456; that maximum fits in an int, and
        // because each digit is 0 or 1 in base 31, all 64 combinations give distinct hashes.
        int result = (hasASubscriptionEnablingRemoteFunctions ? 1 : 0);
        result = 31 * result + (hasRemoteEngineStartCapability ? 1 : 0);
        result = 31 * result + (hasFuelFiredHeaterCapability ? 1 : 0);
        result = 31 * result + (hasRemoteLockCapability ? 1 : 0);
        result = 31 * result + (hasRemoteUnlockCapability ? 1 : 0);
        result = 31 * result + (hasRemoteHonkAndBlinkCapability() ? 1 : 0);
        return result;
    }
}
