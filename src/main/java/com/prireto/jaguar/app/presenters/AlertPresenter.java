/*
 * Shows one alert passed in when the screen is created, then fills the view with the selected
 * vehicle's active alerts read from the stored vehicle status. The list is read again whenever a
 * remote vehicle status operation is submitted, so it follows the newest stored status.
 */
package com.prireto.jaguar.app.presenters;

import com.storage.db.DatabaseHelper;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.VehicleStatus;
import com.prireto.jaguar.app.models.interfaces.IAlert;
import com.prireto.jaguar.app.views.contracts.AlertsView;
import com.prireto.jaguar.util.DataCache;

import timber.log.Timber;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class AlertPresenter extends NavigationPresenter<AlertsView> {

    public void onCreate(@Observes OnCreateEvent onCreateEvent) {

        IAlert alert = null;
        try {
          // If the key is absent the screen is finished and alert stays null, so the block below
          // skips setting up the view.
          alert = (IAlert) getParcelableArgument("AlertActivity.alert", onCreateEvent.getSavedInstanceState());
        } catch (KeyNotFoundException e) {
          Timber.e( "Trying to create AlertActivity with no alert specified. Closing view.");
          getActivity().finish();
        }

        if (alert != null) {
            getModel().setTitle(R.string.alerts_header_title);
            getModel().showAlert(alert);
            loadAlerts();
        }
    }

    @Override
    public void submit(Operation operation) {
        super.submit(operation);

        if (operation.getType() == Operation.Type.REMOTE_VEHICLE_STATUS) {
            // A remote status operation means a newer status may be stored, so the alert list is
            // read again after the base class has handled it.
            loadAlerts();
        }
    }

    private void loadAlerts() {
        DatabaseHelper databaseHelper = DatabaseHelper.create(getActivity(), VehicleStatus.class);
        final VehicleAttributes vehicleAttributes = getCyvoVelService().getVehicleAttributes(getActivity());
        // The lookup answers through the callback rather than returning a value; it takes the
        // first stored status whose vin matches the selected vehicle.
        DataCache.findFirstAsync(databaseHelper,
                "vin = ?",
                new String[]{preferences.getSelectedVehicleVin()},
                new DataCache.ItemCallback<VehicleStatus>() {
                    @Override
                    public void onResult(VehicleStatus input) {
                        if (input != null) {
                            // Alerts are filtered by engine type when vehicle attributes are
                            // known; without attributes null is passed as the engine type.
                            getModel().showAlerts(input.getActiveAlerts(vehicleAttributes != null ? vehicleAttributes.getEngineType() : null));
                        } else {
                            Timber.e("VehicleStatus is null");

                        }
                    }
                });
    }
}
