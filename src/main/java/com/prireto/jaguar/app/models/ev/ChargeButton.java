/*
 * Immutable description of the remote charge button: which label to show, how visible or enabled
 * it is, and which event a tap carries. The constructor is private, so instances come from the
 * static factories. create derives the button from an ElectricVehicle's normalized charge state,
 * while createStarting and createStopping give fixed buttons with the STARTING and STOPPING
 * events.
 */
package com.prireto.jaguar.app.models.ev;

import android.support.annotation.StringRes;

import com.jaguar.incontrolremote.ch.R;

public final class ChargeButton {

    @StringRes
    private final int stringRes;
    @ChargeButtonState
    final int state;
    @ChargeButtonEvent
    final int event;

    @StringRes
    public int getStringRes() {
        return stringRes;
    }

    /**
     * @return {@link ChargeButtonState}
     */
    @ChargeButtonState
    public int getState() {
        return state;
    }

    /**
     * @return {@link ChargeButtonEvent}
     */
    @ChargeButtonEvent
    public int getEvent() {
        return event;
    }

    private ChargeButton(@StringRes int stringRes, @ChargeButtonState int state, @ChargeButtonEvent int event) {
        this.stringRes = stringRes;
        this.state = state;
        this.event = event;
    }

    public static ChargeButton createStarting() {
        return new ChargeButton(R.string.ev_charge_label_button_remote_charge_start, ChargeButtonState.VISIBLE_AND_DISABLED, ChargeButtonEvent.STARTING);
    }

    public static ChargeButton createStopping() {
        // Uses event STOPPING with the button inactive.
        return new ChargeButton(R.string.ev_charge_label_button_remote_charge_stop, ChargeButtonState.VISIBLE_AND_INACTIVE, ChargeButtonEvent.STOPPING);
    }

    /**
     * GONE with event NONE. create returns this for fully charged, bulk charged, unknown, not
     * connected and any unlisted state.
     */
    public static ChargeButton createDefault() {
        return new ChargeButton(R.string.ev_charge_label_button_remote_charge_unknown, ChargeButtonState.GONE, ChargeButtonEvent.NONE);
    }

    /**
     * Treats the reading as reliable, so the actionable states get VISIBLE_AND_ACTIVE.
     */
    public static ChargeButton create(ElectricVehicle electricVehicle) {
        return create(electricVehicle, true);
    }

    @ChargeButtonState
    private static int toStateIndex(boolean isReliable) {
        return isReliable ? ChargeButtonState.VISIBLE_AND_ACTIVE : ChargeButtonState.VISIBLE_AND_INACTIVE;
    }

    /**
     * electricVehicle must not be null. Example: a PAUSED vehicle with isReliable false gives the
     * start label, VISIBLE_AND_INACTIVE and START_CHARGE. A CHARGING vehicle with isReliable true
     * gives the stop label, VISIBLE_AND_ACTIVE and STOP_CHARGE.
     */
    public static ChargeButton create(ElectricVehicle electricVehicle, boolean isReliable) {
        ChargeButton result;
        switch (electricVehicle.getChargeState()) {
            case ChargeState.FULLY_CHARGED:
            case ChargeState.BULK_CHARGED:
            case ChargeState.UNKNOWN:
            case ChargeState.NOT_CONNECTED:
                result = ChargeButton.createDefault();
                break;
            case ChargeState.FAULT:
            case ChargeState.INITIALIZATION:
                // FAULT and INITIALIZATION show the start label, but the button is disabled and
                // has no event, whatever isReliable says.
                result = new ChargeButton(R.string.ev_charge_label_button_remote_charge_start, ChargeButtonState.VISIBLE_AND_DISABLED, ChargeButtonEvent.NONE);
                break;
            case ChargeState.PAUSED:
            case ChargeState.WAITING_TO_CHARGE:
                result = new ChargeButton(R.string.ev_charge_label_button_remote_charge_start, toStateIndex(isReliable), ChargeButtonEvent.START_CHARGE);
                break;
            case ChargeState.CHARGING:
                result = new ChargeButton(R.string.ev_charge_label_button_remote_charge_stop, toStateIndex(isReliable), ChargeButtonEvent.STOP_CHARGE);
                break;
            default:
                result = ChargeButton.createDefault();
        }
        return result;
    }
}
