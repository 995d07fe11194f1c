/*
 * Immutable snapshot of which openings of a vehicle are open (bonnet, boot, sunroof, roof, four
 * doors and four windows), plus the door count. All values are fixed by the constructor and read
 * back through getters. isAnyDoorOpen is the only derived value, and it uses the door count to
 * decide whether the rear door flags matter. Equality and hashing cover the twelve flags but not
 * the door count.
 */
package jlr.sharedlib.model;

public class VehicleOpenState {

    private final boolean isBonnetOpen;
    private final boolean isBootOpen;
    private final boolean isSunroofOpen;
    private final boolean isRoofOpen;
    private final boolean isFrontLeftDoorOpen;
    private final boolean isFrontRightDoorOpen;
    private final boolean isRearLeftDoorOpen;
    private final boolean isRearRightDoorOpen;
    private final boolean isFrontLeftWindowOpen;
    private final boolean isFrontRightWindowOpen;
    private final boolean isRearLeftWindowOpen;
    private final boolean isRearRightWindowOpen;
    /**
     * Only read by isAnyDoorOpen, where any value below 4 makes the rear door flags irrelevant; it
     * plays no part in equals or hashCode.
     */
    private final int numberOfDoors;

    /**
     * Everything is closed and the door count is 0, so isAnyDoorOpen takes the fewer-than-four
     * branch and returns false.
     */
    public VehicleOpenState() {
        this(false, false, false, false, false, false, false, false, false, false, false, false, 0);
    }

    /**
     * Arguments run in field order, twelve flags then the door count; nothing checks
     * numberOfDoors, so a negative value is treated like any other count below 4.
     */
    public VehicleOpenState(boolean isBonnetOpen, boolean isBootOpen, boolean isSunroofOpen, boolean isRoofOpen, boolean isFrontLeftDoorOpen, boolean isFrontRightDoorOpen, boolean isRearLeftDoorOpen, boolean isRearRightDoorOpen, boolean isFrontLeftWindowOpen, boolean isFrontRightWindowOpen, boolean isRearLeftWindowOpen, boolean isRearRightWindowOpen, int numberOfDoors) {
        this.isBonnetOpen = isBonnetOpen;
        this.isBootOpen = isBootOpen;
        this.isSunroofOpen = isSunroofOpen;
        this.isRoofOpen = isRoofOpen;
        this.isFrontLeftDoorOpen = isFrontLeftDoorOpen;
        this.isFrontRightDoorOpen = isFrontRightDoorOpen;
        this.isRearLeftDoorOpen = isRearLeftDoorOpen;
        this.isRearRightDoorOpen = isRearRightDoorOpen;
        this.isFrontLeftWindowOpen = isFrontLeftWindowOpen;
        this.isFrontRightWindowOpen = isFrontRightWindowOpen;
        this.isRearLeftWindowOpen = isRearLeftWindowOpen;
        this.isRearRightWindowOpen = isRearRightWindowOpen;
        this.numberOfDoors = numberOfDoors;
    }

    public boolean isBonnetOpen() {
        return isBonnetOpen;
    }

    public boolean isBootOpen() {
        return isBootOpen;
    }

    public boolean isSunroofOpen() {
        return isSunroofOpen;
    }

    public boolean isRoofOpen() {
        return isRoofOpen;
    }

    public boolean isFrontLeftDoorOpen() {
        return isFrontLeftDoorOpen;
    }

    public boolean isFrontRightDoorOpen() {
        return isFrontRightDoorOpen;
    }

    public boolean isRearLeftDoorOpen() {
        return isRearLeftDoorOpen;
    }

    public boolean isRearRightDoorOpen() {
        return isRearRightDoorOpen;
    }

    public boolean isFrontLeftWindowOpen() {
        return isFrontLeftWindowOpen;
    }

    public boolean isFrontRightWindowOpen() {
        return isFrontRightWindowOpen;
    }

    public boolean isRearLeftWindowOpen() {
        return isRearLeftWindowOpen;
    }

    public boolean isRearRightWindowOpen() {
        return isRearRightWindowOpen;
    }

    /**
     * The boot counts as a door here, while bonnet, sunroof, roof and windows never do. Example:
     * numberOfDoors 2 with only isRearLeftDoorOpen set returns false; with numberOfDoors 4 the
     * same flags return true.
     */
    public boolean isAnyDoorOpen() {
        boolean anyDoorOpen = false;
        // Vehicles with fewer than four doors have no rear doors to check
        if (numberOfDoors < 4) {
            anyDoorOpen = isFrontLeftDoorOpen || isFrontRightDoorOpen || isBootOpen;
        } else {
            anyDoorOpen = isFrontLeftDoorOpen || isFrontRightDoorOpen || isRearLeftDoorOpen || isRearRightDoorOpen || isBootOpen;
        }
        return anyDoorOpen;
    }

    /**
     * Two states that differ only in numberOfDoors compare equal, even though isAnyDoorOpen can
     * differ between them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VehicleOpenState that = (VehicleOpenState) o;

        return isBonnetOpen == that.isBonnetOpen && isBootOpen == that.isBootOpen && isSunroofOpen == that.isSunroofOpen && isRoofOpen == that.isRoofOpen && isFrontLeftDoorOpen == that.isFrontLeftDoorOpen && isFrontRightDoorOpen == that.isFrontRightDoorOpen && isRearLeftDoorOpen == that.isRearLeftDoorOpen && isRearRightDoorOpen == that.isRearRightDoorOpen && isFrontLeftWindowOpen == that.isFrontLeftWindowOpen && isFrontRightWindowOpen == that.isFrontRightWindowOpen && isRearLeftWindowOpen == that.isRearLeftWindowOpen && isRearRightWindowOpen == that.isRearRightWindowOpen;
    }

    /**
     * Folds the flags in the same order as equals, multiplying by 31 at each step; numberOfDoors
     * is left out of both, keeping them consistent. Example: only the rear right window open gives
     * 1, and only the rear left window open gives 31.
     */
    @Override
    public int hashCode() {
        int result = (isBonnetOpen ? 1 : 0);
        result = 31 * result + (isBootOpen ? 1 : 0);
        result = 31 * result + (isSunroofOpen ? 1 : 0);
        result = 31 * result + (isRoofOpen ? 1 : 0);
        result = 31 * result + (isFrontLeftDoorOpen ? 1 : 0);
        result = 31 * result + (isFrontRightDoorOpen ? 1 : 0);
        result = 31 * result + (isRearLeftDoorOpen ? 1 : 0);
        result = 31 * result + (isRearRightDoorOpen ? 1 : 0);
        result = 31 * result + (isFrontLeftWindowOpen ? 1 : 0);
        result = 31 * result + (isFrontRightWindowOpen ? 1 : 0);
        result = 31 * result + (isRearLeftWindowOpen ? 1 : 0);
        result = 31 * result + (isRearRightWindowOpen ? 1 : 0);
        return result;
    }
}
