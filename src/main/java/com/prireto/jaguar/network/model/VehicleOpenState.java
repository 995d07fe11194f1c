/*
 * Holds a fixed snapshot of a vehicle's openings: five lock readings (four doors and the boot) and
 * twelve position readings (windows, doors, bonnet, boot, roof and sunroof), each stored as an
 * enum value. Instances come only from the nested Builder, which starts every slot at UNKNOWN, so
 * any reading a caller never sets stays UNKNOWN unless a setter is passed null. Callers read the
 * snapshot through per-opening OPEN checks and two lock checks that take a door count. equals,
 * hashCode and toString all cover all seventeen fields, so two snapshots built from the same
 * readings compare equal and hash alike.
 */
package com.prireto.jaguar.network.model;

/**
 * All fields are final and their getters are private, so outside this class the raw readings can
 * only be seen through the boolean queries or toString.
 */
public class VehicleOpenState {
    /**
     * Lock readings; only the two aggregate lock checks read them, and only through them does the
     * door count decide which of these matter.
     */
    private final SecurityLockState bootLock;
    private final SecurityLockState frontLeftDoorLock;
    private final SecurityLockState frontRightDoorLock;
    private final SecurityLockState rearLeftDoorLock;
    private final SecurityLockState rearRightDoorLock;
    /**
     * Position readings; the public queries test each of these against OPEN only, except
     * roofPosition and the other three whose queries follow the same pattern.
     */
    private final PositionState frontLeftWindowPosition;
    private final PositionState frontRightWindowPosition;
    private final PositionState rearLeftWindowPosition;
    private final PositionState rearRightWindowPosition;
    private final PositionState frontLeftDoorPosition;
    private final PositionState frontRightDoorPosition;
    private final PositionState rearLeftDoorPosition;
    private final PositionState rearRightDoorPosition;
    private final PositionState bonnetPosition;
    private final PositionState bootPosition;
    private final PositionState roofPosition;
    private final PositionState sunRoofPosition;

    /**
     * Private, so the Builder is the only path to an instance; the argument order here must stay
     * in step with the call in build(), since every parameter of the same enum type would silently
     * accept a swapped value.
     */
    private VehicleOpenState(SecurityLockState bootLock, SecurityLockState frontLeftDoorLock, SecurityLockState frontRightDoorLock, SecurityLockState rearLeftDoorLock, SecurityLockState rearRightDoorLock, PositionState frontLeftWindowPosition, PositionState frontRightWindowPosition, PositionState rearLeftWindowPosition, PositionState rearRightWindowPosition, PositionState frontLeftDoorPosition, PositionState frontRightDoorPosition, PositionState rearLeftDoorPosition, PositionState rearRightDoorPosition, PositionState bonnetPosition, PositionState bootPosition, PositionState roofPosition, PositionState sunRoofPosition) {
        this.bootLock = bootLock;
        this.frontLeftDoorLock = frontLeftDoorLock;
        this.frontRightDoorLock = frontRightDoorLock;
        this.rearLeftDoorLock = rearLeftDoorLock;
        this.rearRightDoorLock = rearRightDoorLock;
        this.frontLeftWindowPosition = frontLeftWindowPosition;
        this.frontRightWindowPosition = frontRightWindowPosition;
        this.rearLeftWindowPosition = rearLeftWindowPosition;
        this.rearRightWindowPosition = rearRightWindowPosition;
        this.frontLeftDoorPosition = frontLeftDoorPosition;
        this.frontRightDoorPosition = frontRightDoorPosition;
        this.rearLeftDoorPosition = rearLeftDoorPosition;
        this.rearRightDoorPosition = rearRightDoorPosition;
        this.bonnetPosition = bonnetPosition;
        this.bootPosition = bootPosition;
        this.roofPosition = roofPosition;
        this.sunRoofPosition = sunRoofPosition;
    }

    /**
     * The private getters exist only for equals and hashCode, which read every field through them
     * rather than directly.
     */
    private SecurityLockState getBootLock() {
        return bootLock;
    }

