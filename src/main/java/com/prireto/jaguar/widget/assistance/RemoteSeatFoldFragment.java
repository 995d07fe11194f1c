/*
 * Runs a remote seat-fold screen with four action buttons, three second-row seat views and a
 * drop-down journey-bar menu, all using this fragment as their click listener. Clicks become calls
 * on a SeatController that is built in onViewCreated, attached in onResume and detached in
 * onPause. The controller answers through the RemoteControlView callbacks, which bind statuses
 * onto the views, lock or restore the controls, ask for a PIN through a note panel and a PIN
 * dialog, and switch between a status line and a last-updated line. The host can export the
 * controller's state as JSON and re-apply it.
 */
package com.prireto.jaguar.widget.assistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.views.MainSettingsActivity;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.app.views.RemoteSeatFold405View;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.dialog.PinCodeDialog;
import com.cyvovel.tf2.app.view.Activatable;
import com.cyvovel.tf2.app.view.widget.BaseSeatFold405View;
import com.cyvovel.tf2.app.view.widget.SeatBtn405View;
import com.cyvovel.tf2.seats.SeatController;
import com.cyvovel.tf2.app.remote.AlarmStatus;
import com.cyvovel.tf2.app.remote.HornAndBlinkStatus;
import com.cyvovel.tf2.app.remote.LockStatus;
import com.cyvovel.tf2.app.remote.LockUnlockStatus;
import com.cyvovel.tf2.app.remote.OccupiedSeatInfo;
import com.cyvovel.tf2.app.remote.RemoteCommandCallback;
import com.cyvovel.tf2.app.remote.RemoteControlView;
import com.cyvovel.tf2.app.remote.RightSeatStatus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import roboguice.RoboGuice;

/**
 * Seat fold screen. Click handling is gated by mSelect: once the controller reports a move or
 * finish, the seat controls show the stored title and message instead of sending commands, until
 * restoreSeatControls clears the flag.
 */
public class RemoteSeatFoldFragment extends BaseAssistanceFragment implements View.OnClickListener, RemoteControlView {

    /**
     * Set only in initPresenter, so it is null until onViewCreated runs. getSeatStatusJson is the
     * only member that checks it for null; onResume, onPause, onDestroyView, onClick and
     * applySeatStatus use it directly.
     */
    private SeatController mController;

    /**
     * Supplies the three second-row seat views; onClick and the seat status callbacks fetch them
     * through its getters each time instead of keeping them in fields.
     */
    private RemoteSeatFold405View mSeatFoldView;



    /**
     * Each button gets its state from its own callback: fold-all-down from onAlarmStatus,
     * fold-all-up from onLockUnlockStatus, ski hatch from onHornAndBlinkStatus and armrest from
     * onLockStatus.
     */
    private SeatBtn405View mBtnFoldAllUp;
    private SeatBtn405View mBtnFoldAllDown;
    private SeatBtn405View mBtnSkiHatch;
    private SeatBtn405View mBtnArmrest;

    private TextView mTxtLastUpdated;
    private TextView mTxtStatus;
    private TextView mTxtHint;
    private TextView mTxtTitle;

    /**
     * Set by showInputDialog, which dismisses the value stored here first if it is still showing.
     */
    private AlertDialog mDialog;

    /**
     * Holds seven controls in the order onCreateView adds them: the four buttons, then the left
     * seat, the armrest and the right seat. onMove and restoreSeatControls loop over all of them.
     */
    private ArrayList<Activatable> mViews = new ArrayList<>();
    /**
     * The value that onMove and onFinish pass to setActivatedFromInterface. It is false unless
     * onCancel has run since the last restoreSeatControls.
     */
    private boolean mRemoteActivated = false;

    /**
     * String resource ids stored by onMove or onFinish and shown by showSeatError. They are 0 at
     * first, but showSeatError runs only while mSelect is true, and only those two methods set it,
     * so by then they hold real ids.
     */
    private int mSelectTitle;
    private int mSelectMessage;

    /**
     * Changed only when setMenuVisible finds a root view, so it stays in step with the last
     * animation that actually started.
     */
    private boolean mMenuVisible = false;

    private boolean mSelect = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the root's layout attributes from the XML
        // have no parent to resolve against.
        View view = inflater.inflate(R.layout.fragment_remote_seat_fold_405, null);

        view.findViewById(R.id.journey_bar_more).setOnClickListener(this);
        view.findViewById(R.id.journey_bar_menu_settings).setOnClickListener(this);
        view.findViewById(R.id.journey_bar_menu_sign_out).setOnClickListener(this);
        // showPrivacyItem registers this fragment as the privacy item's listener only on the
        // branch that makes the item visible.
        showPrivacyItem(view.findViewById(R.id.journey_bar_menu_privacy_policy));

