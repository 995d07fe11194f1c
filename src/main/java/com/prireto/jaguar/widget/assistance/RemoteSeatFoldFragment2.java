/*
 * Shows a remote seat-fold screen where the user picks any of four movable rear seats and folds
 * them down or up, confirming with a PIN before a per-seat JSON command goes to the callback given
 * through bindModel. onCreateView binds the seat views and buttons, and onViewCreated then
 * attaches click listeners and creates the presenters. The interface methods implemented here
 * redraw seats, toggle progress and status text, and enable or disable controls. Selection lives
 * in the seat views themselves, while foldAllDown and commandPending are shared flags that choose
 * the command direction and how errors and restores treat seats.
 */
package com.prireto.jaguar.widget.assistance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.views.MainSettingsActivity;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.app.views.RemoteSeatFoldView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.view.widget.SeatFoldView;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandErrorPresenter;
import com.cyvovel.tf2.presenter.remote.callback.RemoteCallback;
import com.cyvovel.tf2.presenter.seatfold.SeatFoldCommandPresenter;
import com.cyvovel.tf2.presenter.seatfold.SeatFoldStatusPresenter;
import com.cyvovel.tf2.seat.control.SeatFoldCallback;
import com.cyvovel.tf2.seat.control.SeatFoldPresenter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import roboguice.RoboGuice;

public class RemoteSeatFoldFragment2 extends BaseAssistanceFragment  implements OnClickListener, DataUpdateListener, SeatFoldCallback, SeatFoldPresenter {

    private final int maxSeatIndex = 4;

    /**
     * Position numbers 0 to 5, the same range as seatIndices. getSeatView resolves 2 to 5 to the
     * four movable seats, while 0 and 1 fall through to the driver second-row seat.
     */
    public static final int SEAT_POS_0 = 0;
    public static final int SEAT_POS_1 = 1;
    public static final int SEAT_POS_2 = 2;
    public static final int SEAT_POS_3 = 3;
    public static final int SEAT_POS_4 = 4;
    public static final int SEAT_POS_5 = 5;

    /**
     * Command keys sent in this order by buildSeatCommandArray, paired with seat views 2, 3, 4 and
     * 5.
     */
    private static final String DRV_SECOND_ROW_CMD = "DRV_SEAT_SECOND_ROWCMD";
    private static final String PAS_SECOND_ROW_CMD = "PAS_SEAT_SECOND_ROWCMD";
    private static final String DRV_THIRD_ROW_CMD = "DRV_SEAT_THIRD_ROWCMD";
    private static final String PAS_THIRD_ROW_CMD = "PAS_SEAT_THIRD_ROWCMD";

    private TextView foldUpText;
    private TextView foldDownText;

    private TextView statusText;
    private TextView lastUpdatedText;

    private Button foldAllUpButton;
    private Button foldAllDownButton;

    /**
     * Mirrors whether the journey menu is open. Only setJourneyMenuVisible writes it, and only
     * when the root view exists.
     */
    private boolean menuShown = false;
    /**
     * Set by onCancel and cleared by setControlsEnabled and onRemoteDisabled. While true,
     * showErrorAndDisable and restoreSeatControls leave the selected seats of the in-flight
     * command alone.
     */
    private boolean commandPending = false;
    /**
     * Loops walk all six indices, so the driver second-row seat, which indices 0, 1 and 2 all
     * resolve to, is visited three times per pass.
     */
    private int[] seatIndices = {0,1,2,3,4,5};

    private SeatFoldView driverFirstRowSeat;
    private SeatFoldView passengerFirstRowSeat;
    private SeatFoldView driverSecondRowSeat;
    private SeatFoldView passengerSecondRowSeat;
    private SeatFoldView driverThirdRowSeat;
    private SeatFoldView passengerThirdRowSeat;

    /**
     * Direction of the pending command: true means FOLD and the onSuccess path, false means UNFOLD
     * and the onFailure path. The fold-all buttons set it, and resetSeatSelection clears it.
     */
    private boolean foldAllDown = false;
    /**
     * Holds the PIN dialog currently shown, so a second confirmation can dismiss it before opening
     * a new one.
     */
    private AlertDialog confirmDialog;

    /**
     * Supplied by bindModel. The fold-all listener reads it on every click, so it must be bound
     * before those buttons are tapped.
     */
    private RemoteCallback commandSender;

