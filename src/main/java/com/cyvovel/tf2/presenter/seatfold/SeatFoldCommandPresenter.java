/*
 * Plays a timed seat-fold sequence on a SeatFoldPresenter view. On construction it binds a
 * RemoteCallback to the view and puts seat positions 1 to 5 in the UNFOLDED state. When
 * SecurityStatusPresenter.demoLockApplied is set, both the success and the failure callback run
 * the same sequence on a Handler: fold at once, unfold at 4 s, show at 8 s, then apply the
 * requested per-seat states at 10 s. When it is not set, they reset the view and disable its
 * controls. A sticky REMOTE_SEAT_FOLD OperationRequest is posted as true at the start of the
 * sequence and false at its end, and release() drops any steps still pending.
 */
package com.cyvovel.tf2.presenter.seatfold;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.os.Handler;

import com.prireto.jaguar.app.presenters.SecurityStatusPresenter;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.cyvovel.tf2.events.OperationRequest;
import com.cyvovel.tf2.app.view.widget.SeatFoldView;
import com.cyvovel.tf2.presenter.remote.callback.RemoteCallback;
import com.cyvovel.tf2.seat.control.SeatFoldPresenter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatFoldCommandPresenter {
    private SeatFoldPresenter view;
    private IPreferences preferences;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the delayed steps
     * run on that thread and construction must happen on a Looper thread.
     */
    private Handler handler = new Handler();
    private WeakReference<Context> contextRef;
    /**
     * Written by both callbacks: success or failure of the last callback, and the boolean it
     * passed.
     */
    private boolean succeeded = false;
    private boolean inhibited = false;

    public SeatFoldCommandPresenter(SeatFoldPresenter view, Context context, IPreferences preferences) {
        // setView must run before initSeats, because initSeats reaches the view through getView().
        setView(view);
        this.preferences = preferences;
        this.contextRef = new WeakReference<>(context);
        initSeats();
    }

    private void initSeats() {
        getView().bindListener(2, SeatFoldView.SeatFoldState.UNFOLDED);
        getView().bindListener(4, SeatFoldView.SeatFoldState.UNFOLDED);
        getView().bindListener(3, SeatFoldView.SeatFoldState.UNFOLDED);
        getView().bindListener(5, SeatFoldView.SeatFoldState.UNFOLDED);
        getView().bindListener(1, SeatFoldView.SeatFoldState.UNFOLDED);
        getView().updateControls(true, false, false);
    }

    public void setView(SeatFoldPresenter view) {
        this.view = view;
        this.view.bindModel(new RemoteCallback() {

            @Override
            public void onSuccess(String operation, final JSONArray params, final boolean inhibited) {
                SeatFoldCommandPresenter.this.inhibited = inhibited;
                SeatFoldCommandPresenter.this.succeeded = true;
                // demoLockApplied is a static flag shared with SecurityStatusPresenter and is read
                // at callback time, not at binding time.
                if (SecurityStatusPresenter.demoLockApplied) {
                    applySeatStates(params);
                } else {
                    getView().reset();
                    getView().setControlsEnabled(false);
                }
            }

            // Plays the progress steps on timers, then applies the requested seat states
            public void applySeatStates(final JSONArray params) {
                getView().fold();
                EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, true));
                // Each delay is measured from this call, not from the previous step, so the view
                // gets fold at 0 ms, unfold at 4000 ms, show at 8000 ms and the final states at
                // 10000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getView().unfold();
                    }
                }, 4000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getView().show();
                    }
                }, 8000);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each entry is read as an object with string "key" and "value" fields.
                        // FOLD maps to FOLDED, UNFOLD maps to UNFOLDED, and any other value keeps
                        // SET_ENABLE_STATE. For example,
                        // {"key":"DRV_SEAT_THIRD_ROWCMD","value":"FOLD"} binds position 4 as
                        // FOLDED.
                        for (int i = 0; i < params.length(); i++) {
                            String key = null;
                            String value = null;
                            JSONObject servObj;
                            try {
                                servObj = params.getJSONObject(i);
                                key = (String) servObj.get("key");
                                value = (String) servObj.get("value");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                value = null;
                            }
                            SeatFoldView.SeatFoldState state = SeatFoldView.SeatFoldState.SET_ENABLE_STATE;
                            if (value.equals("FOLD")) {
                                state = SeatFoldView.SeatFoldState.FOLDED;
                            } else if (value.equals("UNFOLD")) {
                                state = SeatFoldView.SeatFoldState.UNFOLDED;
                            }
                            // Command keys map to positions 1 to 5 the same way initSeats numbers
                            // them, and a key not listed here is skipped.
                            if (key.equals("PAS_SEAT_FIRST_ROWCMD")) {
                                getView().bindListener(1, state);
                            } else if (key.equals("DRV_SEAT_SECOND_ROWCMD")) {
                                getView().bindListener(2, state);
                            } else if (key.equals("PAS_SEAT_SECOND_ROWCMD")) {
                                getView().bindListener(3, state);
                            } else if (key.equals("DRV_SEAT_THIRD_ROWCMD")) {
                                getView().bindListener(4, state);
                            } else if (key.equals("PAS_SEAT_THIRD_ROWCMD")) {
                                getView().bindListener(5, state);
                            }
                        }
                        getView().updateControls(true, true, false);
                        // Clears the sticky request posted when the sequence started, then
                        // re-enables the controls.
                        EventBus.getDefault().postSticky(new OperationRequest(Operation.Type.REMOTE_SEAT_FOLD, false));
                        getView().setControlsEnabled(true);
                    }
                }, 10000);
            }

            @Override
            public void onFailure(String operation, final JSONArray params, final boolean inhibited) {

                SeatFoldCommandPresenter.this.inhibited = inhibited;
                SeatFoldCommandPresenter.this.succeeded = false;
                if (SecurityStatusPresenter.demoLockApplied) {
                    applySeatStates(params);
                } else {
                    getView().reset();
                    getView().setControlsEnabled(false);
                }
            }

            @Override
            public boolean isEnabled() {

                // Always reports the model as enabled.
                return true;
            }
        });
    }

    public SeatFoldPresenter getView() {
        return view;
    }

    /**
     * A null token makes the Handler remove every pending runnable it holds, so no delayed step
     * touches the view after release.
     */
    public void release(){
        handler.removeCallbacksAndMessages(null);
    }
}
