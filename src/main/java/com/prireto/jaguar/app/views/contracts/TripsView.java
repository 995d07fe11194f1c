package com.prireto.jaguar.app.views.contracts;

import android.net.Uri;

import com.prireto.jaguar.app.models.Trip;
import com.prireto.jaguar.app.models.TripGroup;
import com.prireto.jaguar.app.models.interfaces.IAlert;
import com.prireto.jaguar.widget.assistance.BaseAssistanceFragment;
import com.prireto.jaguar.widget.assistance.RemoteClimateFragment;
import com.prireto.jaguar.widget.assistance.RemoteSeatFoldFragment2;
import com.cyvovel.tf2.app.vehicle.VehiclePair;

import java.util.List;

/**
 * Contract for a view that shows trips, alerts and a map.
 */
public interface TripsView extends BaseView, BaseAssistanceFragment.FragmentHost {

    /** Shows some trip information. */
    void showTrip(Trip trip);

    /** Shows a list of alerts. */
    void showAlerts(List<IAlert> alerts);

    /** Shows a single alert. */
    void showAlert(IAlert alert);

    /**
     * Animates the panel to the given position. The int is passed through as given; this contract
     * sets no range for it.
     */
    void animatePanel(int position);

    /** Shows the supplied action. */
    void onVehiclePairChanged(VehiclePair action);

    /** Shows a title. */
    void setVehicleName(String title);

    /** Shows a subtitle. */
    void showError(String subtitle);

    /** Shows coordinates on the view's map. */
    void showLocation(double lat, double lon, String placemark);

    /** Shows the coordinates. */
    void showCoordinates(Double lat, Double lon);

    /**
     * Sets whether the view shows that its content is being refreshed.
     */
    void setRefreshing(boolean refreshing);

    /** Shows an image on a view. */
    @Override
    void showImage(Uri resourceUri);

    /** Shows a message with two parts. */
    void showMessage(String backMessage, String frontMessage);

    void showNote(String text, String url);

    /** Shows a panel with two messages. */
    void postErrorPanel(String bodyHeaderMessage, String bodySubMessage);

    /**
     * Sets the enabled states of two buttons. This overload takes two flags, unlike the three-flag
     * version in ConnectionView, so they are separate methods.
     */
    void setButtonsState(boolean first, boolean second);

    /**
     * Sets whether the empty state is shown; the flag's meaning follows the implementation, since
     * the parameter name does not match the method name.
     */
    void setEmptyState(boolean content);

    /** Sets whether the content is visible. */
    void setLoading(boolean visible);

    /** Shows the supplied trip groups. */
    void showTripGroups(List<TripGroup> groupList);

    /** Shows the view's contents as a list. */
    void showList();

    /** Shows that the list is empty. */
    void openSettings();

    /** Ends the deletion of the selected trips. */
    void finishTripDeletion();

    /** Sets whether the map is visible. */
    void setMapVisible(boolean visible);

    /** Shows the view's map. */
    void showMap();

    /** Sets whether the list is enabled or not. */
    void setListEnabled(boolean enabled);

    /** Visibility modes. */
    enum VisibilityMode {
        /**
         * Two states only; any caller that switches on this enum must handle both.
         */
        HIDE, SHOW
    }

    /**
     * Shows the details section of the view.
     */
    void showDetails();

    /**
     * Sets whether the footer is visible.
     */
    void setFooterVisible(boolean visible);

    /**
     * Hides the view's map.
     */
    void hideFilter();

    void showSort();

    void hideSort();

    void showSearch();

    void setHeaderVisible(boolean visible);

    void hideList();

    /**
     * Refreshes the content. This is separate from refresh in BaseView, so implementers provide
     * both.
     */
    void showProgressDetail();

    void showFilter();

    /**
     * Returns the RemoteClimateFragment as declared; a caller should rely on that return type, not
     * on what the method name suggests.
     */
    RemoteClimateFragment getAdapter();

    /**
     * Returns the RemoteSeatFoldFragment2 as declared; as above, the return type is the contract,
     * not the method name.
     */
    RemoteSeatFoldFragment2 getLayoutManager();
}
