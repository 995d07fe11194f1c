/*
 * Trip detail screen showing a journey's date, start and end times, addresses, a details list and
 * a map route, driven by an injected TripDetailPresenter through the TripMapView callbacks.
 * loadMap wraps the map fragment in an AmapJourneyPresenter. Waypoints are stored in a field and
 * drawn only once mapReady is true. Delete and send share one confirmation panel that slides down
 * from the header, and pendingDelete records which action the OK button confirms. A reported map
 * position opens JourneyRouteActivity for the same trip.
 */
package com.prireto.jaguar.app.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps2d.MapFragment;
import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.adapters.JourneyElementAdapter;
import com.prireto.jaguar.app.models.Waypoint;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.TripDetailPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.TripMapView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.view.FlatListView;
import com.cyvovel.map.AmapJourneyPresenter;
import com.cyvovel.map.JourneyMapPresenter;
import com.cyvovel.map.PositionCallbackSource;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_journey)
@ContextSingleton
public class JourneyActivity extends NavigationActivity implements TripMapView, PositionCallbackSource.PositionCallback {
    /**
     * In demo mode onCreate writes these fixed strings into the start and end address views.
     */
    private static final String DEMO_START_ADDRESS = "12 Example Street, Sampletown, AB1 2CD";
    private static final String DEMO_END_ADDRESS = "3 Sample Road, Exampleville, CD3 4EF";

    /**
     * Key under which onSaveInstanceState stores the trip id.
     */
    public static final String TRIP_ID_KEY = "JourneyActivity.tripId";

    public static final int DELETE_ACTION = 1;
    public static final int SEND_ACTION = 2;

    private static final int VERTICAL_OFFSET = -35;
    private static final int PADDING = 50;

    @InjectView(R.id.journey_date) TextView dateText;
    @InjectView(R.id.journey_start_time) TextView startTimeText;
    @InjectView(R.id.journey_end_time) TextView endTimeText;
    @InjectView(R.id.journey_end_time_label) TextView endTimeLabel;
    @InjectView(R.id.list_details) FlatListView detailsList;
    @InjectView(R.id.journey_end_address) TextView endAddressText;
    @InjectView(R.id.journey_start_address) TextView startAddressText;
    @InjectView(R.id.journey_delete) Button deleteButton;
    @InjectView(R.id.journey_send) Button sendButton;
    @InjectView(R.id.confirmation_panel) ViewGroup confirmationPanel;
    @InjectView(R.id.confirmation_description) TextView confirmationDescription;
    @InjectView(R.id.confirmation_confirm) TextView confirmationDoneText;
    @InjectView(R.id.confirmation_title) TextView confirmationTitle;
    @InjectView(R.id.confirmation_ok) TextView confirmationOkButton;
    @InjectView(R.id.confirmation_cancel) TextView confirmationCancelButton;

    @InjectView(R.id.journey_no_waypoints) TextView noWaypointsText;

    @Inject TripDetailPresenter presenter;
    @Inject JLRAnalytics analytics;

    /**
     * showWaypoints draws only while this is true; otherwise the list waits in waypoints for the
     * map init callback to draw it.
     */
    private boolean mapReady;
    private List<Waypoint> waypoints;
    private JourneyElementAdapter detailsAdapter;
    private JourneyMapPresenter journeyMapPresenter;
    /**
     * Set to true by the delete button and false by the send button, then read when
     * confirmation_ok is tapped to choose between deleting and exporting.
     */
    private boolean pendingDelete;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setTitle(R.string.journey_detail);

        analytics.trackPage(JLRAnalytics.PageName.JOURNEY_DETAIL);

        // One listener handles all five views by switching on the view id.
        deleteButton.setOnClickListener(actionClickListener);
        sendButton.setOnClickListener(actionClickListener);
        confirmationOkButton.setOnClickListener(actionClickListener);
        confirmationCancelButton.setOnClickListener(actionClickListener);
        noWaypointsText.setOnClickListener(actionClickListener);

        if (preferences.isDemoModeActive()) {
            startAddressText.setText(DEMO_START_ADDRESS);
            endAddressText.setText(DEMO_END_ADDRESS);
        }

