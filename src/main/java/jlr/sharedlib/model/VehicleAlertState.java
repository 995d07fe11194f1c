/*
 * Pairs an alert component with its severity; each component carries the drawable shown for it.
 * The class has no equals override, so lists of alerts compare elements by identity, which affects
 * CurrentVehicle.equals.
 */
package jlr.sharedlib.model;

import android.support.annotation.NonNull;
import android.support.annotation.DrawableRes;

import jlr.sharedlib.R2;

public class VehicleAlertState {

    /**
     * Sentinel for a component without an icon; -1 is not a valid drawable id.
     */
    private static final int FLAG_NO_ICON = -1;

    @NonNull
    private final Component component;
    @NonNull
    private final State state;

    public VehicleAlertState(@NonNull Component component, @NonNull State state) {
        this.component = component;
        this.state = state;
    }


    @NonNull
    public Component getComponent() {
        return component;
    }

    @NonNull
    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VehicleAlertState{");
        sb.append("component=").append(component);
        sb.append(", state=").append(state);
        sb.append('}');
        return sb.toString();
    }

    public enum Component {

        BRAKE_FLUID(R2.Drawable2.icon_carinfo_brakefluid_default),
        BRAKE_PAD(R2.Drawable2.icon_carinfo_brakepad_default),
        COOLANT(R2.Drawable2.icon_carinfo_coolant_default),
        OIL_LEVEL(R2.Drawable2.icon_carinfo_oillevel_default),
        TYRE_PRESSURE_ALERT(R2.Drawable2.icon_carinfo_tyrepressure_default),
        TYRE_PRESSURE_MONITORING_FAILURE(R2.Drawable2.icon_carinfo_tyrepressure_monitoring_failure_default),
        /**
         * FUEL_ALERT has no icon, so getIcon returns FLAG_NO_ICON and callers must check for it
         * before loading a drawable.
         */
        FUEL_ALERT(FLAG_NO_ICON),
        SERVICE_DUE(R2.Drawable2.icon_carinfo_service_default),
        WASHER_FLUID(R2.Drawable2.icon_carinfo_washer_default);

        private final int iconResId;

        Component(@DrawableRes int iconResId) {
            this.iconResId = iconResId;
        }

        @DrawableRes
        public int getIcon() {
            return iconResId;
        }
    }

    /**
     * The two severity levels an alert can have.
     */
    public enum State {
        NEEDS_ATTENTION,
        NEEDS_IMMEDIATE_ATTENTION
    }
}
