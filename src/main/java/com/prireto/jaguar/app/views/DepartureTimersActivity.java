/*
 * Shows a vehicle's departure timers in a RecyclerView list and lets the user toggle, edit, add
 * and delete them, while the presenter sends the requests and reports back through the
 * view-contract methods. Two lists are kept: timers, the confirmed list from the presenter, and
 * processingTimers, timers that were sent but are not yet confirmed. showAllTimers merges the two,
 * sorts them by departure time and hands them to the adapter. A list mode switches taps between
 * opening the edit screen and selecting timers for deletion; selections are held in checkedTimers
 * by list position and survive recreation. hideLoading starts a repeating poll that marks pending
 * timers as failed after about 20 seconds.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import timber.log.Timber;

import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.adapters.DepartureTimersAdapter;
import com.prireto.jaguar.app.presenters.DepartureTimersPresenter2;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.models.DepartureTimers;
import com.prireto.jaguar.app.models.EngineType;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.tariff.EventTime;
import com.prireto.jaguar.app.services.ServiceStorage;
import com.prireto.jaguar.app.views.contracts.DepartureTimersView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.view.DataUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_departure_timers)
@ContextSingleton
public class DepartureTimersActivity extends NavigationActivity implements
        DepartureTimersView, DataUpdateListener {

    /**
     * Request code for the create/modify screen; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE_EDIT_TIMER = 1000;
    private static final int REQUEST_CODE_ALT = 1001;

    @Inject
    DepartureTimersPresenter2 presenter;

    @InjectView(R.id.last_updated_status)
    TextView lastUpdatedText;

    @InjectView(R.id.empty_list)
    TextView emptyListText;

    @InjectView(R.id.unknown_list)
    TextView unknownListText;


    @InjectView(R.id.wakeup_loading_spinner)
    View wakeupLoadingSpinner;

    @InjectView(R.id.header_delete)
    Button headerDeleteButton;

    @InjectView(R.id.header_cancel)
    Button headerCancelButton;


    @InjectView(R.id.vehicle_delete_panel)
    TextView vehicleDeletePanel;

    private RecyclerView recyclerView;
    private DepartureTimersAdapter timersAdapter;
    private Timer refreshTimer;
    /**
     * Static, so it is shared by every instance; hideLoading sets it and the polling task measures
     * its 20 second window from it.
     */
    private static long startTimeMillis;
    /**
     * While true, the toggle, edit, add and delete actions are refused with the conflict message.
     */
    private boolean loading;
    /**
     * Confirmed timers, replaced as a whole by showTimers and kept sorted by time; positions in
     * this list are the keys of checkedTimers.
     */
    private List<DepartureTimers.DepartureTimer> timers = new ArrayList<>();
    /**
     * Timers that were sent but are not yet in timers; showAllTimers clears it once they show up
     * as running or in progress.
     */
    private List<DepartureTimers.DepartureTimer> processingTimers = new ArrayList<>();

    public enum ListMode {
        NORMAL_MODE,
        DELETE_MODE
    }

    private ListMode mode = ListMode.NORMAL_MODE;
    /**
     * Maps a list position to its checked flag. The adapter receives this same map, and leaving
     * delete mode clears it.
     */
    private HashMap<Integer, Boolean> checkedTimers = new HashMap<>();
    /**
     * Set when the edit screen is launched and reset in onActivityResult, so a second tap before
     * the screen opens does not launch it twice.
     */
    private boolean doubleClickIgnored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the @ContentView layout is in place before findViewById and
        // the injected views are used.
        super.onCreate(savedInstanceState);
        showTitle(getString(R.string.ev_departure_label_title_timers));
        if(savedInstanceState != null) {
            // Restores the selection saved in onSaveInstanceState under the same key, so
            // delete-mode checks survive recreation.
            checkedTimers = (HashMap<Integer, Boolean>)savedInstanceState.getSerializable(CHECKED_TIMERS);
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
        headerDeleteButton.setVisibility(View.INVISIBLE);
        headerCancelButton.setVisibility(View.INVISIBLE);
        headerDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode is refused while any request is pending or any timer is in
                // progress or failed.
                if (processingTimers.size() > 0 || loading || isTimerEnabled()) {
                    showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.ev_charge_error_message_conflicting_charge_request), true);
                } else {
                    // The Delete header button swaps for Cancel, and setMode shows the delete
                    // panel with its count.
                    v.setVisibility(View.INVISIBLE);
                    headerCancelButton.setVisibility(View.VISIBLE);
                    setMode(ListMode.DELETE_MODE);
                }
            }
        });
        headerCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.INVISIBLE);
                headerDeleteButton.setVisibility(View.VISIBLE);
                // Back in normal mode, setMode also clears the checks and hides the Cancel button
                // with GONE.
                setMode(ListMode.NORMAL_MODE);
            }
        });
        vehicleDeletePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(preferences.isDemoModeActive()){
                    return;
                }
                if (processingTimers.size() > 0 || loading || isTimerEnabled()) {
                    showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.ev_charge_error_message_conflicting_charge_request), true);
                } else {
                    // canProceed may stop the action; the string id names the action being
                    // attempted.
                    if(!presenter.canProceed(R.string.ev_departure_label_text_deleting_timer)){
                        return;
                    }
                    // The local list shadows the field, so the field is reached through
                    // DepartureTimersActivity.this. Only entries set to true are collected; for
                    // example {0:true, 2:false, 3:true} deletes the timers at positions 0 and 3.
                    List<DepartureTimers.DepartureTimer> timers = new ArrayList<>();
                    for(int i : checkedTimers.keySet()){
                        if(checkedTimers.get(i)){
                            timers.add(DepartureTimersActivity.this.timers.get(i));
                        }
                    }
                    presenter.confirmDelete(timers);
                }
            }
        });

        recyclerView.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same timers list and checkedTimers map references, so changes to
        // the map are visible to it directly.
        timersAdapter = new DepartureTimersAdapter(getVehicleSource(), getEventTimeRange(), timers, checkedTimers, new DepartureTimersAdapter.TimerActionListener() {
            @Override
            public boolean onStatusToggled(DepartureTimers.DepartureTimer timer, boolean on) {
                if(preferences.isDemoModeActive()){
                    return false;
                }
                if (processingTimers.size() > 0 || loading || mode != ListMode.NORMAL_MODE || isTimerEnabled()) {
                    showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.ev_charge_error_message_conflicting_charge_request), true);
                } else {
                    if(!presenter.canProceed(R.string.ev_departure_label_title_edit_timers)){
                        return false;
                    }
                    // Turning a timer on goes through the edit screen for that timerIndex, while
                    // turning it off asks the presenter to disable it directly.
                    if (on) {
                        Intent intent = new Intent(DepartureTimersActivity.this, DepartureTimersCreateModifyActivity.class);
                        intent.putExtra("DepartureTimersCreateModifyActivity.SELECTED_DEPARTURE_TIMER_INDEX", timer.timerIndex);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_TIMER);
                    } else {
                        presenter.disableTimer(timer);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onItemClicked(DepartureTimers.DepartureTimer timer) {
                if (doubleClickIgnored) {
                    Timber.d("Ignore double click!");
                    return;
                }
                if(preferences.isDemoModeActive()){
                    return;
                }
                if (mode == ListMode.DELETE_MODE) {
                    // The position comes from indexOf on timers, so a timer that is not in that
                    // list gives position -1 as the key.
                    int i = timers.indexOf(timer);
                    boolean checked = Boolean.TRUE.equals(checkedTimers.get(i));
                    setTimerChecked(i, !checked);
                    // setData and notifyDataSetChanged redraw the list so the new check mark and
                    // the delete count appear together.
                    timersAdapter.setData(timers, checkedTimers, getVehicleSource(), getEventTimeRange());
                    timersAdapter.notifyDataSetChanged();
                } else {
                    if (processingTimers.size() > 0 || loading || isTimerEnabled()) {
                        showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.ev_charge_error_message_conflicting_charge_request), true);
                    } else {
                        if(!presenter.canProceed(R.string.ev_departure_label_title_edit_timers)){
                            return;
                        }
                        // Set before startActivityForResult and cleared when the result arrives in
                        // onActivityResult.
                        doubleClickIgnored = true;
                        Intent intent = new Intent(DepartureTimersActivity.this, DepartureTimersCreateModifyActivity.class);
                        intent.putExtra("DepartureTimersCreateModifyActivity.SELECTED_DEPARTURE_TIMER_INDEX", timer.timerIndex);
                        startActivityForResult(intent, REQUEST_CODE_EDIT_TIMER);
                    }
                }
            }
            @Override
            public void onCheckChanged(int i, boolean checked) {
                setTimerChecked(i, checked);
            }

            @Override
            public void onAddClicked() {
                if (doubleClickIgnored) {
                    Timber.d("Ignore double click!");
                    return;
                }
                if(preferences.isDemoModeActive()){
                    return;
                }
                if (processingTimers.size() > 0 || loading || mode != ListMode.NORMAL_MODE || isTimerEnabled()) {
                    showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.ev_charge_error_message_conflicting_charge_request), true);
                } else {
                    if(!presenter.canProceed(R.string.ev_departure_label_title_add_timer)){
                        return;
                    }
                    doubleClickIgnored = true;
                    // The guard above already requires normal mode; this call also clears any
                    // leftover checks before the create screen opens.
                    setMode(ListMode.NORMAL_MODE);
                    Intent intent = new Intent(DepartureTimersActivity.this, DepartureTimersCreateModifyActivity.class);
                    // No timer index extra is sent, so the create/modify screen receives no
                    // selected timer.
                    startActivityForResult(intent, REQUEST_CODE_EDIT_TIMER);
                }
            }

            @Override
            public void onReplyClicked(DepartureTimers.DepartureTimer timer) {
                // Retries a failed timer. A timer marked fake, or a charge-profile operation
                // already in progress, is shown as running again without a new request.
                presenter.switchToNextVehicle(false);
                // It is Fake timeout, do not create new request
                if (timer.isFake() || ServiceStorage.getInstance().isServiceInProgress(Operation.Type.CHARGE_PROFILE)) {
                    Timber.d("It is Fake timeout, do not create new request!");
                    timer.isFailed(false);
                    timer.inProgress(true);
                    markTimerRunning(timers, timer);
                    showAllTimers();
                } else {
                    // A timer with a timerTarget is resent as an update. Without one, the retry
                    // becomes a delete of the currently checked timers.
                    if(timer.timerTarget != null){
                        if(!presenter.canProceed(R.string.ev_departure_label_title_edit_timers)){
                            return;
                        }
                        presenter.updateTimer(timer);
                    } else {
                        if(!presenter.canProceed(R.string.ev_departure_label_title_timers)){
                            return;
                        }
                        List<DepartureTimers.DepartureTimer> timers = new ArrayList<>();
                        for(int i : checkedTimers.keySet()){
                            if(checkedTimers.get(i)){
                                timers.add(DepartureTimersActivity.this.timers.get(i));
                            }
                        }
                        presenter.confirmDelete(timers);
                    }
                }
            }
        });

        VehicleAttributes vehicleAttributes = VehicleDataCache.getInstance().getVehicleAttributes(this);
        // Counts as electric only when attributes are cached and report ELECTRIC_ENGINE; missing
        // attributes count as not electric.
        boolean isEv = vehicleAttributes != null && EngineType.ELECTRIC_ENGINE == vehicleAttributes.getEngineType();

        // Timer actions are hidden in the adapter for electric vehicles.
        timersAdapter.setHideActions(isEv);

        recyclerView.setAdapter(timersAdapter);
    }

    @Override
    public boolean isTimerEnabled() {
        if (timers != null) {
            for (DepartureTimers.DepartureTimer timer : timers) {
                if (timer.inProgress() || timer.isFailed()) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    private String getVehicleSource(){
        // The string from presenter.isErrorDisplayDue is passed unchanged to the adapter on each
        // setData.
        return presenter.isErrorDisplayDue();
    }

    /**
     * Each check change also refreshes the count on the delete panel.
     */
    private void setTimerChecked(int i, boolean checked) {
        checkedTimers.put(i, checked);
        updateDeleteCount();
    }

    /**
     * Draws a line drawable under each visible row except the last, across the list's padded
     * width.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration{

        private Drawable divider;

        public DividerDecoration(Context context) {
            divider = context.getResources().getDrawable(R.drawable.line);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // No divider below the last child
            int l = childCount > 0 ? childCount - 1 : childCount;
            for (int i = 0; i < l; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The divider starts just below the child plus its bottom margin and is as tall as
                // the drawable's intrinsic height.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Unchecking stores false rather than removing the entry, so only true values are counted.
     */
    private void updateDeleteCount(){
        int count = 0;
        for(Boolean b : checkedTimers.values()){
            if(b){
                count++;
            }
        }
        // With two checked timers the panel reads the localized delete label followed by " (2)".
        vehicleDeletePanel.setText(getString(R.string.ev_label_button_delete) + String.format(" (%d)", count));
    }

    /**
     * The adapter is told the mode and redrawn first, so rows show or hide their checkboxes before
     * the panel changes.
     */
    private void setMode(ListMode mode) {
        this.mode = mode;
        timersAdapter.setMode(mode);
        timersAdapter.notifyDataSetChanged();
        if(mode == ListMode.DELETE_MODE){
            vehicleDeletePanel.setVisibility(View.VISIBLE);
            updateDeleteCount();
        } else {
            // Leaving delete mode drops all selections and hides both the panel and the Cancel
            // button.
            checkedTimers.clear();
            vehicleDeletePanel.setVisibility(View.GONE);
            headerCancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void closeView() {
        finish();
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void showTimers(List<DepartureTimers.DepartureTimer> timers) {
        // Copies the list, so sorting does not reorder the caller's list; the timer objects
        // themselves are shared.
        this.timers = new ArrayList<>(timers);
        sortTimers(this.timers);
        showAllTimers();
    }

    @Override
    public void showEmpty3() {
        // Drops all pending timers and clears the in-progress flag on every confirmed timer before
        // redrawing.
        processingTimers = new ArrayList<>();
        for (DepartureTimers.DepartureTimer t : timers) {
            t.inProgress(false);
        }
        showAllTimers();
    }

    @Override
    public void updateTimers(List<DepartureTimers.DepartureTimer> timers) {
        Timber.d("DT: addProcessingDepartureTimers " + timers + " mTimers:" + this.timers.size());
        List<DepartureTimers.DepartureTimer> timerList = new ArrayList<>();
        for (DepartureTimers.DepartureTimer departure : timers) {
            boolean found = false;
            for (DepartureTimers.DepartureTimer departureTimer : this.timers) {
                if (departureTimer.timerIndex == departure.timerIndex) {
                    found = true;
                }
            }
            if (!found) {
                timerList.add(departure);
            }
        }
        // Replaces processingTimers with the new list instead of adding to it.
        processingTimers = timerList;
        showAllTimers();
    }

    @Override
    public void showTimersWithState(List<DepartureTimers.DepartureTimer> failedTimers, boolean isFake) {
        Timber.d("addFiledDepartureTimers " + failedTimers + " isFake:" + isFake);
        List<DepartureTimers.DepartureTimer> tm = new ArrayList<>();
        tm.addAll(timers);
        tm.addAll(processingTimers);
        for (DepartureTimers.DepartureTimer curtimer : tm) {
            for (DepartureTimers.DepartureTimer t : failedTimers) {
                if (curtimer.timerIndex == t.timerIndex) {
                    curtimer.inProgress(false);
                    curtimer.isFailed(true);
                    curtimer.isFake(isFake);
                }
            }
        }
        // The adapter exists only after onCreate; before that the flags are still set but nothing
        // is drawn.
        if (timersAdapter != null) {
            refreshList(tm);
        }
    }

    @Override
    public void setTimersState(final boolean displayGenericError, final boolean isVehicleSwitched, final List<DepartureTimers.DepartureTimer> failedTimers, final boolean is110secTimeout) {
        Timber.d("onFailedTimers is110secTimeout:" + is110secTimeout);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (displayGenericError) {
                    showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.ev_charge_error_message_conflicting_charge_request), true);
                    showTimersWithState(failedTimers, is110secTimeout);
                } else {
                    if (is110secTimeout) {
                        showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.error_description_communication_problem), true);
                    }
                    if (isVehicleSwitched) {
                        presenter.showVehicleDialogIfNeeded();
                        if (is110secTimeout) {
                            showTimersWithState(failedTimers, is110secTimeout);
                        }
                    } else {
                        presenter.showVehicleDialogIfNeeded();
                        showTimersWithState(failedTimers, is110secTimeout);
                    }
                }
            }
        });
    }

    /**
     * Same header and empty-text handling as the end of showAllTimers, but for the given merged
     * list; processingTimers is left unchanged.
     */
    private void refreshList(List<DepartureTimers.DepartureTimer> timers) {
        sortTimers(timers);
        timersAdapter.setData(timers, checkedTimers, getVehicleSource(), getEventTimeRange());
        // While timers are pending, Cancel stays hidden, and Delete shows only for a non-empty
        // list in normal mode.
        if (processingTimers.size() > 0) {
            if (timers.size() > 0 && mode == ListMode.NORMAL_MODE) {
                headerDeleteButton.setVisibility(View.VISIBLE);
                headerCancelButton.setVisibility(View.INVISIBLE);
            }
            headerCancelButton.setVisibility(View.INVISIBLE);
        } else {
            if (timers.size() > 0 && mode == ListMode.NORMAL_MODE) {
                headerDeleteButton.setVisibility(View.VISIBLE);
                headerCancelButton.setVisibility(View.INVISIBLE);
            } else {
                headerDeleteButton.setVisibility(View.INVISIBLE);
            }
        }
        emptyListText.setVisibility(timers.isEmpty() ? View.VISIBLE : View.GONE);
        unknownListText.setVisibility(View.GONE);
        // Collapses the adapter, which undoes the expanded state set by showSaving.
        timersAdapter.setExpanded(false);
    }

    /**
     * Merges pending and confirmed timers for display and decides whether the pending ones are now
     * reflected in the confirmed list.
     */
    private void showAllTimers() {
        Timber.d("DT: showAllTimers");
        List<DepartureTimers.DepartureTimer> tm = new ArrayList<>();
        tm.addAll(timers);

        boolean addProcessing = false;
        boolean isImmediateTimerRunning = false;
        for (DepartureTimers.DepartureTimer processingTimer : processingTimers) {
            // A pending timer without a target marks its confirmed match in progress. One whose
            // timerType value is false marks its match as running. Both end the pending state
            // below.
            if (processingTimer.timerTarget == null) {
                markInProgress(timers, processingTimer);
                isImmediateTimerRunning = true;
            } else if (!processingTimer.timerType.value) {
                markTimerRunning(timers, processingTimer);
                addProcessing = true;
            }
        }

        // Pending timers are appended only if no match was marked above and they are not already
        // in the list (compared with equals). Otherwise the poll is cancelled and the pending list
        // emptied. For example, a new timer with a target and a true type value that is absent
        // from timers stays pending and is shown.
        if (!tm.containsAll(processingTimers) && !isImmediateTimerRunning && !addProcessing) {
            tm.addAll(processingTimers);
        } else {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = null;
            processingTimers.clear();
        }
        sortTimers(tm);
        timersAdapter.setData(tm, checkedTimers, getVehicleSource(), getEventTimeRange());
        if (processingTimers.size() > 0) {
            if (tm.size() > 0 && mode == ListMode.NORMAL_MODE) {
                headerDeleteButton.setVisibility(View.VISIBLE);
                headerCancelButton.setVisibility(View.INVISIBLE);
            }
            headerCancelButton.setVisibility(View.INVISIBLE);
        } else {
            if (tm.size() > 0 && mode == ListMode.NORMAL_MODE) {
                headerDeleteButton.setVisibility(View.VISIBLE);
                headerCancelButton.setVisibility(View.INVISIBLE);
            } else {
                headerDeleteButton.setVisibility(View.INVISIBLE);
            }
        }

        emptyListText.setVisibility(tm.isEmpty() ? View.VISIBLE : View.GONE);
        unknownListText.setVisibility(View.GONE);
        timersAdapter.setExpanded(false);
    }

    /**
     * The tariff start and end times from the presenter, handed to the adapter with each setData.
     */
    private Pair<EventTime, EventTime> getEventTimeRange(){
        return presenter.getTariffTimes();
    }

    /**
     * Flags every timer with a matching timerIndex, not just the first one.
     */
    private void markInProgress(List<DepartureTimers.DepartureTimer> timerCollection, DepartureTimers.DepartureTimer processingTimer) {
        for (DepartureTimers.DepartureTimer timer : timerCollection) {
            if (timer.timerIndex == processingTimer.timerIndex) {
                timer.inProgress(true);
            }
        }
    }

    /**
     * Sets the same inProgress flag as markInProgress, for every timer with a matching timerIndex.
     */
    private void markTimerRunning(List<DepartureTimers.DepartureTimer> timerCollection, DepartureTimers.DepartureTimer processingTimer) {
        for (DepartureTimers.DepartureTimer timer : timerCollection) {
            if (timer.timerIndex == processingTimer.timerIndex) {
                timer.inProgress(true);
            }
        }
    }

    /**
     * Writes into the timers field at the position where timerCollection matches; the caller
     * passes this.timers, so the positions line up. It does not redraw.
     */
    private void replaceTimer(List<DepartureTimers.DepartureTimer> timerCollection, DepartureTimers.DepartureTimer newTimer) {
        for (int i = 0; i < timerCollection.size(); i++) {
            if (timerCollection.get(i).timerIndex == newTimer.timerIndex) {
                timers.set(i, newTimer);
            }
        }
    }

    /**
     * Sorts in place by hour, then minute. For 7:30 against 7:05 the hour difference is 0 and 30 -
     * 5 = 25, so 7:05 comes first. Collections.sort is stable, so equal times keep their order.
     */
    private void sortTimers(List<DepartureTimers.DepartureTimer> timers) {
        Collections.sort(timers, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByTime((DepartureTimers.DepartureTimer) lhs, (DepartureTimers.DepartureTimer) rhs);
            }

            public int compareByTime(DepartureTimers.DepartureTimer lhs, DepartureTimers.DepartureTimer rhs) {
                int hourDiff = lhs.departureTime.hour - rhs.departureTime.hour;
                return hourDiff == 0 ? lhs.departureTime.minute - rhs.departureTime.minute : hourDiff;
            }
        });
    }

    @Override
    public void onDataUpdated(boolean isUpdating, Date lastUpdated) {
        // Shows an updating label while data loads. When loading ends it shows the last-updated
        // time and reloads vehicle status through the presenter.
        lastUpdatedText.setText(isUpdating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedMessage(getResources(), lastUpdated));
        if (!isUpdating) {
            presenter.loadVehicleStatus();
        }
    }

    @Override
    public void showLoading() {
        // Showing the loading state here only returns the list to normal mode, dropping any delete
        // selection.
        setMode(ListMode.NORMAL_MODE);
    }

    @Override
    public void refreshTimers() {
        // Refreshing timers hides the wake-up spinner unless timers are still pending.
        hideLoading2();
    }

    private void hideLoading2() {
        // Prevent hiding the spinner when has processing timers
        if (processingTimers.size() > 0) {
            return;
        }

        loading = false;

        wakeupLoadingSpinner.setAnimation(null);
        wakeupLoadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(final String title, final String description, final boolean closeOnAction) {
        Timber.d("showGenericError title:" + title + " desc:" + description);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DepartureTimersActivity.super.showMessage(title, description, closeOnAction);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_EDIT_TIMER) {
            doubleClickIgnored = false;
            // 200 is the success result from the edit screen, which returns the edited timer as
            // JSON; Gson rebuilds it and it is shown as in progress.
            if (resultCode == 200) {
                String json = data.getStringExtra("mDepartureTimerModified");
                DepartureTimers.DepartureTimer timer = new GsonBuilder().create().fromJson(json, DepartureTimers.DepartureTimer.class);
                timer.inProgress(true);
                List<DepartureTimers.DepartureTimer> timers = new ArrayList<>();
                timers.add(timer);
                // Index 50 marks a timer that is not in the list yet
                if(timer.timerIndex == 50){
                    updateTimers(timers);
                } else {
                    // An existing timer is replaced in place by index; the redraw is left to later
                    // presenter callbacks.
                    replaceTimer(this.timers, timer);
                }
            }
        }
        // Called for every request code so the superclass still sees results it handles.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideLoading() {
        // Cancels any earlier poll so only one runs at a time.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        // TimerTask runs on the Timer's own thread, so each run posts its work to the UI thread.
        refreshTimer = new Timer();
        startTimeMillis = System.currentTimeMillis();
        // Poll for up to 20 seconds, then report the processing timers as failed
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first run is at 2 s and then every 5 s. Runs at 2, 7, 12 and 17 s
                        // ask the presenter to show the vehicle dialog if needed. At 22 s the
                        // pending timers are marked failed and a generic error is shown.
                        if (System.currentTimeMillis() - startTimeMillis < 20000 && presenter != null) {
                            presenter.showVehicleDialogIfNeeded();
                        } else {
                            if (presenter != null) {
                                showTimersWithState(processingTimers, false);
                                showMessage(getString(R.string.ev_departure_label_title_timers), getString(R.string.ev_departure_error_message_generic_error), true);
                            }
                            // Inside the Runnable this resolves to the enclosing TimerTask's
                            // cancel, stopping further runs of this task.
                            cancel();
                        }
                    }
                });
            }
        }, 2000, 5000);
    }

    /**
     * Bundle key for checkedTimers, used by onCreate and onSaveInstanceState.
     */
    private static final String CHECKED_TIMERS = "mCheckedTimers";
    @Override
    public void showConfirmDialog(int titleId, int messageId,
                                  DialogInterface.OnClickListener onOkListener,
                                  DialogInterface.OnClickListener onCancelListener) {
        // The dialog cannot be dismissed by Back or an outside tap, so the user must choose OK or
        // Cancel.
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, onOkListener);
        builder.setNegativeButton(R.string.cancel, onCancelListener);
        builder.show();
    }

    @Override
    public void removeTimers(List<DepartureTimers.DepartureTimer> timers) {
        for (DepartureTimers.DepartureTimer processingTimer : timers) {
            markInProgress(this.timers, processingTimer);
        }
        timersAdapter.setData(this.timers, checkedTimers, getVehicleSource(), getEventTimeRange());
    }

    @Override
    public void addTimers(List<DepartureTimers.DepartureTimer> timers) {
        for (DepartureTimers.DepartureTimer processingTimer : timers) {
            markTimerRunning(this.timers, processingTimer);
        }
        timersAdapter.setData(this.timers, checkedTimers, getVehicleSource(), getEventTimeRange());
    }

    @Override
    public void showTimer(DepartureTimers.DepartureTimer timer) {
        List<DepartureTimers.DepartureTimer> tm = new ArrayList<>();
        tm.addAll(timers);
        tm.addAll(processingTimers);
        for (DepartureTimers.DepartureTimer curtimer : tm) {
            if (curtimer.timerIndex == timer.timerIndex) {
                curtimer.inProgress(true);
                curtimer.isFailed(false);
            }
        }

        showAllTimers();
    }

    @Override
    protected void onDestroy() {
        // Stops the poll so it no longer posts work to a finished activity.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        super.onDestroy();
    }

    @Override
    public void showSaving() {
        emptyListText.setVisibility(View.GONE);

        if (timers.size() == 0) {
            unknownListText.setVisibility(View.VISIBLE);
        }
        timersAdapter.setExpanded(true);
    }

    @Override
    public void showSaved() {
        // Saving is confirmed only by asking the presenter to show the vehicle dialog if needed.
        presenter.showVehicleDialogIfNeeded();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the selection map so onCreate can restore the delete-mode checks.
        outState.putSerializable(CHECKED_TIMERS, checkedTimers);
        super.onSaveInstanceState(outState);
    }


}