        loadMap();
        initAdapter();
    }

    private void initAdapter() {
        detailsAdapter = new JourneyElementAdapter();
        detailsList.setAdapter(detailsAdapter);
    }

    protected void loadMap() {
        // The flag is cleared before the map presenter is built and set again by the init
        // callback.
        mapReady = false;
        app.map.InitCallback initCallback = new app.map.InitCallback() {
            @Override
            public void onInitialized() {
                mapReady = true;
                journeyMapPresenter.attachListeners();
                journeyMapPresenter.setPositionCallback(JourneyActivity.this);
                if (waypoints != null) {
                    journeyMapPresenter.drawRoute(waypoints, noWaypointsText);
                }
            }
        };
        // The third argument is false here and true in JourneyRouteActivity's map.
        AmapJourneyPresenter presenter = new AmapJourneyPresenter(this,
                                                                         (MapFragment) getFragmentManager().findFragmentById(R.id.journey_map), false);
        presenter.updateLanguage();
        journeyMapPresenter = presenter;
        // The callback runs right after construction, so mapReady is already true when loadMap
        // returns, and any waypoints received earlier are drawn at that point.
        initCallback.onInitialized();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trip id is the only value saved here. The map, waypoints and panel state are not
        // saved.
        outState.putLong(TRIP_ID_KEY, presenter.getTripId());
    }

    @Override public void close() {
        finish();
    }

    @Override
    public void showTitle3(String title) {
        String footer;
        // Line breaks become spaces, so "1 High St\nTown" shows as "1 High St Town". A null title
        // falls back to the unknown start location string.
        if (title != null) {
            footer = title.replace("\n", " ");
        }
        else {
            footer = getResources().getString(R.string.journey_start_location_unknown);
        }
        startAddressText.setText(footer);
    }

    @Override
    public void showSubtitle(String message) {
        String footer;
        // Same flattening as the start address, with the unknown end location string as the
        // fallback.
        if (message != null) {
            footer = message.replace("\n", " ");
        }
        else {
            footer = getResources().getString(R.string.journey_end_location_unknown);
        }

        endAddressText.setText(footer);
    }

    @Override
    public void showDateRange(Date startDate, Date endDate) {
        // The start of endDate's day picks the format. A start before it means the trip crossed
        // days, so both dates are shown: 23:30 on day one to 00:40 on day two takes the long form.
        // Otherwise only the start date is shown.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        Date startOfDay = DateUtils2.startOfDay(calendar);

        if (startDate.before(startOfDay)) {
            String dateString = getString(R.string.journey_date_long, startDate, endDate);
            dateText.setText(dateString);
        } else {
            String dateString = getString(R.string.journey_date_short, startDate);
            // Upper-cases only the first character of the formatted date, and needs that string to
            // be non-empty.
            String capitalizedDate = Character.toUpperCase(dateString.charAt(0)) + dateString.substring(1);
            dateText.setText(capitalizedDate);
        }

        startTimeText.setText(getString(R.string.journey_time, startDate));
        endTimeLabel.setText(getString(R.string.journey_time, endDate));

        // Other languages, with swapped text
        endTimeLabel.setTypeface(Typeface.DEFAULT);
        endTimeText.setText(getString(R.string.journey_end));
        endTimeText.setTypeface(Typeface.DEFAULT_BOLD);

        // French, with original text
        if (Locale.getDefault().getLanguage().equals("fr")) {
            endTimeText.setText(getString(R.string.journey_time, endDate));
            endTimeText.setTypeface(Typeface.DEFAULT);
            endTimeLabel.setText(getString(R.string.journey_end));
            endTimeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // The map markers get the same start and end times as the text views.
        journeyMapPresenter.setMarkerTimes(startDate, endDate);
    }

    @Override
    public void showMapOption(JourneyElementAdapter.JourneyElementBuilder builder) {
        // The details list is rebuilt from the builder the presenter supplies.
        detailsAdapter.updateFrom(builder);
    }

    @Override
    public void showRoute(Location start, Location end) {
        journeyMapPresenter.setLocations(start, end);
    }

    @Override
    public void showWaypoints(List<Waypoint> waypoints) {
        // The list is kept even when drawn right away, so the map init callback can draw it later
        // if the map was not ready yet.
        this.waypoints = waypoints;

        if(mapReady) {
            journeyMapPresenter.drawRoute(waypoints, noWaypointsText);
        }
    }

    private void openRouteScreen() {
        Intent intent = new Intent(this,
                                          JourneyRouteActivity.class);
        intent.putExtra(JourneyRouteActivity.TRIP_ID_KEY, presenter.getTripId());
        intent.putExtra(JourneyRouteActivity.WAYPOINT_KEY, presenter.isRouteLoaded());
        startActivity(intent);
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Delete and send only set pendingDelete and open the panel; the presenter is
                // called only after the user confirms.
                case R.id.journey_delete:
                    pendingDelete = true;
                    showDeleteConfirmation();
                    break;

                case R.id.journey_send:
                    pendingDelete = false;
                    showSendConfirmation();
                    break;

                case R.id.confirmation_ok:
                    // There is no break after this block, so after the presenter call control
                    // falls into the cancel case and slides the panel away.
                    if (pendingDelete) {
                        presenter.confirmDelete();
                    } else {
                        presenter.exportTrip();
                    }

                case R.id.confirmation_cancel:
                    hideConfirmationPanel();
                    break;
            }
        }
    };

    public void showDeleteConfirmation() {
        // In demo mode the delete panel is never shown.
        if (!preferences.isDemoModeActive()) {
            confirmationDescription.setText(null);
            confirmationDescription.setVisibility(View.GONE);
            confirmationTitle.setVisibility(View.GONE);
            confirmationOkButton.setText(R.string.journey_delete_ok);
            confirmationOkButton.setBackgroundResource(R.drawable.red_button);
            confirmationCancelButton.setBackgroundResource(R.drawable.black_button);
            confirmationOkButton.setVisibility(View.VISIBLE);
            confirmationCancelButton.setVisibility(View.VISIBLE);
            confirmationDoneText.setVisibility(View.GONE);
            // The panel starts one panel height above the header's bottom edge and slides down by
            // its own height over 350 ms, ending just below the header. For a 56 px header and a
            // 120 px panel it moves from -64 to 56. If the panel has no height yet, it appears at
            // the header without sliding.
            float offScreen = getResources().getDimension(R.dimen.header_height);
            confirmationPanel.setY(offScreen - confirmationPanel.getHeight());
            confirmationPanel.animate().yBy(confirmationPanel.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
            confirmationPanel.setVisibility(View.VISIBLE);
        }
    }

    public void showSendConfirmation() {
        // The description names the user email the presenter returns, so the user sees where the
        // trip will be sent.
        String message = getString(R.string.journey_send_confirmation, presenter.getUserEmail());
        confirmationDescription.setText(message);
        confirmationOkButton.setText(R.string.journey_send_ok);
        confirmationOkButton.setBackgroundResource(R.drawable.black_button);
        confirmationCancelButton.setBackgroundResource(R.drawable.red_button);
        confirmationDescription.setVisibility(View.VISIBLE);
        confirmationOkButton.setVisibility(View.VISIBLE);
        confirmationCancelButton.setVisibility(View.VISIBLE);
        confirmationDoneText.setVisibility(View.GONE);
        float offScreen = getResources().getDimension(R.dimen.header_height);
        confirmationPanel.setY(offScreen - confirmationPanel.getHeight());
        confirmationPanel.animate().yBy(confirmationPanel.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
        confirmationPanel.setVisibility(View.VISIBLE);
    }

    void hideConfirmationPanel() {
            // Moves the panel back up by its height; its visibility is left as it is.
            confirmationPanel.animate().yBy(-confirmationPanel.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    public void hideMap() {
        // Reuses the panel for a done message with no buttons, then hides it after 5000 ms.
        String message = getString(R.string.journey_send_done);
        confirmationDoneText.setText(message);
        confirmationOkButton.setVisibility(View.GONE);
        confirmationCancelButton.setVisibility(View.GONE);
        confirmationDescription.setVisibility(View.GONE);
        confirmationDoneText.setVisibility(View.VISIBLE);
        float offScreen = getResources().getDimension(R.dimen.header_height);
        confirmationPanel.setY(offScreen - confirmationPanel.getHeight());
        confirmationPanel.animate().yBy(confirmationPanel.getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
        confirmationPanel.setVisibility(View.VISIBLE);

        // Removing any pending hide first keeps only the latest 5-second timer, so repeated calls
        // do not hide the panel early.
        handler.removeCallbacks(hidePanelRunnable);
        handler.postDelayed(hidePanelRunnable, 5000);
    }

    private Runnable hidePanelRunnable = new Runnable() {
        @Override
        public void run() {
            hideConfirmationPanel();
        }
    };


    @Override
    public void onPositionChanged(double latitude, double longitude) {
        Intent intent = new Intent(this,
                                          JourneyRouteActivity.class);
        intent.putExtra(JourneyRouteActivity.TRIP_ID_KEY, presenter.getTripId());
        intent.putExtra(JourneyRouteActivity.WAYPOINT_KEY, presenter.isRouteLoaded());
        startActivity(intent);
    }
}