        mSeatFoldView = (RemoteSeatFold405View) view.findViewById(R.id.view_remote_seat_fold);

        //init button click listeners
        mBtnFoldAllUp = (SeatBtn405View) view.findViewById(R.id.fold_all_up);
        mBtnFoldAllDown = (SeatBtn405View) view.findViewById(R.id.fold_all_down);
        mBtnSkiHatch = (SeatBtn405View) view.findViewById(R.id.ski_hatch_drop);
        mBtnArmrest = (SeatBtn405View) view.findViewById(R.id.armrest_deploy);

        mBtnFoldAllUp.setOnClickListener(this);
        mBtnFoldAllDown.setOnClickListener(this);
        mBtnSkiHatch.setOnClickListener(this);
        mBtnArmrest.setOnClickListener(this);

        // The seat views come from the fold view. They are registered both as click targets and as
        // Activatable entries, so restoreSeatControls and onMove reach them.
        BaseSeatFold405View secondRowLeftSeat = mSeatFoldView.getSecondRowLeftSeat();
        BaseSeatFold405View secondRowArmrest = mSeatFoldView.getSecondRowArmrest();
        BaseSeatFold405View secondRowRightSeat = mSeatFoldView.getSecondRowRightSeat();

        secondRowLeftSeat.setOnClickListener(this);
        secondRowArmrest.setOnClickListener(this);
        secondRowRightSeat.setOnClickListener(this);

        mViews.add(mBtnFoldAllUp);
        mViews.add(mBtnFoldAllDown);
        mViews.add(mBtnSkiHatch);
        mViews.add(mBtnArmrest);
        mViews.add(secondRowLeftSeat);
        mViews.add(secondRowArmrest);
        mViews.add(secondRowRightSeat);

        //init text fields
        mTxtLastUpdated = (TextView) view.findViewById(R.id.remote_seat_fold_last_updated_status);
        mTxtStatus = (TextView) view.findViewById(R.id.remote_seat_fold_status);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onResume calls attach on the controller built here, and in the fragment lifecycle
        // onViewCreated always comes before onResume.
        initPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();