    private SecurityLockState getFrontLeftDoorLock() {
        return frontLeftDoorLock;
    }

    private SecurityLockState getFrontRightDoorLock() {
        return frontRightDoorLock;
    }

    private SecurityLockState getRearLeftDoorLock() {
        return rearLeftDoorLock;
    }

    private SecurityLockState getRearRightDoorLock() {
        return rearRightDoorLock;
    }

    private PositionState getFrontLeftWindowPosition() {
        return frontLeftWindowPosition;
    }

    private PositionState getFrontRightWindowPosition() {
        return frontRightWindowPosition;
    }

    private PositionState getRearLeftWindowPosition() {
        return rearLeftWindowPosition;
    }

    private PositionState getRearRightWindowPosition() {
        return rearRightWindowPosition;
    }

    private PositionState getFrontLeftDoorPosition() {
        return frontLeftDoorPosition;
    }

    private PositionState getFrontRightDoorPosition() {
        return frontRightDoorPosition;
    }

    private PositionState getRearLeftDoorPosition() {
        return rearLeftDoorPosition;
    }

    private PositionState getRearRightDoorPosition() {
        return rearRightDoorPosition;
    }

    private PositionState getBonnetPosition() {
        return bonnetPosition;
    }

    private PositionState getBootPosition() {
        return bootPosition;
    }

    private PositionState getRoofPosition() {
        return roofPosition;
    }

    private PositionState getSunRoofPosition() {
        return sunRoofPosition;
    }

    /**
     * Compares by identity against OPEN, which is sound for enum constants; UNKNOWN, any other
     * value or null all give false, so false means "not reported open" rather than "closed".
     */
    public boolean isBonnetOpen() {
        return bonnetPosition == PositionState.OPEN;
    }

    public boolean isBootOpen() {
        return bootPosition == PositionState.OPEN;
    }

    public boolean isSunroofOpen() {
        return sunRoofPosition == PositionState.OPEN;
    }

    public boolean isRoofOpen() {
        return roofPosition == PositionState.OPEN;
    }

    public boolean isFrontLeftDoorOpen() {
        return frontLeftDoorPosition == PositionState.OPEN;
    }

    public boolean isFrontRightDoorOpen() {
        return frontRightDoorPosition == PositionState.OPEN;
    }

    public boolean isRearLeftDoorOpen() {
        return rearLeftDoorPosition == PositionState.OPEN;
    }

    public boolean isRearRightDoorOpen() {
        return rearRightDoorPosition == PositionState.OPEN;
    }

    /**
     * Window checks share the same rule: a window whose position was never set stays UNKNOWN and
     * reports false here.
     */
    public boolean isFrontLeftWindowOpen() {
        return frontLeftWindowPosition == PositionState.OPEN;
    }

    public boolean isFrontRightWindowOpen() {
        return frontRightWindowPosition == PositionState.OPEN;
    }

    public boolean isRearLeftWindowOpen() {
        return rearLeftWindowPosition == PositionState.OPEN;
    }

    public boolean isRearRightWindowOpen() {
        return rearRightWindowPosition == PositionState.OPEN;
    }

    /**
     * The door count decides which locks are consulted: below 4 only the two front doors and the
     * boot are checked, so a rear lock reading UNLOCKED is ignored. For example, with the
     * rear-left lock UNLOCKED and every other lock LOCKED, passing 2 returns false while passing 4
     * returns true. Zero or negative counts take the short branch, and any count of 4 or more
     * checks all five locks.
     */
    public boolean isAnyLockUnlocked(int numberOfDoors) {
        boolean anyUnlocked = false;
        // The boot lock is included in both branches, so an unlocked boot alone is enough to
        // return true whatever the count.
        if (numberOfDoors < 4) {
            if (frontLeftDoorLock == SecurityLockState.UNLOCKED ||
                    frontRightDoorLock == SecurityLockState.UNLOCKED ||
                    bootLock == SecurityLockState.UNLOCKED) {
                anyUnlocked = true;
            }
        } else {
            if (frontLeftDoorLock == SecurityLockState.UNLOCKED ||
                    frontRightDoorLock == SecurityLockState.UNLOCKED ||
                    rearLeftDoorLock == SecurityLockState.UNLOCKED ||
                    rearRightDoorLock == SecurityLockState.UNLOCKED ||
                    bootLock == SecurityLockState.UNLOCKED) {
                anyUnlocked = true;
            }
        }
        return anyUnlocked;
    }