    private JLRAnalytics analytics;
    private VehicleUpdatePresenter statusPresenter;
    private SeatFoldStatusPresenter livePresenter;
    private SeatFoldCommandPresenter demoPresenter;
    private StatusPresenter seatStatePresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = new JLRAnalytics(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root's layout params come from its own XML rather than
        // from the container.
        View view = inflater.inflate(R.layout.fragment_remote_seat_fold, null);
        view.findViewById(R.id.journey_bar_more).setOnClickListener(this);
        view.findViewById(R.id.journey_bar_menu_settings).setOnClickListener(this);
        view.findViewById(R.id.journey_bar_menu_sign_out).setOnClickListener(this);
        setupPrivacyPolicyItem(view.findViewById(R.id.journey_bar_menu_privacy_policy));

        RemoteSeatFoldView seatFoldView = (RemoteSeatFoldView) view.findViewById(R.id.view_remote_seat_fold);
        // Left-hand drive is assumed when there is no controller. bindSeatViews, however, swaps
        // seats only when a controller exists and reports left-hand drive.
        seatFoldView.setLhd(getController() == null || getController().isLeftHandDrive());

        bindSeatViews(seatFoldView);

        foldAllUpButton = (Button) view.findViewById(R.id.fold_all_up);
        foldAllDownButton = (Button) view.findViewById(R.id.fold_all_down);

        // Starts with both fold-all buttons disabled and on inactive backgrounds, until seat state
        // arrives and updateFoldLabels recomputes them. This only touches the buttons, so the text
        // views bound below are not needed yet.
        updateControls(false, false, false);

        lastUpdatedText = (TextView) view.findViewById(R.id.remote_seat_fold_last_updated_status);
        statusText = (TextView) view.findViewById(R.id.remote_seat_fold_status);
        foldDownText = (TextView) view.findViewById(R.id.fold_down_text);
        foldUpText = (TextView) view.findViewById(R.id.fold_up_text);

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the four movable seats get the fragment as click listener. The first-row views stay
        // without one here.
        driverSecondRowSeat.setOnClickListener(this);
        passengerSecondRowSeat.setOnClickListener(this);
        driverThirdRowSeat.setOnClickListener(this);
        passengerThirdRowSeat.setOnClickListener(this);

        foldAllUpButton.setOnClickListener(foldAllClickListener);
        foldAllDownButton.setOnClickListener(foldAllClickListener);

        // Runs after the seat views and buttons exist, because the presenters created here call
        // back into them.
        initPresenters();
    }

    @Override
    public void onResume() {
        super.onResume();

        // statusPresenter is created in onViewCreated, which runs before onResume, so it is
        // non-null at this point.
        statusPresenter.refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Released separately because releasePresenters only drops the reference to the demo
        // presenter without releasing it.
        if(demoPresenter != null){
            demoPresenter.release();
        }
        releasePresenters();

        super.onDetach();
    }

    /**
     * Tears down any earlier presenter set first, so a repeated call never leaves two sets
     * registered on the EventBus. In demo mode only a SeatFoldCommandPresenter is made. Otherwise
     * a SeatFoldStatusPresenter is registered as sticky, so it receives the most recent sticky
     * event at once. Both modes also get the vehicle-update and error-status presenters.
     */
    private void initPresenters(){
        if (demoPresenter != null) {
            demoPresenter.release();
        }
        releasePresenters();
        IPreferences preferences = RoboGuice.getInjector(getActivity()).getInstance(IPreferences.class);
        if (preferences.isDemoModeActive()) {
            demoPresenter = new SeatFoldCommandPresenter(this, getActivity(), preferences);
        } else {
            livePresenter = new SeatFoldStatusPresenter(this, getActivity(), preferences);
            EventBus.getDefault().registerSticky(livePresenter);
        }
        statusPresenter = new VehicleUpdatePresenter(this, preferences);
        EventBus.getDefault().register(statusPresenter);
        seatStatePresenter = new StatusPresenter(new RemoteCommandErrorPresenter(this), getActivity(), preferences);
        seatStatePresenter.register();
        EventBus.getDefault().register(seatStatePresenter);
    }

    /**
     * Unregisters each presenter from the EventBus and nulls it, so the call is harmless when some
     * or all are already null.
     */
    private void releasePresenters(){

        if (livePresenter != null) {
            livePresenter.unbind();
            EventBus.getDefault().unregister(livePresenter);
            livePresenter = null;
        }

        if (seatStatePresenter != null) {
            seatStatePresenter.unregister();
            EventBus.getDefault().unregister(seatStatePresenter);
            seatStatePresenter = null;
        }

        if (statusPresenter != null) {
            EventBus.getDefault().unregister(statusPresenter);
            statusPresenter = null;
        }
        if (demoPresenter != null) {
            demoPresenter = null;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.driver_seat_second_row:
            case R.id.driver_seat_third_row:
            case R.id.passenger_seat_first_row:
            case R.id.passenger_seat_second_row:
            case R.id.passenger_seat_third_row:
                // Inhibited seats ignore taps. Otherwise the tap toggles selection and recomputes
                // the labels and buttons with selectAction true, so the button texts switch to
                // their selected-seat wording.
                if (!((SeatFoldView) v).getIsSeatInhibited()) {
                    ((SeatFoldView) v).setSeatSelectedState(!((SeatFoldView) v).isSeatSelected());
                    updateFoldLabels(((SeatFoldView) v).getSeatPositionState(), true);
                }
                break;
            case R.id.journey_bar_more:
                setJourneyMenuVisible(!menuShown);
                break;
            case R.id.journey_bar_menu_privacy_policy:
                getContext().startActivity(PrivacyPolicyActivity.createIntent(getContext(), false));
                setJourneyMenuVisible(false);
                break;
            case R.id.journey_bar_menu_settings:
                Intent intent = new Intent(getActivity(), MainSettingsActivity.class);
                // Launched through the hosting activity with request code 2, so the result is
                // delivered to the activity rather than to this fragment.
                getActivity().startActivityForResult(intent, 2);
                setJourneyMenuVisible(false);
                break;
            case R.id.journey_bar_menu_sign_out: {
                MainPresenter controller = getController();
                if (controller != null) {
                    // The sign-out menu entry reloads vehicle data through the controller when one
                    // exists, and the menu closes either way.
                    controller.reloadVehicleData();
                }
                setJourneyMenuVisible(false);
                break;
            }


        }
    }


