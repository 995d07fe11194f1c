package com.cyvovel.tf2.presenter.seatfold.view;

import android.support.annotation.StringRes;

import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.cyvovel.tf2.app.view.widget.RemoteClimateButton;

/**
 * Climate screen contract. Resource-id parameters carry the imported an annotation, which is used
 * as it stands.
 */
public interface ClimateView extends VehicleScreen {

    void hideAll();

    void setSeatIcon(@StringRes final int resId);

    void onSwitcherInteraction(PinCodeDialog.PinEntryListener pinEntryListener);

    void updateButton(RemoteClimateButton.ClimateState state, boolean enabled, int heatStatus);

    void setSeatPosition(boolean seatSelection, int seatPosition);

    void setTitle2(@StringRes int resId);

    void showMessage(String message);

    void setLoading(boolean enable);

    void showSeat(final int position);

    void hideSeat(final int position);

    void setHeated(boolean enable);

    void showError();
}
