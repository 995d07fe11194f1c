/*
 * Derives the watch's capability flags for one vehicle. The subscription flag comes from the
 * subscriptions fetched for the VIN selected in preferences. Each of the five service flags scans
 * the vehicle's available services for a named type that is both enabled and vehicle capable.
 */
package com.prireto.jaguar.app.wear;

import android.content.Context;
import android.support.annotation.NonNull;

import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.network.model.AvailableService;
import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.network.model.VehicleAttributes;

import java.util.List;

import jlr.sharedlib.model.VehicleCapabilities;

/**
 * Maps the various attributes needed by the watch
 * into the related vehicle capabilities that the watch understands.
 */
public final class VehicleCapabilitiesMapper {

    private VehicleCapabilitiesMapper() {
        throw new AssertionError("No instances.");
    }

    @NonNull
    static VehicleCapabilities buildCapabilities(@NonNull VehicleAttributes attributes, @NonNull IPreferences preferences, @NonNull Context context) {
        // Uses the VIN selected in preferences, not one taken from attributes.
        final boolean hasRemoteSubscription = hasRemoteSubscription(preferences, context);
        final boolean isReonAvailable = isReonAvailable(attributes);
        final boolean isRhonAvailable = isRhonAvailable(attributes);
        final boolean isRduAvailable = isRduAvailable(attributes);
        final boolean isRdlAvailable = isRdlAvailable(attributes);
        final boolean isHblfAvailable = isHblfAvailable(attributes);

        // Arguments follow the constructor's order, where RDL comes before RDU, unlike the order
        // the locals are computed in; swapping them would swap those two flags.
        return new VehicleCapabilities(hasRemoteSubscription,
                isReonAvailable,
                isRhonAvailable,
                isRdlAvailable,
                isRduAvailable,
                isHblfAvailable);
    }

    /**
     * True as soon as one fetched subscription is both activated and a remote subscription; an
     * empty list gives false.
     */
    private static boolean hasRemoteSubscription(@NonNull IPreferences preferences, @NonNull  Context context) {
        boolean activated = false;
        final List<AbstractSubscriptionPackage> subscriptions =
                AbstractSubscriptionPackage.getFetchedSubscriptions(
                        context,
                        preferences.getSelectedVehicleVin());

        for (AbstractSubscriptionPackage sub : subscriptions) {
            if (sub.isActivated() && sub.isRemoteSubscription()) {
                activated = true;
                break;
            }
        }

        return activated;
    }

    private static boolean isReonAvailable(@NonNull VehicleAttributes attributes) {
        return hasCapableService(attributes, "REON");
    }

    private static boolean isRhonAvailable(@NonNull VehicleAttributes attributes) {
        return hasCapableService(attributes, "RHON");
    }

    private static boolean isRduAvailable(@NonNull VehicleAttributes attributes) {
        return hasCapableService(attributes, "RDU");
    }

    private static boolean isRdlAvailable(@NonNull VehicleAttributes attributes) {
        return hasCapableService(attributes, "RDL");
    }

    private static boolean isHblfAvailable(@NonNull VehicleAttributes attributes) {
        return hasCapableService(attributes, "HBLF");
    }

    /**
     * The name is resolved through ServiceType.fromString and compared by identity with each
     * service's type. A match also needs serviceEnabled and vehicleCapable, so a listed but
     * disabled service counts as unavailable; no services gives false.
     */
    private static boolean hasCapableService(@NonNull VehicleAttributes attributes, @NonNull String serviceName) {
        boolean hasService = false;
        for (AvailableService service : attributes.availableServices()) {
            // The lookup depends only on serviceName, so it yields the same type on every
            // iteration.
            final ServiceType type = ServiceType.fromString(serviceName);
            if (type == service.serviceType() && service.serviceEnabled() && service.vehicleCapable()) {
                hasService = true;
                break;
            }
        }

        return hasService;
    }
}
