/*
 * Screen contract for a climate control view. It adds seat icon and position, PIN entry, button
 * state, loading and progress, and charging or precondition prompts to the shared VehicleScreen
 * calls.
 */
package com.cyvovel.tf2.presenter.seatfold.view;

import android.support.annotation.StringRes;

import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.cyvovel.tf2.app.view.widget.RemoteClimateButton;

public interface ClimateView extends VehicleScreen {

    void hideAll();

    void setSeatIcon(@StringRes final int resId);

    void showPinDialog(PinCodeDialog.PinEntryListener pinEntryListener);

    void updateButton(RemoteClimateButton.ClimateState state, boolean enabled, int heatStatus);

    void setSeatPosition(boolean seatSelection, int seatPosition);

    void showStartChargingPrompt(@StringRes int resId);

    void showPreconditionState(String message);

    void setLoading(boolean enable);

    void setProgressValue(final int position);

    void hideSeat(final int position);

    void setHeated(boolean enable);

    void hideRunningState();

    void showMoveHint();
}