        // attach in onResume and detach in onPause are paired, so the controller is attached only
        // while the fragment is resumed.
        mController.attach();
    }

    @Override
    public void onPause() {
        super.onPause();

        mController.detach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mController.refresh();
    }

    private void initPresenter() {
        // Preferences come from the RoboGuice injector of the host activity and are passed into
        // the controller.
        IPreferences preferences = RoboGuice.getInjector(getActivity()).getInstance(IPreferences.class);
        mController = new SeatController(getActivity(), this, preferences);
    }

    @Override
    public void onClick(View view) {
        // While a seat command is pending, seat controls only show the stored message.
        if (mSelect) {
            // For example, once onMove has run, tapping fold_all_up shows the stored dialog and
            // returns without calling unfoldSeats. Menu ids are not in this switch, so they fall
            // through to the normal handling below.
            switch (view.getId()) {
                case R.id.fold_all_up:
                case R.id.fold_all_down:
                case R.id.armrest_deploy:
                case R.id.ski_hatch_drop:
                case R.id.r2_left_seat:
                case R.id.r2_right_seat:
                case R.id.r2_armrest:
                    showSeatError();
                    return;
            }
        }
        switch (view.getId()) {
            case R.id.journey_bar_more:
                setMenuVisible(!mMenuVisible);
                break;
            case R.id.journey_bar_menu_privacy_policy:
                getContext().startActivity(PrivacyPolicyActivity.createIntent(getContext(), false));
                setMenuVisible(false);
                break;
            case R.id.journey_bar_menu_settings: {
                Intent intent = new Intent(getActivity(), MainSettingsActivity.class);
                // The activity starts the settings screen, so the result is delivered to the
                // activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 2);
                setMenuVisible(false);
                break;
            }
            case R.id.journey_bar_menu_sign_out: {
                // The sign-out item reloads vehicle data through MainPresenter. If there is no
                // presenter, nothing happens and the menu stays open.
                MainPresenter controller = getController();
                if (controller != null) {
                    controller.reloadVehicleData();
                    setMenuVisible(false);
                }
                break;
            }
            case R.id.fold_all_down:
                mController.foldSeats();
                break;
            case R.id.fold_all_up:
                mController.unfoldSeats();
                break;
            case R.id.r2_left_seat:
                // The seat view's current selected state decides between deselect and select, and
                // that state comes from bindSeat in onOccupiedSeatInfo.
                if (mSeatFoldView.getSecondRowLeftSeat().isSelected()) {
                    mController.deselectLeftSeat();
                } else {
                    mController.selectLeftSeat();
                }
                break;
            case R.id.r2_right_seat:
                if (mSeatFoldView.getSecondRowRightSeat().isSelected()) {
                    mController.deselectRightSeat();
                } else {
                    mController.selectRightSeat();
                }
                break;
            case R.id.r2_armrest:
                if (mSeatFoldView.getSecondRowLeftSeat().isSelected()) {
                    mController.deselectLeftSeat();
                } else {
                    mController.selectLeftSeat();
                }
                break;
            case R.id.ski_hatch_drop:
                mController.dropSkiHatch();
                break;
            case R.id.armrest_deploy:
                mController.moveArmrest();
                break;
        }
    }

    @Override
    public void onOccupiedSeatInfo(@NonNull OccupiedSeatInfo controlStatus) {
        // One OccupiedSeatInfo is bound to both the left seat and the armrest. The right seat gets
        // its own RightSeatStatus below.
        mSeatFoldView.getSecondRowLeftSeat().bindSeat(controlStatus);
        mSeatFoldView.getSecondRowArmrest().bindSeat(controlStatus);
    }

    @Override
    public void onRightSeatStatus(@NonNull RightSeatStatus status) {
        mSeatFoldView.getSecondRowRightSeat().bindSeat(status);
    }

    @Override
    public void onAlarmStatus(@NonNull AlarmStatus seatsFold) {
        mBtnFoldAllDown.bindState(seatsFold);
    }

    @Override
    public void onLockUnlockStatus(@NonNull LockUnlockStatus seatsUnfold) {
        mBtnFoldAllUp.bindState(seatsUnfold);
    }

    @Override
    public void onHornAndBlinkStatus(@NonNull HornAndBlinkStatus skiHatchControl) {
        mBtnSkiHatch.bindState(skiHatchControl);
    }

    @Override
    public void onLockStatus(@NonNull LockStatus armrestControl) {
        mBtnArmrest.bindState(armrestControl);
    }

    /**
     * Passes the message to the host activity, which must be a MainActivity or the cast throws
     * ClassCastException.
     */
    @Override
    public void showMessage(String title, String message, boolean showLogin) {
        ((MainActivity) getActivity()).showMessage(title, message, showLogin);
    }

    @Override
    public void onDataUpdated(boolean refreshing, Date date) {
        // getString and getResources throw IllegalStateException when the fragment is not
        // attached, so updates that arrive while it is detached are dropped.
        if (isAdded()) {
            // While refreshing, the fixed updating text is shown; otherwise DateUtils2 formats the
            // given date into the last-updated message.
            if (refreshing)
                mTxtLastUpdated.setText(getString(R.string.last_updated_updating));
            else
                mTxtLastUpdated.setText(DateUtils2.lastUpdatedMessage(getResources(), date));
        }
    }

    @Override
    public void onMove(@StringRes int title, @StringRes int message) {
        mSelect = true;
        mSelectTitle = title;
        mSelectMessage = message;
        // Each of the seven controls receives mRemoteActivated; restoreSeatControls later passes
        // true to all of them.
        for (Activatable activatable : mViews) {
            activatable.setActivatedFromInterface(mRemoteActivated);
        }
    }

    @Override
    public void onFinish(@StringRes int title, @StringRes int message) {
        mSelect = true;
        mSelectTitle = title;
        mSelectMessage = message;

        // Unlike onMove, only the four buttons are updated here; the three seat views keep
        // whatever state onMove or restoreSeatControls last gave them.
        mBtnFoldAllUp.setActivatedFromInterface(mRemoteActivated);
        mBtnFoldAllDown.setActivatedFromInterface(mRemoteActivated);
        mBtnSkiHatch.setActivatedFromInterface(mRemoteActivated);
        mBtnArmrest.setActivatedFromInterface(mRemoteActivated);
    }

    private void showSeatError() {
        // Uses the ids stored by the last onMove or onFinish. The OK button has a null listener,
        // so pressing it only closes the dialog.
        AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
        builder.setTitle(mSelectTitle);
        builder.setMessage(mSelectMessage);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override
    public void restoreSeatControls() {
        // Clears both the click gate and the cancel flag, so the next onMove or onFinish passes
        // false unless onCancel runs again first.
        mSelect = false;
        mRemoteActivated = false;
        // Shows the last-updated line and hides the status line. showPending does the reverse.
        showUpdatingStatus(true);
        for (Activatable activatable : mViews) {
            activatable.setActivatedFromInterface(true);
        }
    }

    @Override
    public void onCancel() {
        // Only sets the flag. Later onMove or onFinish calls pass it to the controls, and
        // restoreSeatControls sets it back to false.
        mRemoteActivated = true;
    }

    @Override
    public void requestPin(@NonNull final RemoteCommandCallback callback) {
        ((MainActivity) getActivity()).showNotePanel(IPreferences.NotePanelDoNotRemindMe.RISM, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(callback);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });
    }

    @Override
    public void showPending() {
        // Puts the contacting text in the status line and hides the last-updated line;
        // restoreSeatControls switches them back.
        mTxtStatus.setText(getResources().getString(R.string.remote_climate_contacting));
        showUpdatingStatus(false);
    }

    @Override
    public void showNotLocked() {
        MainActivity activity = (MainActivity) getActivity();
        // getActivity returns null once the fragment is detached, and then no lock panel is shown.
        if (activity != null) {
            activity.showLockPanel(false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The controller cancels the command first, then onCancel is called on the
                    // controller's current command callback.
                    mController.cancelCommand();
                    mController.getCommandCallback().onCancel();
                }
            });
        }
    }

    private void showInputDialog(@NonNull final RemoteCommandCallback callback) {
        // Dismissing any dialog still open keeps a single PIN dialog on screen at a time.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        MainPresenter controller = getController();
        // With no presenter, no dialog opens, and the callback gets neither a PIN nor onCancel
        // from this method.
        if (controller != null) {
            mDialog = new PinCodeDialog(getActivity(), controller.getPreferences()) {
                @Override
                public boolean onSubmit(String pinCode) {
                    // The entered PIN goes to the callback's onPinEntered. Returning true is what
                    // this override gives back to PinCodeDialog.
                    callback.onPinEntered(pinCode);
                    return true;
                }

                @Override
                public void dismiss(DialogInterface dialog) {
                    // After the base dismissal, the callback is told the command was cancelled.
                    super.dismiss(dialog);
                    callback.onCancel();
                }
            }.show();
        }
    }

    private void showUpdatingStatus(boolean updating) {
        if (updating) {
            mTxtStatus.setVisibility(View.GONE);
            mTxtLastUpdated.setVisibility(View.VISIBLE);
        } else {
            mTxtLastUpdated.setVisibility(View.GONE);
            mTxtStatus.setVisibility(View.VISIBLE);
        }
    }

    private void setMenuVisible(boolean visible) {
        // getView returns null before the view is created and after it is destroyed; in that case
        // neither the menu nor mMenuVisible changes.
        View rootView = getView();
        if (rootView != null) {
            if (visible) {
                showMenu(rootView);
            } else {
                hideMenu(rootView);
            }
            mMenuVisible = visible;
        }
    }

    private void showMenu(View rootView) {
        View menu = rootView.findViewById(R.id.journey_bar_menu);
        menu.setVisibility(View.VISIBLE);
        // The menu starts transparent at 90 percent scale and animates to full size over 150 ms.
        // Its pivot is set to its height so it grows from the bottom edge; if it has not been laid
        // out yet, the height is 0 and it grows from the top.
        menu.setAlpha(0f);
        menu.setScaleX(0.9f);
        menu.setScaleY(0.9f);
        // Settings and sign-out are enabled here and disabled in hideMenu, because the hidden menu
        // stays VISIBLE and would otherwise still take clicks.
        rootView.findViewById(R.id.journey_bar_menu_settings).setEnabled(true);
        rootView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(true);
        menu.setPivotY(menu.getHeight());
        menu.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    private void hideMenu(View rootView) {
        View menu = rootView.findViewById(R.id.journey_bar_menu);
        rootView.findViewById(R.id.journey_bar_menu_settings).setEnabled(false);
        rootView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(false);
        // The menu fades to alpha 0 and 0.9 scale but stays VISIBLE; showMenu resets alpha and
        // scale before it animates back in.
        menu.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    public JSONObject getSeatStatusJson() {
        // Returns null until initPresenter has created the controller.
        return mController != null ? mController.saveState() : null;
    }

    public void applySeatStatus(JSONObject seatStatus, String vin) {
        // A null status is ignored. Otherwise the JSON and the vin go to the controller, which
        // must already exist.
        if (seatStatus != null) {
            mController.restoreState(seatStatus, vin);
        }
    }

    private void showPrivacyItem(View privacyPolicyMenu) {
        // The privacy policy item is shown only for the China profile.
        if ("China".equals("China")) {
            privacyPolicyMenu.setVisibility(View.VISIBLE);
            privacyPolicyMenu.setOnClickListener(this);
        } else {
            privacyPolicyMenu.setVisibility(View.GONE);
        }
    }
}
