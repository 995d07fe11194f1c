/*
 * Holds a vehicle's seat-fold snapshot as ten immutable values: five RemoteSeatFoldPositionState
 * fields and five RemoteSeatFoldInhibitionState fields. They cover driverSeat second and third
 * rows and passSeat first, second and third rows. Callers normally fill it through the nested
 * Builder, which starts every field at UNKNOWN and passes the fields to the constructor in one
 * fixed order. Once built, nothing changes the fields, so an instance can be shared and compared
 * freely. equals and hashCode walk the same ten fields in the same order.
 */
package com.prireto.jaguar.network.model;

public class SeatState {

    /**
     * Fold positions: driverSeat has no first-row entry here while passSeat has three rows, so the
     * two sides are not symmetric.
     */
    private final RemoteSeatFoldPositionState driverSeatSecondRowState;

    private final RemoteSeatFoldPositionState driverSeatThirdRowState;

    private final RemoteSeatFoldPositionState passSeatFirstRowState;

    private final RemoteSeatFoldPositionState passSeatSecondRowState;

    private final RemoteSeatFoldPositionState passSeatThirdRowState;

    /**
     * Inhibition states, one for each fold-position field above, in the same seat and row order.
     */
    private final RemoteSeatFoldInhibitionState driverSeatSecondRowInhibitionState;

    private final RemoteSeatFoldInhibitionState driverSeatThirdRowInhibitionState;

    private final RemoteSeatFoldInhibitionState passSeatFirstRowInhibitionState;

    private final RemoteSeatFoldInhibitionState passSeatSecondRowInhibitionState;

    private final RemoteSeatFoldInhibitionState passSeatThirdRowInhibitionState;

    /**
     * Stores each argument as given with no null checks, so a direct caller can leave fields null
     * where the Builder would supply UNKNOWN. All five position parameters share one type, as do
     * all five inhibition parameters. Swapping two same-typed arguments therefore still compiles
     * and silently mislabels a row; the Builder avoids this by naming each value.
     */
    public SeatState(RemoteSeatFoldPositionState driverSeatSecondRowState,
                     RemoteSeatFoldPositionState driverSeatThirdRowState,
                     RemoteSeatFoldPositionState passSeatFirstRowState,
                     RemoteSeatFoldPositionState passSeatSecondRowState,
                     RemoteSeatFoldPositionState passSeatThirdRowState,
                     RemoteSeatFoldInhibitionState driverSeatSecondRowInhibitionState,
                     RemoteSeatFoldInhibitionState driverSeatThirdRowInhibitionState,
                     RemoteSeatFoldInhibitionState passSeatFirstRowInhibitionState,
                     RemoteSeatFoldInhibitionState passSeatSecondRowInhibitionState,
                     RemoteSeatFoldInhibitionState passSeatThirdRowInhibitionState) {
        this.driverSeatSecondRowState = driverSeatSecondRowState;
        this.driverSeatThirdRowState = driverSeatThirdRowState;
        this.passSeatFirstRowState = passSeatFirstRowState;
        this.passSeatSecondRowState = passSeatSecondRowState;
        this.passSeatThirdRowState = passSeatThirdRowState;
        this.driverSeatSecondRowInhibitionState = driverSeatSecondRowInhibitionState;
        this.driverSeatThirdRowInhibitionState = driverSeatThirdRowInhibitionState;
        this.passSeatFirstRowInhibitionState = passSeatFirstRowInhibitionState;
        this.passSeatSecondRowInhibitionState = passSeatSecondRowInhibitionState;
        this.passSeatThirdRowInhibitionState = passSeatThirdRowInhibitionState;
    }

    /**
     * Getters return the stored reference as it is, which may be null when the constructor was
     * called directly.
     */
    public RemoteSeatFoldPositionState getDriverSeatSecondRowState() {
        return driverSeatSecondRowState;
    }

    public RemoteSeatFoldPositionState getDriverSeatThirdRowState() {
        return driverSeatThirdRowState;
    }

    public RemoteSeatFoldPositionState getPassSeatFirstRowState() {
        return passSeatFirstRowState;
    }

    public RemoteSeatFoldPositionState getPassSeatSecondRowState() {
        return passSeatSecondRowState;
    }

    public RemoteSeatFoldPositionState getPassSeatThirdRowState() {
        return passSeatThirdRowState;
    }

    public RemoteSeatFoldInhibitionState getDriverSeatSecondRowInhibitionState() {
        return driverSeatSecondRowInhibitionState;
    }

    public RemoteSeatFoldInhibitionState getDriverSeatThirdRowInhibitionState() {
        return driverSeatThirdRowInhibitionState;
    }

    public RemoteSeatFoldInhibitionState getPassSeatFirstRowInhibitionState() {
        return passSeatFirstRowInhibitionState;
    }

