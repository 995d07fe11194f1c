package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;

/**
 * Contract for a view that shows vehicle details.
 */
public interface VehicleDetailsView extends DateView {

    /** Shows a vehicle and its attributes. */
    void showVehicle(Vehicle vehicle, VehicleAttributes kind);

    /** Shows a vehicle and its attributes together with a loading state. */
    void showVehicleWithState(Vehicle vehicle, VehicleAttributes kind, boolean refreshing);

    /** Sets whether the view indicates data is loading or not. */
    void setLoading(boolean isLoading);

    /** Shows an error message. */
    void showError(String message);
}