    /**
     * Uses the same door-count split as isAnyLockUnlocked but looks for UNKNOWN. Because the
     * Builder defaults every lock to UNKNOWN, a snapshot with only front and boot locks set
     * returns false for a count of 3 but true for a count of 4, since the unset rear locks still
     * read UNKNOWN. This check and the unlocked check are independent, so both can be true for one
     * snapshot.
     */
    public boolean isAnyLockUnknown(int numberOfDoors) {
        boolean anyState = false;
        if (numberOfDoors < 4) {
            if (frontLeftDoorLock == SecurityLockState.UNKNOWN ||
                    frontRightDoorLock == SecurityLockState.UNKNOWN ||
                    bootLock == SecurityLockState.UNKNOWN) {
                anyState = true;
            }
        } else {
            if (frontLeftDoorLock == SecurityLockState.UNKNOWN ||
                    frontRightDoorLock == SecurityLockState.UNKNOWN ||
                    rearLeftDoorLock == SecurityLockState.UNKNOWN ||
                    rearRightDoorLock == SecurityLockState.UNKNOWN ||
                    bootLock == SecurityLockState.UNKNOWN) {
                anyState = true;
            }
        }
        return anyState;
    }

    /**
     * Prints every field in the same order the constructor takes them; a null field prints as the
     * text null.
     */
    @Override
    public String toString() {
        return "VehicleOpenState{" +
                "bootLock=" + bootLock +
                ", frontLeftDoorLock=" + frontLeftDoorLock +
                ", frontRightDoorLock=" + frontRightDoorLock +
                ", rearLeftDoorLock=" + rearLeftDoorLock +
                ", rearRightDoorLock=" + rearRightDoorLock +
                ", frontLeftWindowPosition=" + frontLeftWindowPosition +
                ", frontRightWindowPosition=" + frontRightWindowPosition +
                ", rearLeftWindowPosition=" + rearLeftWindowPosition +
                ", rearRightWindowPosition=" + rearRightWindowPosition +
                ", frontLeftDoorPosition=" + frontLeftDoorPosition +
                ", frontRightDoorPosition=" + frontRightDoorPosition +
                ", rearLeftDoorPosition=" + rearLeftDoorPosition +
                ", rearRightDoorPosition=" + rearRightDoorPosition +
                ", bonnetPosition=" + bonnetPosition +
                ", bootPosition=" + bootPosition +
                ", roofPosition=" + roofPosition +
                ", sunRoofPosition=" + sunRoofPosition +
                '}';
    }