    public RemoteSeatFoldInhibitionState getPassSeatSecondRowInhibitionState() {
        return passSeatSecondRowInhibitionState;
    }

    public RemoteSeatFoldInhibitionState getPassSeatThirdRowInhibitionState() {
        return passSeatThirdRowInhibitionState;
    }

    /**
     * Lists all ten fields in declaration order; a null field prints as the text null.
     */
    @Override
    public String toString() {
        return "SeatState{" +
                "driverSeatSecondRowState=" + driverSeatSecondRowState +
                ", driverSeatThirdRowState=" + driverSeatThirdRowState +
                ", passSeatFirstRowState=" + passSeatFirstRowState +
                ", passSeatSecondRowState=" + passSeatSecondRowState +
                ", passSeatThirdRowState=" + passSeatThirdRowState +
                ", driverSeatSecondRowInhibitionState=" + driverSeatSecondRowInhibitionState +
                ", driverSeatThirdRowInhibitionState=" + driverSeatThirdRowInhibitionState +
                ", passSeatFirstRowInhibitionState=" + passSeatFirstRowInhibitionState +
                ", passSeatSecondRowInhibitionState=" + passSeatSecondRowInhibitionState +
                ", passSeatThirdRowInhibitionState=" + passSeatThirdRowInhibitionState +
                '}';
    }

    /**
     * Compares each field with == rather than equals(), so two instances are equal only when every
     * field holds the very same object. Two nulls in the same field count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test, unlike instanceof, keeps a subclass instance from ever equalling a
        // plain SeatState, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        SeatState seatState = (SeatState) o;

        // Checks run in declaration order and stop at the first differing field.
        if (getDriverSeatSecondRowState() != seatState.getDriverSeatSecondRowState()) return false;
        if (getDriverSeatThirdRowState() != seatState.getDriverSeatThirdRowState()) return false;
        if (getPassSeatFirstRowState() != seatState.getPassSeatFirstRowState()) return false;
        if (getPassSeatSecondRowState() != seatState.getPassSeatSecondRowState()) return false;
        if (getPassSeatThirdRowState() != seatState.getPassSeatThirdRowState()) return false;
        if (getDriverSeatSecondRowInhibitionState() != seatState.getDriverSeatSecondRowInhibitionState())
            return false;
        if (getDriverSeatThirdRowInhibitionState() != seatState.getDriverSeatThirdRowInhibitionState())
            return false;
        if (getPassSeatFirstRowInhibitionState() != seatState.getPassSeatFirstRowInhibitionState())
            return false;
        if (getPassSeatSecondRowInhibitionState() != seatState.getPassSeatSecondRowInhibitionState())
            return false;
        // The last field's comparison is the result, so reaching here means the other nine already
        // matched.
        return getPassSeatThirdRowInhibitionState() == seatState.getPassSeatThirdRowInhibitionState();
    }

    /**
     * Folds the ten field hashes in the same order as equals, using the usual multiply-by-31 step
     * and treating null as 0. Instances that are equal under the == field matching therefore get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        // Worked example: with all ten fields null, every step adds 0, so the result is 0. With
        // only the first field non-null, holding hash h, the nine later steps give h times 31 to
        // the ninth power, wrapping on int overflow.
        int result = getDriverSeatSecondRowState() != null ? getDriverSeatSecondRowState().hashCode() : 0;
        result = 31 * result + (getDriverSeatThirdRowState() != null ? getDriverSeatThirdRowState().hashCode() : 0);
        result = 31 * result + (getPassSeatFirstRowState() != null ? getPassSeatFirstRowState().hashCode() : 0);
        result = 31 * result + (getPassSeatSecondRowState() != null ? getPassSeatSecondRowState().hashCode() : 0);
        result = 31 * result + (getPassSeatThirdRowState() != null ? getPassSeatThirdRowState().hashCode() : 0);
        result = 31 * result + (getDriverSeatSecondRowInhibitionState() != null ? getDriverSeatSecondRowInhibitionState().hashCode() : 0);
        result = 31 * result + (getDriverSeatThirdRowInhibitionState() != null ? getDriverSeatThirdRowInhibitionState().hashCode() : 0);
        result = 31 * result + (getPassSeatFirstRowInhibitionState() != null ? getPassSeatFirstRowInhibitionState().hashCode() : 0);
        result = 31 * result + (getPassSeatSecondRowInhibitionState() != null ? getPassSeatSecondRowInhibitionState().hashCode() : 0);
        result = 31 * result + (getPassSeatThirdRowInhibitionState() != null ? getPassSeatThirdRowInhibitionState().hashCode() : 0);
        return result;
    }

    /**
     * Mutable, chainable way to assemble a SeatState. Each setter overwrites one field and returns
     * the same Builder, so calls can come in any order and a repeated setter keeps the last value.
     */
    public static class Builder {

