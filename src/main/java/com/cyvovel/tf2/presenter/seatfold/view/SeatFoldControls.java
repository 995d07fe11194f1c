/*
 * Screen contract for seat-fold controls, adding progress, preparing, done and button-state calls
 * to VehicleScreen.
 */
package com.cyvovel.tf2.presenter.seatfold.view;

public interface SeatFoldControls extends VehicleScreen {

    void showProgress();

    void setProgressVisible(boolean enable);

    void showMoveHint();

    void clear();

    void setButtonsEnabled(boolean enable);

    void setSeatsFolded(boolean folded);

    void showPreparing();

    void setPreparing(boolean preparing);

    void showDone();

    void setHeaterVisible(boolean visible);

}