    /**
     * Compares only instances of exactly this class, then checks all seventeen fields by identity,
     * which is valid for enum constants and also treats two null fields as equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            VehicleOpenState that = (VehicleOpenState) o;
            // Sixteen fields are compared in this condition; the sunroof comparison is left to the
            // assignment below, and its result decides the outcome only when all the others
            // matched.
            if (getBootLock() == that.getBootLock()&&
                    getFrontLeftDoorLock() == that.getFrontLeftDoorLock() &&
                    getFrontRightDoorLock() == that.getFrontRightDoorLock() &&
                    getRearLeftDoorLock() == that.getRearLeftDoorLock() &&
                    getRearRightDoorLock() == that.getRearRightDoorLock() &&
                    getFrontLeftWindowPosition() == that.getFrontLeftWindowPosition() &&
                    getFrontRightWindowPosition() == that.getFrontRightWindowPosition() &&
                    getRearLeftWindowPosition() == that.getRearLeftWindowPosition() &&
                    getRearRightWindowPosition() == that.getRearRightWindowPosition() &&
                    getFrontLeftDoorPosition() == that.getFrontLeftDoorPosition() &&
                    getFrontRightDoorPosition() == that.getFrontRightDoorPosition() &&
                    getRearLeftDoorPosition() == that.getRearLeftDoorPosition() &&
                    getRearRightDoorPosition() == that.getRearRightDoorPosition() &&
                    getBonnetPosition() == that.getBonnetPosition() &&
                    getBootPosition() == that.getBootPosition() &&
                    getRoofPosition() == that.getRoofPosition()) {
                result = getSunRoofPosition() == that.getSunRoofPosition();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Folds each field into the result with a multiplier of 31 in the same order as equals,
        // with null contributing 0 so that snapshots equal under equals also hash alike. Enum hash
        // codes are identity-based, so this value can differ between JVM runs and should not be
        // stored or compared across runs.
        int result = getBootLock() != null ? getBootLock().hashCode() : 0;
        result = 31 * result + (getFrontLeftDoorLock() != null ? getFrontLeftDoorLock().hashCode() : 0);
        result = 31 * result + (getFrontRightDoorLock() != null ? getFrontRightDoorLock().hashCode() : 0);
        result = 31 * result + (getRearLeftDoorLock() != null ? getRearLeftDoorLock().hashCode() : 0);
        result = 31 * result + (getRearRightDoorLock() != null ? getRearRightDoorLock().hashCode() : 0);
        result = 31 * result + (getFrontLeftWindowPosition() != null ? getFrontLeftWindowPosition().hashCode() : 0);
        result = 31 * result + (getFrontRightWindowPosition() != null ? getFrontRightWindowPosition().hashCode() : 0);
        result = 31 * result + (getRearLeftWindowPosition() != null ? getRearLeftWindowPosition().hashCode() : 0);
        result = 31 * result + (getRearRightWindowPosition() != null ? getRearRightWindowPosition().hashCode() : 0);
        result = 31 * result + (getFrontLeftDoorPosition() != null ? getFrontLeftDoorPosition().hashCode() : 0);
        result = 31 * result + (getFrontRightDoorPosition() != null ? getFrontRightDoorPosition().hashCode() : 0);
        result = 31 * result + (getRearLeftDoorPosition() != null ? getRearLeftDoorPosition().hashCode() : 0);
        result = 31 * result + (getRearRightDoorPosition() != null ? getRearRightDoorPosition().hashCode() : 0);
        result = 31 * result + (getBonnetPosition() != null ? getBonnetPosition().hashCode() : 0);
        result = 31 * result + (getBootPosition() != null ? getBootPosition().hashCode() : 0);
        result = 31 * result + (getRoofPosition() != null ? getRoofPosition().hashCode() : 0);
        result = 31 * result + (getSunRoofPosition() != null ? getSunRoofPosition().hashCode() : 0);
        return result;
    }

    /**
     * Mutable staging area for a snapshot; build() reads its current values, so the same builder
     * can be changed and built again without affecting snapshots already made.
     */
    public static class Builder {
        /**
         * Every slot starts at UNKNOWN, which is what lets isAnyLockUnknown report readings that
         * were never supplied.
         */
        private SecurityLockState bootLock = SecurityLockState.UNKNOWN;
        private SecurityLockState frontLeftDoorLock = SecurityLockState.UNKNOWN;
        private SecurityLockState frontRightDoorLock = SecurityLockState.UNKNOWN;
        private SecurityLockState rearLeftDoorLock = SecurityLockState.UNKNOWN;
        private SecurityLockState rearRightDoorLock = SecurityLockState.UNKNOWN;
        private PositionState frontLeftWindowPosition = PositionState.UNKNOWN;
        private PositionState frontRightWindowPosition = PositionState.UNKNOWN;
        private PositionState rearLeftWindowPosition = PositionState.UNKNOWN;
        private PositionState rearRightWindowPosition = PositionState.UNKNOWN;
        private PositionState frontLeftDoorPosition = PositionState.UNKNOWN;
        private PositionState frontRightDoorPosition = PositionState.UNKNOWN;
        private PositionState rearLeftDoorPosition = PositionState.UNKNOWN;
        private PositionState rearRightDoorPosition = PositionState.UNKNOWN;
        private PositionState bonnetPosition = PositionState.UNKNOWN;
        private PositionState bootPosition = PositionState.UNKNOWN;
        private PositionState roofPosition = PositionState.UNKNOWN;
        private PositionState sunRoofPosition = PositionState.UNKNOWN;

