/*
 * Shows recorded trips as an expandable list of trip groups, under a bottom bar that swaps between
 * a normal bar (edit, a pop-up menu, last-updated text) and an edit bar for selecting, deleting
 * and sending trips. Data arrives through showTripGroups or reloadTrips and is stored in
 * tripGroups; refreshAll pushes it into the adapter and switches between the list and the empty
 * view. Selection lives in each Trip's selected flag, so the adapter callbacks, group clicks,
 * select-all and getSelectedTrips all read and write the same objects. The journeysEnabled flag
 * gates the data: while it is false the stored groups are replaced by an empty list and the empty
 * view shows an enable button. Deletion spans calls: deleteSelectedTrips opens a progress dialog
 * and hands trips to the presenter, and onDeleteFinished must follow to dismiss it.
 */
package com.prireto.jaguar.widget.assistance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.TripDay;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.app.views.custom.SwipeRefreshLayoutLtChild;
import com.prireto.jaguar.util.DataCache;
import com.prireto.jaguar.util.DisplayUtils;
import com.prireto.jaguar.widget.TripGroupAdapter;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import roboguice.inject.ContextSingleton;

/**
 * Roboguice's ContextSingleton scope makes injection yield one instance of this fragment per
 * context.
 */
@ContextSingleton
public class JourneysFragment extends BaseAssistanceFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /**
     * Held weakly so the fragment does not keep the activity alive; host.get() is dereferenced
     * without a null check in several handlers, so they require the activity to still be attached.
     */
    private WeakReference<TripsView> host;
    private JLRAnalytics analytics;

    private TripGroupAdapter adapter;
    private List<TripGroup> tripGroups;

    private ProgressDialog progressDialog;
    private boolean editMode;
    /**
     * Tracks the pop-up menu state so the journey_bar_more button can toggle it.
     */
    private boolean menuVisible = false;
    private View editBar;
    /**
     * Starts false, so trip groups passed to showTripGroups are discarded until onCreateView reads
     * the vehicle status or setJourneysEnabled turns it on.
     */
    private boolean journeysEnabled = false;
    private SwipeRefreshLayoutLtChild refresher;
    private ExpandableListView journeyList;
    /**
     * Bar views whose visibility follows journeysEnabled in updateViewVisibility; the capacity of
     * 4 matches the four views added in onCreateView.
     */
    private List<WeakReference<View>> toggledViews = new ArrayList<>(4);
    /**
     * Null until setLastUpdated is called, and only shown while journeys are enabled.
     */
    private String lastUpdatedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts as an empty list so refreshAll and getSelectedTrips can iterate before any data
        // arrives.
        tripGroups = new LinkedList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the activity does not implement TripsView.
        host = new WeakReference<>((TripsView) getActivity());
        analytics = new JLRAnalytics(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the label so it matches the current journeysEnabled value when the fragment
        // returns.
        updateLastUpdatedText();
    }

    /**
     * Adapter callbacks; a day toggle sets every trip of that day, and after each change the
     * delete button count is refreshed and the adapter invalidated so the checkboxes redraw.
     */
    private TripGroupAdapter.TripSelectionListener selectionListener = new TripGroupAdapter.TripSelectionListener(){
        @Override public void onTripClicked(Trip trip){
            host.get().showTrip(trip);
        }

        @Override public void onDaySelectionChanged(TripDay day, boolean isSelected){
            for(Trip trip : day.getTrips()){
                trip.selected = isSelected;
            }

            updateDeleteButton();
            adapter.notifyDataSetInvalidated();
        }

        @Override public void onTripSelectionChanged(Trip trip, boolean isSelected){
            trip.selected = isSelected;

            updateDeleteButton();
            adapter.notifyDataSetInvalidated();
        }
    };
    
    /**
     * Outside edit mode it returns false so ExpandableListView expands or collapses as usual; in
     * edit mode it consumes the click and flips the whole group: with 3 trips of which 2 are
     * selected, the flag ends false and all 3 become selected, and a second click clears all 3. A
     * group with no trips keeps the flag true and nothing changes.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if(!editMode){
                return false;
            }

            TripGroup tripGroup = adapter.getTripGroup(groupPosition);
            boolean otherGroupTripsAllSelected = true;

            for(Trip trip : tripGroup.getTrips()){
                if(!trip.selected){
                    otherGroupTripsAllSelected = false;
                    break;
                }
            }

            for(Trip trip : tripGroup.getTrips()){
                trip.selected = !otherGroupTripsAllSelected;
            }

            updateDeleteButton();
            adapter.notifyDataSetChanged();

            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without a parent, so the layout root's own layout params are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.fragment_journeys, null);

        adapter = new TripGroupAdapter(getActivity());
        adapter.setListener(selectionListener);

        journeyList = (ExpandableListView) v.findViewById(R.id.journey_list);
        journeyList.setAdapter(adapter);
        journeyList.setOnGroupClickListener(groupClickListener);

        refresher = (SwipeRefreshLayoutLtChild) v.findViewById(R.id.swipe_refresher);
        refresher.setOnRefreshListener(this);
        refresher.setChildScrollView(journeyList);

        editBar = v.findViewById(R.id.journey_bar_edit);
        editBar.setOnClickListener(this);

        v.findViewById(R.id.journey_bar_more).setOnClickListener(this);
        v.findViewById(R.id.journey_bar_menu_settings).setOnClickListener(this);
        v.findViewById(R.id.journey_bar_menu_sign_out).setOnClickListener(this);

        v.findViewById(R.id.journey_cancel).setOnClickListener(this);
        v.findViewById(R.id.journey_check_all).setOnClickListener(this);
        v.findViewById(R.id.journey_delete).setOnClickListener(this);
        v.findViewById(R.id.journey_send).setOnClickListener(this);

        v.findViewById(R.id.journey_enable).setOnClickListener(this);

        // Visibility and click routing of the privacy-policy menu item are set by
        // showPrivacyPolicyLink.
        showPrivacyPolicyLink(v.findViewById(R.id.journey_bar_menu_privacy_policy));

        // These four views are shown or hidden by updateViewVisibility; addToggledView skips any
        // that the layout lacks.
        addToggledView(v.findViewById(R.id.journey_bar_edit));
        addToggledView(v.findViewById(R.id.journey_bar_div_1));
        addToggledView(v.findViewById(R.id.journey_bar_div_2));
        addToggledView(v.findViewById(R.id.journey_bar_lastupdated));

        // Read once per view creation: a null status counts as disabled, and any exception leaves
        // journeysEnabled at its previous value, which is false on first creation.
        try{
            VehicleStatus vs = getController().getCyvoVelService().getCurrentVehicleStatus();
            journeysEnabled = (vs != null) ? vs.isJourneyLogEnabled() : false;
        }catch(Exception e){
            Timber.d("Unknown journeys enabled status...");
        }

        return v;
    }

    private void addToggledView(View view){
        if(view != null){
            toggledViews.add(new WeakReference<>(view));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView because the refresh helpers return early while
        // getView() is still null.
        refreshAll();
    }

    @Override public void onClick(View v){
        // Without a presenter every click is ignored, including cancel and the menu items that do
        // not use it.
        MainPresenter controller = getController();
        if(controller == null){
            return;
        }

        switch(v.getId()){
            case R.id.journey_bar_edit:
                setEditMode(true);
                setMenuVisible(false);
                break;
            case R.id.journey_bar_more:
                setMenuVisible(!menuVisible);
                break;
            case R.id.journey_check_all:
                toggleSelectAll();
                break;
            case R.id.journey_delete:
                // Deletion is requested through the presenter rather than done here, and only when
                // at least one trip is selected.
                if(hasSelectedTrips()){ controller.requestDeleteTrips(); }
                break;
            case R.id.journey_send:
                // Only the number of selected trips is passed to the presenter here;
                // sendSelectedTrips passes the trips themselves.
                if(hasSelectedTrips()){ controller.sendTrips(getSelectedTrips().size()); }
                break;
            case R.id.journey_cancel:
                setEditMode(false);
                break;
            case R.id.journey_bar_menu_privacy_policy:
                getContext().startActivity(PrivacyPolicyActivity.createIntent(getContext(), false));
                setMenuVisible(false);
                break;
            case R.id.journey_bar_menu_settings:
                host.get().openSettings();
                setMenuVisible(false);
                break;
            case R.id.journey_bar_menu_sign_out:
                // The sign-out item calls reloadVehicleData on the presenter.
                controller.reloadVehicleData();
                setMenuVisible(false);
                break;
            case R.id.journey_enable:
                host.get().showMap();
                break;
            default:
                break;
        }
    }

    /**
     * Must follow deleteSelectedTrips, which creates progressDialog; it is null before that.
     * Leaving edit mode clears all selections, and both caches are cleared so the next reload
     * regenerates groups from fresh data.
     */
    public void onDeleteFinished(){
        progressDialog.dismiss();
        setEditMode(false);

        DataCache.clear();
        TripGroup.cleanGroupsCache();
    }

    public void setLastUpdated(String lastUpdated){
        // Before onCreateView the adapter is null and the value is dropped, not stored.
        if(adapter == null){ return; }

        lastUpdatedText = lastUpdated;
        adapter.notifyDataSetChanged();

        updateLastUpdatedText();
    }

    /**
     * When journeys are disabled the incoming list is replaced by an empty one. The edit bar is
     * shown only when groups exist; setEditMode(editMode) re-applies the current mode, which also
     * clears every selection in the new groups, while an empty list forces edit mode off. Needs
     * the view to exist, since editBar and setEditMode use it.
     */
    public void showTripGroups(List<TripGroup> tripGroups){
        if(!this.journeysEnabled){
            Timber.d("TRIP: Journeys are disabled, ignore empty or not");
            this.tripGroups = new LinkedList<>();
        }
        else{
            this.tripGroups = tripGroups;
        }

        refreshAll();

        if(!this.tripGroups.isEmpty()){
            expandRecentGroups();
        }

        updateDeleteButton();

        if(this.tripGroups.size() > 0){
            editBar.setVisibility(View.VISIBLE);
            setEditMode(editMode);
        }
        else{
            editBar.setVisibility(View.INVISIBLE);
            setEditMode(false);
        }

        adapter.notifyDataSetChanged();
    } 

    /**
     * Clears the data and views but leaves the edit bar and edit mode as they are.
     */
    public void resetTrips(){
        tripGroups = new LinkedList<>();
        refreshAll();
    }

    /**
     * Only the first two groups are looked at, and each expands only if isInLastWeek holds: with 5
     * groups where group 0 is in the last week and group 1 is not, only group 0 expands.
     */
    private void expandRecentGroups(){
        int expandGroups = Math.min(2, tripGroups.size()); //expand the top two if they're in the last week
        for(int i = 0; i < expandGroups; i++){
            if(tripGroups.get(i).isInLastWeek()){ journeyList.expandGroup(i); }
        }
    }

    /**
     * The flag changes only when the view exists, so calls made while detached leave it untouched.
     */
    private void setMenuVisible(boolean isVisible){
        View view = getView();
        if(view == null){ return; }

        if(isVisible){
            showMenuAnimated(view);
        }
        else{
            hideMenuAnimated(view);
        }

        menuVisible = isVisible;
    }

    /**
     * The menu starts transparent at 90% scale and grows to full size over 150 ms; pivotY at its
     * bottom edge makes it grow upward. Its items are re-enabled because hiding disabled them.
     * Before the first layout getHeight() is 0, which puts the pivot at the top.
     */
    private void showMenuAnimated(View parentView){
        View menu = parentView.findViewById(R.id.journey_bar_menu);
        menu.setAlpha(0f);
        menu.setScaleX(.9f); menu.setScaleY(.9f);

        parentView.findViewById(R.id.journey_bar_menu_settings).setEnabled(true);
        parentView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(true);

        menu.setVisibility(View.VISIBLE);
        
        menu.setPivotY(menu.getHeight());
        menu.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(150).setInterpolator(new AccelerateInterpolator()).start();
    }

    /**
     * Hiding only fades and shrinks the menu; it stays in the VISIBLE state at alpha 0, so
     * disabling the items is what stops clicks on them.
     */
    private void hideMenuAnimated(View parentView){
        final View menu = parentView.findViewById(R.id.journey_bar_menu);

        //disable button interactions as we fade out
        parentView.findViewById(R.id.journey_bar_menu_settings).setEnabled(false);
        parentView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(false);
        
        menu.animate().alpha(0f).scaleX(.9f).scaleY(.9f).setDuration(150).setInterpolator(new AccelerateInterpolator()).start();
    }

    /**
     * A lazier version of updating the relevant views
     */
    private void refreshAll(){
        // Order matters: updateListVisibility may replace tripGroups with an empty list when
        // disabled, and updateEmptyState then sets the matching message.
        updateLastUpdatedText();
        updateListVisibility();
        updateEmptyState();
    }

    private void updateLastUpdatedText(){
        View view = getView();
        if(view == null){ return; }

        TextView lastUpdatedView = (TextView) view.findViewById(R.id.journey_bar_lastupdated);
        // While disabled the label is cleared by setting null text.
        lastUpdatedView.setText((journeysEnabled) ? lastUpdatedText : null);
    }

    private void updateListVisibility(){
        View view = getView();
        if(view == null){ return; }

        // Disabling discards the stored groups, so re-enabling shows nothing until new data comes
        // through showTripGroups or reloadTrips.
        if(!journeysEnabled){ tripGroups = new LinkedList<>(); }

        adapter.setTripGroups(tripGroups);
        adapter.notifyDataSetChanged();

        // The two conditions are complements, so the empty view and the list always get opposite
        // visibility.
        int emptyviewVisibility = DisplayUtils.toVisibility((tripGroups.size() == 0 || !journeysEnabled));
        int listViewVisibility = DisplayUtils.toVisibility((tripGroups.size() > 0 && journeysEnabled));

        view.findViewById(R.id.journey_empty).setVisibility(emptyviewVisibility);
        view.findViewById(R.id.journey_list).setVisibility(listViewVisibility);

        adapter.notifyDataSetChanged();
    }

    /**
     * Requires the view and the host activity. Selections are cleared both when entering and when
     * leaving edit mode. editMode is assigned last, so calls made before that point still see the
     * old value.
     */
    private void setEditMode(boolean isEditing){
        host.get().setEmptyState(isEditing);

        getView().findViewById(R.id.journey_bar).setVisibility((isEditing) ? View.INVISIBLE : View.VISIBLE);
        getView().findViewById(R.id.journey_edit_bar).setVisibility((isEditing) ? View.VISIBLE : View.INVISIBLE);

        for(TripGroup tripGroup : tripGroups){
            for(Trip trip : tripGroup.getTrips()){
                trip.selected = false;
            }
        }

        if(isEditing){
            // Editing hides the expand arrow, since group clicks then toggle selection instead of
            // expanding.
            journeyList.setGroupIndicator(null);
        }
        else{
            // Two-step theme lookup: the theme attribute gives the list style's resource id (0 if
            // absent), and that style then supplies its groupIndicator drawable.
            TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{ android.R.attr.expandableListViewStyle });
            int expandableListViewStyle = a.getResourceId(0, 0);
            TypedArray b = getActivity().getTheme().obtainStyledAttributes(expandableListViewStyle,
                                                                         new int[]{ android.R.attr.groupIndicator });
            journeyList.setGroupIndicator(b.getDrawable(0));
        }

        updateDeleteButton();

        adapter.setSelectable(isEditing);
        adapter.notifyDataSetInvalidated();
        editMode = isEditing;
    }

    /**
     * The scan stops at the first unselected trip; if none is found every trip is cleared,
     * otherwise every trip is selected. With 10 trips and 9 selected all 10 become selected, and a
     * second press clears them; with no trips nothing changes.
     */
    private void toggleSelectAll(){
        boolean allSelected = true;

        for(TripGroup tripGroup : tripGroups){
            for(Trip trip : tripGroup.getTrips()){
                if(!trip.selected){
                    allSelected = false;
                    break;
                }
            }

            if(!allSelected){ break; }
        }

        for(TripGroup tripGroup : tripGroups){
            for(Trip trip : tripGroup.getTrips()){
                trip.selected = !allSelected;
            }
        }

        updateDeleteButton();
        adapter.notifyDataSetInvalidated();
    }

    /**
     * The count is formatted into journey_delete_button, so 3 selected trips give that string with
     * 3. Requires the view.
     */
    private void updateDeleteButton(){
        int tripCount = getSelectedTrips().size();

        String text = getResources().getString(R.string.journey_delete_button, tripCount);
        ((Button) getView().findViewById(R.id.journey_delete)).setText(text);
    }

    public void deleteSelectedTrips(){
        MainPresenter controller = getController();
        if(controller == null){ return; }

        List<Trip> selected = getSelectedTrips();

        // The dialog cannot be cancelled, so it blocks the screen until onDeleteFinished dismisses
        // it; its message carries the number of trips.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.journey_progress_dialog, selected.size()));
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        controller.deleteTrips(selected);
    }

    public void sendSelectedTrips(){
        MainPresenter controller = getController();
        if(controller == null){ return; }

        controller.sendTripsById(getSelectedTrips());
    }

    /**
     * Builds a new list on every call by walking all groups, groups first and then trips in order;
     * it is called after each selection change.
     */
    private List<Trip> getSelectedTrips(){
        List<Trip> trips = new LinkedList<>();

        for(TripGroup tripGroup : tripGroups){
            for(Trip trip : tripGroup.getTrips()){
                if(trip.selected){ trips.add(trip); }
            }
        }

        return trips;
    }

    private boolean hasSelectedTrips(){
        return getSelectedTrips().size() > 0;
    }

    /**
     * Order: toggled bar views first, then the empty-state text and enable button, then the list,
     * which may discard the stored groups.
     */
    public void setJourneysEnabled(boolean enabled){
        journeysEnabled = enabled;

        updateViewVisibility();
        updateEmptyState();
        updateListVisibility();
    }

    private void updateViewVisibility(){
        int visibility;

        for(WeakReference<View> weakView : toggledViews){
            if(weakView == null){ continue; }

            // References cleared by the garbage collector are skipped.
            View view = weakView.get();
            if(view == null){ continue; }

            // The edit button needs journeys enabled and at least one group; the other toggled
            // views depend only on the enabled flag.
            if(view.getId() == R.id.journey_bar_edit){
                visibility = (!journeysEnabled || tripGroups == null || tripGroups.size() <= 0) ? View.INVISIBLE
                                                                                                : View.VISIBLE;
                view.setVisibility(visibility);
            }
            else{
                visibility = (journeysEnabled) ? View.VISIBLE : View.INVISIBLE;
                view.setVisibility(visibility);
            }
        }
    }

    private void updateEmptyState(){
        View view = getView();
        if(view == null){ return; }

        ((TextView) view.findViewById(R.id.journey_empty_text)).setText((journeysEnabled) ?
                                                                                              R.string.journey_empty :
                                                                                              R.string.journey_disabled);

        // The enable button is removed from layout with GONE while journeys are enabled and shown
        // otherwise.
        int emptyEnableVisibility = (journeysEnabled) ? View.GONE : View.VISIBLE;
        view.findViewById(R.id.journey_enable).setVisibility(emptyEnableVisibility);

        // Keeps the label in step with the flag just applied.
        updateLastUpdatedText();
    }

    /**
     * called when this fragment becomes visible or invisible to the user
     *
     * @param isVisibleToUser
     */
    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser){
        // The page is tracked each time the fragment becomes visible; analytics is created in
        // onAttach.
        if(isVisibleToUser){ analytics.trackPage(JLRAnalytics.PageName.JOURNEYS_LIST); }
    }

    @Override public void onRefresh(){
        MainPresenter controller = getController();
        if(controller == null){ return; }

        // When startOperations returns true the spinner is stopped after 3000 ms at the latest,
        // and a warning is logged if it already stopped; when it returns false, resetRefresher
        // stops it at once.
        if(controller.startOperations(getActivity().getApplicationContext(), Operation.Type.GET_TRIPS)){
            refresher.postDelayed(new Runnable(){
                @Override public void run(){
                    if(!refresher.isRefreshing()){ Timber.w("Finished before this callback"); }
                    else{ refresher.setRefreshing(false); }
                }
            }, 3000);
        }
        else{
            resetRefresher();
        }
    }

    /**
     * Null checks are needed because this hint can arrive before onCreateView; it runs the same
     * way whether the fragment becomes visible or hidden.
     */
    @Override public void onVisibilityHint(boolean isVisible){
        if(adapter != null){ adapter.notifyDataSetChanged(); }
        if(refresher != null){ resetRefresher(); }

        MainPresenter controller = getController();
        if(controller != null){ controller.updateJourneys(); }
    }

    public void reloadTrips(){
        // The group cache is cleared first so generateGroups builds groups from the currently
        // cached trips; with no cached trips an empty list is grouped instead.
        TripGroup.cleanGroupsCache();

        if(DataCache.getTrips() != null){
            showTripGroups(TripGroup.generateGroups(DataCache.getTrips()));
        }else{
            Timber.d("TRIP: Trips haven't already cached, showing empty list..");
            showTripGroups(TripGroup.generateGroups(new ArrayList<Trip>()));
        }
    }

    /**
     * Re-enables the swipe gesture and stops the spinner only if it is running.
     */
    private void resetRefresher(){
        refresher.setEnabled(true);
        if(refresher.isRefreshing()){ refresher.setRefreshing(false); }
    }

    private void showPrivacyPolicyLink(View view){
        // The comparison of two identical literals takes the first branch, making the item visible
        // and routing its clicks to the privacy-policy case in onClick.
        if("China".equals("China")){
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
        else{
            view.setVisibility(View.GONE);
        }
    }
}
