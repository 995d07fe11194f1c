/*
 * Shows a non-interactive journeys list built from tour trip data. onViewCreated groups the trips
 * and hands them to setTripGroups. That method pushes them into the adapter, shows either the
 * empty placeholder or the list, and expands the first groups. The list and its edit and more
 * buttons are disabled, and the tour group cache in TripGroup is cleared when the fragment is
 * destroyed or detached.
 */
package com.cyvovel.tf2.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.TourData;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.util.DisplayUtils;
import com.prireto.jaguar.widget.TripGroupAdapter;

import java.util.Date;
import java.util.List;

public class JourneysFragment extends Fragment {

    private ExpandableListView journeyList;
    private TripGroupAdapter journeyAdapter;
    private List<TripGroup> tripGroups;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_journeys, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        journeyAdapter = new TripGroupAdapter(getActivity());
        journeyList = (ExpandableListView) view.findViewById(R.id.journey_list);
        journeyList.setAdapter(journeyAdapter);
        journeyList.setEnabled(false);

        tripGroups = TripGroup.generateGroupsTourMode(TourData.getTrips());
        setTripGroups(tripGroups);

        Date time = new Date();
        time.setTime(time.getTime() - (120 * 1000));
        setLastUpdatedText(DateUtils2.lastUpdatedText(getActivity(), time));

        view.findViewById(R.id.journey_bar_edit).setEnabled(false);
        view.findViewById(R.id.journey_bar_more).setEnabled(false);
    }

    /**
     * Does nothing while the fragment has no view. Exactly one of placeholder and list is visible:
     * zero groups shows the placeholder, one or more shows the list.
     */
    private void refreshList() {
        if (getView() != null) {
            journeyAdapter.setTripGroups(tripGroups);
            journeyAdapter.notifyDataSetChanged();
            int empty_visibility = DisplayUtils.toVisibility(tripGroups.size() == 0);
            int list_visibility = DisplayUtils.toVisibility(tripGroups.size() > 0);
            getView().findViewById(R.id.journey_empty).setVisibility(empty_visibility);
            getView().findViewById(R.id.journey_list).setVisibility(list_visibility);
        }
    }

    /**
     * Entry point for new data; the list must not be null, because refreshList and
     * expandFirstGroups read its size. The adapter is updated before expandFirstGroups, so the
     * groups being expanded already exist in it.
     */
    public void setTripGroups(List<TripGroup> tripGroups) {
        this.tripGroups = tripGroups;
        refreshList();
        updateEmptyState();
        expandFirstGroups();
    }

    /**
     * Expands at most the first two groups: with five groups, indices 0 and 1; with one group,
     * only 0; with none, nothing.
     */
    private void expandFirstGroups() {
        for (int i = 0; i < 2 && i < tripGroups.size(); i++) {
            journeyList.expandGroup(i);
        }
    }

    /**
     * Reads through rootView, so it works only after onViewCreated has stored it.
     */
    public void setLastUpdatedText(String value) {
        ((TextView) rootView.findViewById(R.id.journey_bar_lastupdated)).setText(value);
    }

    /**
     * Sets the placeholder text to the journey_empty string and always hides the enable control.
     */
    private void updateEmptyState() {
        View view = getView();
        if (view != null) {
            ((TextView)(view.findViewById(R.id.journey_empty_text))).setText(R.string.journey_empty);
            view.findViewById(R.id.journey_enable).setVisibility(View.GONE);
        }
    }

    /**
     * The same cache clear also runs in onDestroy; both callbacks release the cached tour groups
     * before calling the superclass.
     */
    @Override
    public void onDetach() {
        TripGroup.cleanTourGroupsCache();

        super.onDetach();
    }

    @Override
    public void onDestroy() {
        TripGroup.cleanTourGroupsCache();

        super.onDestroy();
    }
}