        /**
         * Every field starts at UNKNOWN, so a field the caller never sets is reported as UNKNOWN
         * rather than null.
         */
        private RemoteSeatFoldPositionState driverSeatSecondRowState = RemoteSeatFoldPositionState.UNKNOWN;

        private RemoteSeatFoldPositionState driverSeatThirdRowState = RemoteSeatFoldPositionState.UNKNOWN;

        private RemoteSeatFoldPositionState passSeatFirstRowState = RemoteSeatFoldPositionState.UNKNOWN;

        private RemoteSeatFoldPositionState passSeatSecondRowState = RemoteSeatFoldPositionState.UNKNOWN;

        private RemoteSeatFoldPositionState passSeatThirdRowState = RemoteSeatFoldPositionState.UNKNOWN;

        private RemoteSeatFoldInhibitionState driverSeatSecondRowInhibitionState = RemoteSeatFoldInhibitionState.UNKNOWN;

        private RemoteSeatFoldInhibitionState driverSeatThirdRowInhibitionState = RemoteSeatFoldInhibitionState.UNKNOWN;

        private RemoteSeatFoldInhibitionState passSeatFirstRowInhibitionState = RemoteSeatFoldInhibitionState.UNKNOWN;

        private RemoteSeatFoldInhibitionState passSeatSecondRowInhibitionState = RemoteSeatFoldInhibitionState.UNKNOWN;

        private RemoteSeatFoldInhibitionState passSeatThirdRowInhibitionState = RemoteSeatFoldInhibitionState.UNKNOWN;

        /**
         * Setters accept null and pass it through to the built SeatState; only the initial default
         * is UNKNOWN.
         */
        public Builder setDriverSeatSecondRowState(RemoteSeatFoldPositionState driverSeatSecondRowState) {
            this.driverSeatSecondRowState = driverSeatSecondRowState;

            return this;
        }

        public Builder setDriverSeatThirdRowState(RemoteSeatFoldPositionState driverSeatThirdRowState) {
            this.driverSeatThirdRowState = driverSeatThirdRowState;

            return this;
        }

        public Builder setPassSeatFirstRowState(RemoteSeatFoldPositionState passSeatFirstRowState) {
            this.passSeatFirstRowState = passSeatFirstRowState;

            return this;
        }

        public Builder setPassSeatSecondRowState(RemoteSeatFoldPositionState passSeatSecondRowState) {
            this.passSeatSecondRowState = passSeatSecondRowState;

            return this;
        }

        public Builder setPassSeatThirdRowState(RemoteSeatFoldPositionState passSeatThirdRowState) {
            this.passSeatThirdRowState = passSeatThirdRowState;

            return this;
        }

        /**
         * Inhibition setters behave like the position setters: there is no validation, and the
         * last write wins.
         */
        public Builder setDriverSeatSecondRowInhibitionState(RemoteSeatFoldInhibitionState driverSeatSecondRowInhibitionState) {
            this.driverSeatSecondRowInhibitionState = driverSeatSecondRowInhibitionState;
            return this;
        }

        public Builder setDriverSeatThirdRowInhibitionState(RemoteSeatFoldInhibitionState driverSeatThirdRowInhibitionState) {
            this.driverSeatThirdRowInhibitionState = driverSeatThirdRowInhibitionState;
            return this;
        }

        public Builder setPassSeatFirstRowInhibitionState(RemoteSeatFoldInhibitionState passSeatFirstRowInhibitionState) {
            this.passSeatFirstRowInhibitionState = passSeatFirstRowInhibitionState;
            return this;
        }

        public Builder setPassSeatSecondRowInhibitionState(RemoteSeatFoldInhibitionState passSeatSecondRowInhibitionState) {
            this.passSeatSecondRowInhibitionState = passSeatSecondRowInhibitionState;
            return this;
        }

        public Builder setPassSeatThirdRowInhibitionState(RemoteSeatFoldInhibitionState passSeatThirdRowInhibitionState) {
            this.passSeatThirdRowInhibitionState = passSeatThirdRowInhibitionState;
            return this;
        }

        /**
         * Each call creates a new SeatState from the current field values, so the Builder can be
         * reused. Later setter calls do not alter instances already built, because their fields
         * are final.
         */
        public SeatState build() {
            // Arguments follow the constructor's order: five position states, then five inhibition
            // states. Within each group the order is driver second and third row, then pass first,
            // second and third row.
            return new SeatState(driverSeatSecondRowState,
                    driverSeatThirdRowState,
                    passSeatFirstRowState,
                    passSeatSecondRowState,
                    passSeatThirdRowState,
                    driverSeatSecondRowInhibitionState,
                    driverSeatThirdRowInhibitionState,
                    passSeatFirstRowInhibitionState,
                    passSeatSecondRowInhibitionState,
                    passSeatThirdRowInhibitionState);
        }
    }
}