    /**
     * Handles both fold-all buttons. It records the direction, then asks MainActivity to show its
     * note panel, whose continuation opens the PIN dialog. The host activity must be a
     * MainActivity.
     */
    private OnClickListener foldAllClickListener = new OnClickListener(){
        // Guards against re-entry from rapid taps. It is reset at once when sending is disabled,
        // after the note panel is requested, and again when the PIN dialog is dismissed.
        private boolean clickInProgress = false;

        public void onClick(final View clickedView) {

            if (!this.clickInProgress) {
                clickInProgress = true;


                // When the callback reports sending is disabled, the click is dropped and the
                // guard is released so a later tap can try again.
                if (!commandSender.isEnabled()) {
                    clickInProgress = false;
                } else {
                    final View.OnClickListener onClickListener;
                    switch (clickedView.getId()){

                        case R.id.fold_all_up:
                            foldAllDown = false;
                            break;
                        case R.id.fold_all_down:
                            foldAllDown = true;
                            break;
                        default:
                            break;
                    }
                    // Runs when the note panel continues, which may be later than this click. It
                    // replaces any PIN dialog still showing.
                    onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ((confirmDialog != null) && (confirmDialog.isShowing())) {
                                confirmDialog.dismiss();
                            }
                            final MainPresenter controller = RemoteSeatFoldFragment2.this.getController();
                            if (controller != null) {
                                // The seat array is fixed when the note panel continues. selectAll
                                // is recomputed only at submit, so the two reflect selection at
                                // different moments.
                                final JSONArray buildSeatCommandArray = buildSeatCommandArray(false);
                                PinCodeDialog dialog = new PinCodeDialog(RemoteSeatFoldFragment2.this.getActivity(), controller.getPreferences()) {
                                    @Override
                                    public boolean onSubmit(String pin) {
                                        // An empty selection means every movable seat is
                                        // addressed. buildSeatCommandArray has then already marked
                                        // all four with the chosen direction.
                                        boolean selectAll = RemoteSeatFoldFragment2.this.countSelectedSeats() == 0;
                                        if (RemoteSeatFoldFragment2.this.foldAllDown) {
                                            commandSender.onSuccess(pin, buildSeatCommandArray, selectAll);
                                        } else {
                                            RemoteSeatFoldFragment2.this.commandSender.onFailure(pin, buildSeatCommandArray, selectAll);
                                        }
                                        // Returning true tells the PIN dialog the submit was
                                        // handled.
                                        return true;
                                    }
                                };
                                confirmDialog = dialog.show();
                                // Releasing the guard on dismiss lets the next fold-all tap
                                // proceed once the PIN dialog closes.
                                confirmDialog.setOnDismissListener(new OnDismissListener() {
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        clickInProgress = false;
                                    }
                                });
                            }
                        }
                    };

                    ((MainActivity)RemoteSeatFoldFragment2.this.getActivity()).showNotePanelSingle(IPreferences.NotePanelDoNotRemindMe.RISM, onClickListener);
                    // Released right after requesting the panel, so the guard only blocks taps
                    // that arrive while this handler is still running.
                    clickInProgress = false;
                }
            }
        }
    };

    @Override
    public void onDataUpdated(boolean isUpdating, Date dateUpdated) {
        // Ignores updates that arrive when the fragment is not attached, since getString and
        // getResources need an attached fragment.
        if(isAdded()) {
            lastUpdatedText.setText(isUpdating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedMessage(getResources(), dateUpdated));
        }
    }

    /**
     * Marks the start of a command: shows the contacting text in place of the last-updated line
     * and turns on progress for the seats that the chosen direction will move.
     */
    @Override public void fold() {
        statusText.setText(getResources().getString(R.string.remote_climate_contacting));
        toggleStatusVisibility(false);
        updateSeatsForCommand(true);
    }

    @Override public void unfold() {
        statusText.setText(getResources().getString(R.string.remote_seat_fold_contacted));
    }

    @Override public void stop() {
        statusText.setText(getResources().getString(R.string.remote_seat_fold_contacted));
    }

    @Override public void reverse() {
        resetSeatSelection();
    }

    @Override public void hide() {
        resetSeatSelection();
    }

    /**
     * This and the next two methods share one pattern: re-enable the seat, then either store the
     * new state and clear the selection if the seat was selected, or just redraw the seat in the
     * new state.
     */
    @Override public void selectSeat(int seatPosition) {
        SeatFoldView seatFoldView = getSeatView(seatPosition);

        seatFoldView.setClickable(true);
        seatFoldView.setSeatInhibited(false);

        if (seatFoldView.isSeatSelected()) {
            seatFoldView.seatPositionState = SeatFoldView.SeatFoldState.FOLDED;
            seatFoldView.setSeatSelectedState(false);
        } else {
            seatFoldView.setSeatFoldDrawableForState(SeatFoldView.SeatFoldState.FOLDED);
        }
    }

    @Override public void setProgress(int seatPosition) {
        SeatFoldView seatFoldView = getSeatView(seatPosition);

        seatFoldView.setClickable(true);
        seatFoldView.setSeatInhibited(false);

        if (seatFoldView.isSeatSelected()) {
            seatFoldView.seatPositionState = SeatFoldView.SeatFoldState.HALF_FOLDED;
            seatFoldView.setSeatSelectedState(false);
        } else {
            seatFoldView.setSeatFoldDrawableForState(SeatFoldView.SeatFoldState.HALF_FOLDED);
        }
    }

    @Override public void setLevel(int seatPosition) {
        SeatFoldView seatFoldView = getSeatView(seatPosition);

        seatFoldView.setClickable(true);
        seatFoldView.setSeatInhibited(false);

        if (seatFoldView.isSeatSelected()) {
            seatFoldView.seatPositionState = SeatFoldView.SeatFoldState.UNFOLDED;
            seatFoldView.setSeatSelectedState(false);
        } else {
            seatFoldView.setSeatFoldDrawableForState(SeatFoldView.SeatFoldState.UNFOLDED);
        }
    }

    /**
     * Ends a command cycle: clears commandPending, swaps back to the last-updated line and hides
     * all progress. When enabled, it re-applies then clears the selection, which also resets
     * foldAllDown and the default labels.
     */
    @Override public void setControlsEnabled(boolean enabled) {
        if (isAdded() && getActivity() != null) {
            commandPending = false;

            toggleStatusVisibility(true);

            updateSeatsForCommand(false);

            if (enabled) {
                selectActiveSeats();
                resetSeatSelection();
            }
        }
    }

    /**
     * The disabled flag forces both buttons enabled with inactive backgrounds, so error listeners
     * installed by showErrorAndDisable still receive taps. For example, (true, false, false)
     * enables fold-down on its active background and disables fold-up on its inactive one.
     */
    @Override public void updateControls(boolean fold, boolean unFold, boolean disabled) {
        foldAllDownButton.setEnabled(disabled ? disabled : fold);
        foldAllUpButton.setEnabled(disabled ? true : unFold);

        foldAllDownButton.setBackgroundResource(fold && !disabled ? R.drawable.fold_seat_active : R.drawable.fold_seat_inactive);
        foldAllUpButton.setBackgroundResource(unFold && !disabled ? R.drawable.unfold_seat_active : R.drawable.unfold_seat_inactive);
    }

    /**
     * True only when all four movable seats report folded. isUnfolded below applies the same
     * all-four rule.
     */
    @Override public boolean isFolded() {
        return driverSecondRowSeat.isFolded() && driverThirdRowSeat.isFolded() && passengerSecondRowSeat.isFolded() && passengerThirdRowSeat.isFolded();
    }

    @Override public boolean isUnfolded() {
        return driverSecondRowSeat.isUnfolded() && driverThirdRowSeat.isUnfolded() && passengerSecondRowSeat.isUnfolded() && passengerThirdRowSeat.isUnfolded();
    }

    /**
     * Counts indices 1 to 5 whose seat is not inhibited. The driver second-row seat counts twice,
     * through 1 and 2, so the result is 5 only when all four movable seats are uninhibited.
     */
    @Override public boolean isMoving() {
        int selectedSeats = 0;
        for (int seatIndex : seatIndices) {
            SeatFoldView seatFoldView = getSeatView(seatIndex);
            if (seatIndex > 0 && !seatFoldView.getIsSeatInhibited()) selectedSeats++;
        }
        return selectedSeats == 5;
    }

    @Override public void reset() {
        ((MainActivity) getActivity()).setButtonsState(false, false);
    }

    /**
     * Maps a reported position string to a seat state. Any other string keeps the previous state.
     * In every case the seat is left disabled and inhibited until a later call such as selectSeat
     * or bindListener enables it.
     */
    @Override public void setSeatTitle(int seatIndex, String seatPosition) {
        SeatFoldView seatFoldView = getSeatView(seatIndex);
        if ("FOLDED".equals(seatPosition)) {
            seatFoldView.seatPositionState = SeatFoldView.SeatFoldState.FOLDED;
        } else if ("UNFOLDED".equals(seatPosition)) {
            seatFoldView.seatPositionState = SeatFoldView.SeatFoldState.UNFOLDED;
        } else if ("MIDTRAVELSTATIONARY".equals(seatPosition)) {
            seatFoldView.seatPositionState = SeatFoldView.SeatFoldState.HALF_FOLDED;
        }
        seatFoldView.setSeatDisabledState(true);
        seatFoldView.setSeatInhibited(true);
    }

    @Override public void bindListener(int seatIndex, SeatFoldView.SeatFoldState state) {
        // SET_ENABLE_STATE only enables the seat. Any other state is drawn directly on the seat.
        if (state == SeatFoldView.SeatFoldState.SET_ENABLE_STATE) {
            SeatFoldView seatFoldView = getSeatView(seatIndex);
            seatFoldView.setSeatDisabledState(false);
        } else {
            getSeatView(seatIndex).setSeatFoldDrawableForState(state);
        }
    }

    @Override public void bindModel(RemoteCallback callback) {
        this.commandSender = callback;
    }

    @Override public void showError(String message) {
    }

    /**
     * Forwards to MainActivity and passes true for the third argument, whatever can holds.
     */
    @Override public void showMessage(String title, String message, boolean can) {
        ((MainActivity) getActivity()).showMessage(title, message, true);
    }

    @Override protected void onUserVisibilityChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            analytics.trackPage(JLRAnalytics.PageName.REMOTE_SEATS);
        }
    }

    /**
     * With a controller reporting left-hand drive, each driver field is bound to the
     * passenger-tagged view and each passenger field to the driver-tagged one. Ids are then
     * assigned per field, so onClick cases follow the field roles, not the tags.
     */
    private void bindSeatViews(View rootView) {
        if (getController() != null && getController().isLeftHandDrive()) {
            driverSecondRowSeat = (SeatFoldView) rootView.findViewWithTag("passenger_seat_second_row");
            passengerSecondRowSeat = (SeatFoldView) rootView.findViewWithTag("driver_seat_second_row");
            driverThirdRowSeat = (SeatFoldView) rootView.findViewWithTag("passenger_seat_third_row");
            passengerThirdRowSeat = (SeatFoldView) rootView.findViewWithTag("driver_seat_third_row");
            driverFirstRowSeat = (SeatFoldView) rootView.findViewWithTag("passenger_seat_first_row");
            passengerFirstRowSeat = (SeatFoldView) rootView.findViewWithTag("driver_seat_first_row");
        } else {
            driverSecondRowSeat = (SeatFoldView) rootView.findViewWithTag("driver_seat_second_row");
            passengerSecondRowSeat = (SeatFoldView) rootView.findViewWithTag("passenger_seat_second_row");
            driverThirdRowSeat = (SeatFoldView) rootView.findViewWithTag("driver_seat_third_row");
            passengerThirdRowSeat = (SeatFoldView) rootView.findViewWithTag("passenger_seat_third_row");
            driverFirstRowSeat = (SeatFoldView) rootView.findViewWithTag("driver_seat_first_row");
            passengerFirstRowSeat = (SeatFoldView) rootView.findViewWithTag("passenger_seat_first_row");
        }
        driverSecondRowSeat.setId(R.id.driver_seat_second_row);
        passengerSecondRowSeat.setId(R.id.passenger_seat_second_row);
        driverThirdRowSeat.setId(R.id.driver_seat_third_row);
        passengerThirdRowSeat.setId(R.id.passenger_seat_third_row);
        driverFirstRowSeat.setId(R.id.driver_seat_first_row);
        passengerFirstRowSeat.setId(R.id.passenger_seat_first_row);

        // The driver first-row seat is drawn as not movable, and no index of getSeatView reaches
        // either first-row seat.
        driverFirstRowSeat.setSeatFoldDrawableForState(SeatFoldView.SeatFoldState.NOT_MOVABLE);
    }

    @Override public void show() {
        // With nothing selected, every uninhibited seat is a candidate. A seat animates only if it
        // will move: folding down needs it unfolded or half folded, folding up needs it folded or
        // half folded. For example, when folding down with no selection, a folded passenger
        // third-row seat is skipped and an unfolded driver third-row seat animates.
        boolean selectAll = countSelectedSeats() == 0;
        for (int seatIndex : seatIndices) {
            SeatFoldView seatFoldView = getSeatView(seatIndex);
            if (!seatFoldView.getIsSeatInhibited() && (selectAll || seatFoldView.isSeatSelected())) {
                if (foldAllDown && (seatFoldView.isUnfolded() || seatFoldView.isHalfFolded())
                        || (!foldAllDown && (seatFoldView.isFolded() || seatFoldView.isHalfFolded()))) {
                    seatFoldView.setSeatFoldDrawableForState(SeatFoldView.SeatFoldState.FOLDING_ANIMATION);
                }
            }
        }
    }

    @Override public void refresh() {
        for (int seatIndex : seatIndices) {
            SeatFoldView seatFoldView = getSeatView(seatIndex);
            // Restarts the animation only on uninhibited seats whose fold or unfold has already
            // begun.
            if (!seatFoldView.getIsSeatInhibited() && seatFoldView.isSeatFoldUnfoldStarted()) {
                seatFoldView.setSeatFoldDrawableForState(SeatFoldView.SeatFoldState.FOLDING_ANIMATION);
            }
        }
    }

    /**
     * Sets the two button labels and which fold-all buttons are active. The state argument only
     * picks label texts when selectAction is true.
     */
    public void updateFoldLabels(SeatFoldView.SeatFoldState state, boolean selectAction) {
        int numberOfSeatsSelected = countSelectedSeats();

        if (numberOfSeatsSelected == 0) {
            foldUpText.setText(getString(R.string.remote_seat_fold_all_up));
            foldDownText.setText(getString(R.string.remote_seat_fold_all_down));
            // With no selection, eligible seats are tallied by index, so the driver second-row
            // seat adds 3. For example, all four folded gives canUnfold 6 and canFold 0, so only
            // fold-up is enabled. If the driver second-row seat is inhibited and the other three
            // are folded, canUnfold is 3, below 4, so both buttons are enabled.
            int canFold = 0, canUnfold = 0;
            for (int seatIndex : seatIndices) {
                SeatFoldView seatFoldView = getSeatView(seatIndex);
                if (!seatFoldView.getIsSeatInhibited() && seatFoldView.isEnabled()) {
                    if (seatFoldView.isFolded()) {
                        canUnfold++;
                    } else {
                        canFold++;
                    }
                }
            }
            if (canUnfold >= 4 && canFold == 0) {
                updateControls(false, true, false);
            } else if (canFold >= 4 && canUnfold == 0) {
                updateControls(true, false, false);
            } else {
                updateControls(true, true, false);
            }
        } else if (numberOfSeatsSelected > 0) {
            // A seat that is neither folded nor unfolded, such as half folded, can go either way,
            // so it sets both flags.
            boolean canFold = false, canUnfold = false;
            for (int seatIndex : seatIndices) {
                SeatFoldView seatFoldView = getSeatView(seatIndex);
                if (seatFoldView.isSeatSelected() && !seatFoldView.getIsSeatInhibited()) {
                    if (seatFoldView.isFolded()) {
                        canUnfold = true;
                    } else if (seatFoldView.isUnfolded()) {
                        canFold = true;
                    } else {
                        canFold = true;
                        canUnfold = true;
                    }
                }
            }

            if (selectAction) {
                if (state == SeatFoldView.SeatFoldState.FOLDED) {
                    foldUpText.setText(getString(R.string.remote_selected_seat_fold_all_up));
                } else if (state == SeatFoldView.SeatFoldState.UNFOLDED) {
                    foldDownText.setText(getString(R.string.remote_selected_seat_fold_all_down));
                } else {
                    foldUpText.setText(getString(R.string.remote_selected_seat_fold_all_up));
                    foldDownText.setText(getString(R.string.remote_selected_seat_fold_all_down));
                }
            }

            updateControls(canFold, canUnfold, false);
        }
    }

    /**
     * Counts each of the four movable seats once, so the result ranges from 0 to 4. Zero means the
     * command addresses all seats.
     */
    private int countSelectedSeats() {
        int selected = 0;
        if (driverSecondRowSeat.isSeatSelected()) {
            selected++;
        }
        if (passengerSecondRowSeat.isSeatSelected()) {
            selected++;
        }
        if (driverThirdRowSeat.isSeatSelected()) {
            selected++;
        }
        if (passengerThirdRowSeat.isSeatSelected()) {
            selected++;
        }
        return selected;
    }

    /**
     * Does nothing when there is no root view, and then menuShown is left unchanged as well.
     */
    private void setJourneyMenuVisible(boolean menuShown) {
        View rootView = getView();
        if (rootView != null) {
            if (menuShown) {
                showJourneyMenu(rootView);
            } else {
                hideJourneyMenu(rootView);
            }

            this.menuShown = menuShown;
        }
    }

    /**
     * Starts the menu transparent at 90 percent scale and enables its settings and sign-out items,
     * then animates it to full size over 150 ms.
     */
    private void showJourneyMenu(View rootView) {
        View menuView = rootView.findViewById(R.id.journey_bar_menu);
        menuView.setVisibility(View.VISIBLE);
        menuView.setAlpha(0f);
        menuView.setScaleX(0.9f);
        menuView.setScaleY(0.9f);

        rootView.findViewById(R.id.journey_bar_menu_settings).setEnabled(true);
        rootView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(true);

        // Pivoting on the bottom edge makes the menu grow upward. The height is read before the
        // animation starts, so a menu not yet laid out pivots at 0.
        menuView.setPivotY(menuView.getHeight());
        menuView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Disables the items first so they cannot act while fading. Only alpha and scale animate; the
     * visibility stays as showJourneyMenu set it.
     */
    private void hideJourneyMenu(View rootView) {
        View menuView = rootView.findViewById(R.id.journey_bar_menu);

        rootView.findViewById(R.id.journey_bar_menu_settings).setEnabled(false);
        rootView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(false);

        menuView.animate()
                .alpha(0f)
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Sends right away with the seat array built now, using the same direction dispatch as the PIN
     * dialog's submit.
     */
    public void sendCommand(String pin) {
        boolean selectAll = countSelectedSeats() == 0;
        JSONArray array = buildSeatCommandArray(true);
        if (foldAllDown) {
            commandSender.onSuccess(pin, array, selectAll);
        } else {
            commandSender.onFailure(pin, array, selectAll);
        }
    }

    /**
     * Always emits four entries in key order. For example, with only the passenger second-row seat
     * selected and foldAllDown true, that seat gets FOLD and the other three get NONE. With
     * nothing selected and foldAllDown false, all four get UNFOLD.
     */
    private JSONArray buildSeatCommandArray(boolean activeOnly) {
        boolean selectAll = countSelectedSeats() == 0;
        List<String> seatKeys = Arrays.asList(DRV_SECOND_ROW_CMD,
                PAS_SECOND_ROW_CMD,
                DRV_THIRD_ROW_CMD,
                PAS_THIRD_ROW_CMD);

        JSONArray seatArray = new JSONArray();

        // seat views 2..5 correspond to the command keys in order
        for (int i = 2; i < 2 + seatKeys.size(); i++) {
            JSONObject seatObj = new JSONObject();
            String seatKey = seatKeys.get(i - 2);
            SeatFoldView seatFoldView = getSeatView(i);
            try {
                seatObj.put("key", seatKey);
                if (!selectAll && !seatFoldView.isSeatSelected()) {
                    seatObj.put("value", "NONE");
                } else {
                    seatObj.put("value", foldAllDown ? "FOLD" : "UNFOLD");
                }
            } catch (JSONException e) {
                // On a JSON error the object is still appended, possibly without its value field.
                e.printStackTrace();
            }
            seatArray.put(seatObj);
        }

        return seatArray;
    }

    /**
     * Indices 2 to 5 map to the four movable seats, and every other index, including 0 and 1,
     * returns the driver second-row seat.
     */
    public SeatFoldView getSeatView(int seatIndex) {
        SeatFoldView seatFoldView;
        switch (seatIndex) {
            case 5:
                seatFoldView = passengerThirdRowSeat;
                break;
            case 4:
                seatFoldView = driverThirdRowSeat;
                break;
            case 3:
                seatFoldView = passengerSecondRowSeat;
                break;
            case 2:
                seatFoldView = driverSecondRowSeat;
                break;
            default:
                seatFoldView = driverSecondRowSeat;
                break;
        }
        return seatFoldView;
    }

    /**
     * Re-applies the selected state to seats already selected.
     */
    private void selectActiveSeats() {
        for (int seatIndex : seatIndices) {
            SeatFoldView seatFoldView = getSeatView(seatIndex);
            if (seatFoldView.isSeatSelected()) {
                seatFoldView.setSeatSelectedState(true);
            }
        }
    }

    /**
     * True shows the last-updated line and hides the status line, false does the reverse. Exactly
     * one of them is visible after each call.
     */
    private void toggleStatusVisibility(boolean showUpdateStatus) {
        if (showUpdateStatus) {
            statusText.setVisibility(View.GONE);
            lastUpdatedText.setVisibility(View.VISIBLE);
        } else {
            lastUpdatedText.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears all four selections, the fold direction and the selected-seat label texts together,
     * so the next command starts from the all-seats default.
     */
    private void resetSeatSelection() {
        driverSecondRowSeat.setSeatSelectedState(false);
        passengerSecondRowSeat.setSeatSelectedState(false);
        driverThirdRowSeat.setSeatSelectedState(false);
        passengerThirdRowSeat.setSeatSelectedState(false);
        foldAllDown = false;
        foldUpText.setText(getString(R.string.remote_seat_fold_all_up));
        foldDownText.setText(getString(R.string.remote_seat_fold_all_down));
    }

    /**
     * Disabled clears commandPending, so showErrorAndDisable disables every seat and routes taps
     * to the disabled explanation. Enabled restores the normal controls.
     */
    public void onRemoteDisabled(boolean isDisabled) {
        if (isDisabled) {
            commandPending = false;
            onMove(R.string.error_disabled_remote_seat_fold_title, R.string.error_disabled_remote_seats_running);
        } else {
            restoreSeatControls();
        }
    }

    @Override
    public void onMove(int title, int message) {
        if (isAdded()) {
            showErrorAndDisable(title, message);
        }

    }

    /**
     * Finishing reuses the onMove path with the given title and message strings.
     */
    @Override
    public void onFinish(@StringRes int title, @StringRes int message) {
        onMove(title, message);
    }

    /**
     * Walks indices 1 to 5, so the driver second-row seat is counted twice. Uninhibited seats that
     * are unselected are re-enabled when no command is pending, and selected ones lose their
     * selection. While pending, seats are left as they are. The real listeners replace the
     * error-dialog ones.
     */
    @Override
    public void restoreSeatControls() {
        if (isAdded()) {
            int inhibited = 0;
            int nonInhibited = 0;
            for (int s : seatIndices) {
                SeatFoldView seatView = getSeatView(s);
                if (s > 0) {
                    if (!seatView.getIsSeatInhibited()) {
                        nonInhibited++;
                        if (commandPending || !seatView.isSeatSelected()) {
                            if (!commandPending) {
                                seatView.setSeatDisabledState(false);
                            }
                        } else {
                            seatView.setSeatSelectedState(false);
                        }
                    } else {
                        inhibited++;
                    }
                }
            }

            // Five means every movable seat is inhibited once the double count is included, so no
            // position is known.
            if (inhibited == 5) {
                lastUpdatedText.setText(R.string.seat_position_unknown);
            } else if (nonInhibited > 0) {
                // Index 1 resolves to the driver second-row seat. With selectAction false, its
                // state does not affect the labels.
                updateFoldLabels(getSeatView(1).getSeatPositionState(), false);
            }
            foldAllUpButton.setOnClickListener(foldAllClickListener);
            foldAllDownButton.setOnClickListener(foldAllClickListener);

            driverSecondRowSeat.setOnClickListener(this);
            driverThirdRowSeat.setOnClickListener(this);
            passengerSecondRowSeat.setOnClickListener(this);
            passengerThirdRowSeat.setOnClickListener(this);
        }
    }
    @Override
    public void onCancel() {
        // Marks a command as still in flight for the next showErrorAndDisable or
        // restoreSeatControls.
        commandPending = true;
    }
    /**
     * Disables the screen but keeps it tappable: every fold-all button and movable seat then opens
     * a dialog with the given strings. Without a pending command all seats are disabled. With one
     * pending, only unselected, uninhibited seats are disabled, and only when some seat is
     * selected.
     */
    private void showErrorAndDisable(final int title, final int message) {
        View.OnClickListener listener = new OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = DialogFactory.createBuilder(RemoteSeatFoldFragment2.this.getActivity());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        };

        updateControls(false, false, true);

        foldAllDownButton.setBackgroundResource(R.drawable.fold_seat_inactive);
        foldAllUpButton.setBackgroundResource(R.drawable.unfold_seat_inactive);

        for (int seatIndex : seatIndices) {
            SeatFoldView seatFoldView = getSeatView(seatIndex);
            if (!commandPending
                    || (countSelectedSeats() != 0 && !seatFoldView.getIsSeatInhibited()
                    && commandPending && !seatFoldView.isSeatSelected())) {
                seatFoldView.setSeatDisabledState(true);
            }
        }
        foldAllUpButton.setOnClickListener(listener);
        foldAllDownButton.setOnClickListener(listener);

        driverSecondRowSeat.setOnClickListener(listener);
        driverThirdRowSeat.setOnClickListener(listener);
        passengerSecondRowSeat.setOnClickListener(listener);
        passengerThirdRowSeat.setOnClickListener(listener);
    }
    /**
     * With true, progress shows on seats that will move. With false, progress is hidden on every
     * seat.
     */
    private void updateSeatsForCommand(boolean isCommandUpdate) {
        for (int seatIndex : seatIndices) {
            SeatFoldView seatFoldView = getSeatView(seatIndex);
            if (isCommandUpdate) {
                // A seat is skipped if another seat is selected and it is not, if it already sits
                // where the direction ends, or if it is inhibited. Such seats still show progress
                // when their move has already begun. For example, when folding down with nothing
                // selected, an unfolded driver third-row seat shows progress, and a folded one
                // shows it only if its move started.
                if ((countSelectedSeats() != 0 && !seatFoldView.isSeatSelected())
                        || ((!foldAllDown || (!seatFoldView.isUnfolded() && !seatFoldView.isHalfFolded()))
                        && (foldAllDown || (!seatFoldView.isFolded() && !seatFoldView.isHalfFolded())))
                        || seatFoldView.getIsSeatInhibited()) {

                    if (seatFoldView.isSeatFoldUnfoldStarted()) {
                        seatFoldView.setProgressVisible(true);
                    }
                } else {
                    seatFoldView.setProgressVisible(true);
                }
            } else {
                seatFoldView.setProgressVisible(false);
            }
        }
    }
    private void setupPrivacyPolicyItem(View privacyPolicy) {
        // The condition compares two identical literals, so the item is always shown and its taps
        // go to onClick.
        if ("China".equals("China")) {
            privacyPolicy.setVisibility(View.VISIBLE);
            privacyPolicy.setOnClickListener(this);
        } else {
            privacyPolicy.setVisibility(View.GONE);
        }
    }

}
