/*
 * Shows the vehicle on the location screen and keeps its walking distance current. The followed
 * vehicle and the view's map arrive independently, and whichever arrives second draws the vehicle.
 * Each change of position, resume or refresh asks the phone for the walking distance from the
 * watch's last GPS fix, and the answer in metres comes back on a shared stream and shows as
 * minutes and as kilometres or miles. Horn and lights requests go to the phone with the VIN, and
 * their result streams back the same way.
 */
package com.prireto.jaguar.feature.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.background.HonkResult;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import java.util.Locale;

import jlr.sharedlib.model.CurrentVehicle;
import jlr.sharedlib.wearmessages.WalkingDistanceMessages;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The location screen's presenter: the vehicle on the small map, how far it is to walk there from
 * where the watch is, navigation to it, the full map, and the horn and lights.
 */
public class LocationPresenter extends TermsLifecycleCallbacks<LocationPresenter.LocationPresenterView> {
    /** Metres walked in a minute, to turn the walking distance into minutes. */
    private static final int WALKING_METRES_PER_MINUTE = 80;
    /**
     * Turns the metres from the phone into miles when the vehicle's unit is miles.
     */
    private static final double METRES_PER_MILE = 1609.344;

    /**
     * The last vehicle received, null until the first one; it tells the first arrival and a move
     * apart.
     */
    private CurrentVehicle vehicle;
    /**
     * Null until the view's map is ready.
     */
    private GoogleMap map;

    public interface LocationPresenterView extends BaseViewContract {
        void openNavigation(double latitude, double longitude);

        void showDistance(int drivingTimeMinutes);

        void showMessage(String message, boolean showExecutionTime);

        void showVehicleLocation(CurrentVehicle currentVehicle, GoogleMap googleMap);

        void showContactingVehicle(boolean show);

        void setHasHonkBlinkPage(boolean hasHonkBlinkPage);

        void onNotSignedIn();

        void onStolenVehicle();

        Observable<GoogleMap> getMapReady();

        Observable<Void> getResumeSignal();

        Observable<Void> getNavigateClicks();

        Observable<Void> getRefreshClicks();

        Observable<Void> getHonkBlinkClicks();

        Observable<Void> getRefreshSignal();

        void showLocationUnknown();

        void hideSpinner();

        void showLocationView();

        void openMap();

        void showLocationMarker();

        void clearLocationMarker();

        void showRefreshing();

        void showHonkBlinkSuccess();

        void startHonkBlinkAnimation();

        void showHonkBlinkError();
    }

    @Override
    protected void onAttach(final LocationPresenterView view) {
        followVehicle(current -> {
            boolean first = vehicle == null;
            // A vehicle that arrives with a new position, such as the one the phone fetched after sign-in, moves the screen's marker and distance.
            boolean moved = first || current.getVehicleState().getLatitude() != vehicle.getVehicleState().getLatitude()
                    || current.getVehicleState().getLongitude() != vehicle.getVehicleState().getLongitude();
            vehicle = current;
            // Setup runs once, on the first vehicle: it hides the spinner and shows the horn page
            // only when the vehicle can honk and blink.
            if (first) {
                view.hideSpinner();
                view.setHasHonkBlinkPage(current.getVehicleCapabilities().hasRemoteHonkAndBlinkCapability());
                view.showLocationView();
                // A position of 0 latitude and 0 longitude is taken as unknown.
                if (current.getVehicleState().getLatitude() == 0 && current.getVehicleState().getLongitude() == 0) {
                    view.showLocationUnknown();
                }
            }
            if (moved) {
                // Without a map yet, the vehicle is drawn later when the map arrives.
                if (map != null) {
                    view.showVehicleLocation(vehicle, map);
                }
                requestWalkingDistance(view);
            }
        }, view::onNotSignedIn, view::onStolenVehicle);
        untilDetached(view.getMapReady().subscribe(ready -> {
            map = ready;
            if (vehicle != null) {
                view.showVehicleLocation(vehicle, map);
            }
        }));
        // A resume or refresh asks for the distance again only once a vehicle is known, since the
        // request needs its position.
        untilDetached(Observable.merge(view.getResumeSignal(), view.getRefreshSignal()).subscribe(refresh -> {
            if (vehicle != null) {
                requestWalkingDistance(view);
            }
        }));
        untilDetached(view.getRefreshClicks().subscribe(click -> view.openMap()));
        // Navigation targets the position of the last vehicle received.
        untilDetached(view.getNavigateClicks().subscribe(click -> view.openNavigation(
                vehicle.getVehicleState().getLatitude(), vehicle.getVehicleState().getLongitude())));
        untilDetached(view.getHonkBlinkClicks().subscribe(click -> {
            view.showContactingVehicle(true);
            PutDataMapRequest request = request("/PATH_REQUEST_HONK_AND_BLINK");
            request.getDataMap().putString("vin", vehicle.getVehicleState().getVin());
            sendData(request.asPutDataRequest());
        }));
        // The success shows in the contacting view, which the refresh at the end of its animation hides.
        untilDetached(AppLocator.provideHonkAndBlinkResult().observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // On failure the contacting view is hidden at once; on success it stays for the
            // animation.
            if (result == HonkResult.SUCCESS) {
                view.startHonkBlinkAnimation();
                view.showHonkBlinkSuccess();
            } else {
                view.showContactingVehicle(false);
                view.showHonkBlinkError();
            }
        }));
        // The refresh signal also closes the contacting view after a horn and lights request.
        untilDetached(view.getRefreshSignal().subscribe(refresh -> view.showContactingVehicle(false)));
        untilDetached(AppLocator.provideWalkingDistance().observeOn(AndroidSchedulers.mainThread()).subscribe(metres -> {
            // A null distance shows the marker with no distance.
            if (metres == null) {
                view.showLocationMarker();
                return;
            }
            // Any unit but Mi, in any case, counts as kilometres; equalsIgnoreCase also gives
            // false for null.
            boolean kilometres = !"Mi".equalsIgnoreCase(vehicle.getVehicleState().getDistanceUnit());
            // For 1609 metres this gives 1.609 km, shown as 1.6, or 0.9998 miles, shown as 1.0.
            double distance = kilometres ? metres / 1000d : metres / METRES_PER_MILE;
            view.showDistance(walkingMinutes(metres));
            view.showMessage(String.format(Locale.getDefault(), "%.1f", distance), kilometres);
        }));
    }

    /** The minutes it takes to walk the given metres. */
    public static int walkingMinutes(long metres) {
        // Integer division truncates, so 250 metres gives 3 minutes and 79 metres gives 0.
        return (int) (metres / WALKING_METRES_PER_MINUTE);
    }

    /** Asks the phone how far it is to walk from the watch's last known place to the vehicle. */
    private void requestWalkingDistance(LocationPresenterView view) {
        Context context = AppLocator.provideApiClient().getContext();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = null;
        try {
            // Without location permission this throws; the exception is logged and treated like
            // having no fix.
            here = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            timber.log.Timber.w(e, "No permission for the watch's location");
        }
        // With no fix the marker is cleared and no request is sent.
        if (here == null) {
            view.clearLocationMarker();
            return;
        }
        view.showRefreshing();
        sendData(WalkingDistanceMessages.buildRequest(here, vehicle.getVehicleState()));
    }
}
