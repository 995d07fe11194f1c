/*
 * Declares the presenter for the seat fold screen. It receives notifications as a
 * NotificationListener, binds a RemoteCallback model and a view listener, and drives fold, unfold,
 * stop and reverse moves. It also reports folded, unfolded or moving state and pushes progress,
 * level, errors and control enablement to the view.
 */
package com.cyvovel.tf2.seat.control;

import com.cyvovel.tf2.app.view.widget.SeatFoldView;
import com.cyvovel.tf2.presenter.remote.callback.RemoteCallback;
import com.cyvovel.tf2.app.notify.NotificationListener;

public interface SeatFoldPresenter extends NotificationListener {

    void selectSeat(int seatId);

    void bindListener(int leftFollow, SeatFoldView.SeatFoldState seatFoldState);

    void setSeatTitle(int seatId, String title);

    void bindModel(RemoteCallback remoteCallback);

    void showError(String s);

    void updateControls(boolean firstEnabled, boolean secondEnabled, boolean thirdEnabled);

    void setProgress(int progress);

    void setControlsEnabled(boolean on);

    void setLevel(int newLevel);

    void fold();

    void unfold();

    void stop();

    void reverse();

    void hide();

    boolean isFolded();

    boolean isUnfolded();

    boolean isMoving();

    void reset();

    void show();

    void refresh();
}