        /**
         * Each setter stores its argument as given, null included, and returns this so calls can
         * be chained before build().
         */
        public Builder setBootLock(SecurityLockState bootLock) {
            this.bootLock = bootLock;
            return this;
        }

        public Builder setFrontLeftDoorLock(SecurityLockState frontLeftDoorLock) {
            this.frontLeftDoorLock = frontLeftDoorLock;
            return this;
        }

        public Builder setFrontRightDoorLock(SecurityLockState frontRightDoorLock) {
            this.frontRightDoorLock = frontRightDoorLock;
            return this;
        }

        public Builder setRearLeftDoorLock(SecurityLockState rearLeftDoorLock) {
            this.rearLeftDoorLock = rearLeftDoorLock;
            return this;
        }

        public Builder setRearRightDoorLock(SecurityLockState rearRightDoorLock) {
            this.rearRightDoorLock = rearRightDoorLock;
            return this;
        }

        /**
         * Writes the sunRoofPosition field despite the differing capitalisation in the setter's
         * name; this is the only way to set the reading that isSunroofOpen tests.
         */
        public Builder setSunroofPosition(PositionState sunroofPosition) {
            this.sunRoofPosition = sunroofPosition;
            return this;
        }

        public Builder setFrontLeftWindowPosition(PositionState frontLeftWindow) {
            this.frontLeftWindowPosition = frontLeftWindow;
            return this;
        }

        public Builder setFrontRightWindowPosition(PositionState frontRightWindow) {
            this.frontRightWindowPosition = frontRightWindow;
            return this;
        }

        public Builder setRearLeftWindowPosition(PositionState rearLeftWindow) {
            this.rearLeftWindowPosition = rearLeftWindow;
            return this;
        }

        public Builder setRearRightWindowPosition(PositionState rearRightWindow) {
            this.rearRightWindowPosition = rearRightWindow;
            return this;
        }

        public Builder setFrontLeftDoorPosition(PositionState frontLeftDoorPosition) {
            this.frontLeftDoorPosition = frontLeftDoorPosition;
            return this;
        }

        public Builder setFrontRightDoorPosition(PositionState frontRightDoorPosition) {
            this.frontRightDoorPosition = frontRightDoorPosition;
            return this;
        }

        public Builder setRearLeftDoorPosition(PositionState rearLeftDoorPosition) {
            this.rearLeftDoorPosition = rearLeftDoorPosition;
            return this;
        }

        public Builder setRearRightDoorPosition(PositionState rearRightDoorPosition) {
            this.rearRightDoorPosition = rearRightDoorPosition;
            return this;
        }

        public Builder setBonnetPosition(PositionState bonnetPosition) {
            this.bonnetPosition = bonnetPosition;
            return this;
        }

        public Builder setBootPosition(PositionState bootPosition) {
            this.bootPosition = bootPosition;
            return this;
        }

        public Builder setRoofPosition(PositionState roofPosition) {
            this.roofPosition = roofPosition;
            return this;
        }

        /**
         * Passes the current values positionally to the private constructor; every call returns a
         * new instance, and none check for null, so a null passed to a setter reaches the snapshot
         * unchanged.
         */
        public VehicleOpenState build() {
            return new VehicleOpenState(bootLock, frontLeftDoorLock, frontRightDoorLock, rearLeftDoorLock, rearRightDoorLock, frontLeftWindowPosition, frontRightWindowPosition, rearLeftWindowPosition, rearRightWindowPosition, frontLeftDoorPosition, frontRightDoorPosition, rearLeftDoorPosition, rearRightDoorPosition, bonnetPosition, bootPosition, roofPosition, sunRoofPosition);
        }
    }
}
