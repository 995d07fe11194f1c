package com.cyvovel.tf2.app.error;

import android.content.Context;

import com.prireto.jaguar.app.models.AvailableService;
import com.prireto.jaguar.app.models.Vehicle;
import com.prireto.jaguar.app.models.VehicleAttributes;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.util.CountryUtils;
import com.cyvovel.service.VehicleDataCache;
import com.cyvovel.tf2.app.vehicle.VehicleSnapshot;
import com.cyvovel.tf2.app.view.CapabilitiesListener;
import com.cyvovel.tf2.app.viewmodel.VehicleCapabilities;

import java.lang.ref.WeakReference;

/**
 * Maps the vehicle attributes to user interface capabilities.
 */
public class CapabilityMapper {

    /**
     * Weak so the mapper does not keep the view alive; nothing is applied once it has been
     * cleared.
     */
    private WeakReference<CapabilitiesListener> viewRef;
    /**
     * Stays null with the first constructor, which then accepts attributes for any VIN.
     */
    private Vehicle vehicle = null;

    /**
     * Ctor
     *
     * @param view     the view were the user interface capabilities will be applied
     * @param context  the context
     * @param fContext the preferences
     */
    public CapabilityMapper(CapabilitiesListener view, Context context, IPreferences fContext) {
        viewRef = new WeakReference<>(view);
        applyAttributes(VehicleDataCache.initialize(fContext).getVehicleAttributes(context));
    }

    /**
     * Ctor
     *
     * @param view     the view were the user interface capabilities will be applied
     * @param context  the context
     * @param fContext the preferences
     * @param vehicle  the vehicle that capabilities are related to
     */
    public CapabilityMapper(CapabilitiesListener view, Context context, IPreferences fContext,
                            Vehicle vehicle) {
        viewRef = new WeakReference<>(view);
        this.vehicle = vehicle;
        // With a null vehicle nothing is applied until a snapshot arrives.
        if (vehicle != null)
            applyAttributes(VehicleDataCache.initialize(fContext)
                    .fetchVehicleAttributes(context, vehicle.vin));
    }

    /**
     * Called by the event bus on the main thread with a vehicle snapshot. It refreshes the
     * capabilities using new data.
     *
     * @param event the vehicle snapshot
     */
    public void onEventMainThread(VehicleSnapshot event) {
        applyAttributes(event.getAttributes());
    }

    /**
     * Applies the attributes to the view
     *
     * @param attributes the attributes
     */
    private void applyAttributes(VehicleAttributes attributes) {
        // Snapshots for a vehicle other than the one given at construction are dropped, so one
        // vehicle's capabilities never show on another's view.
        boolean vinDoesntMatch = attributes != null && vehicle != null && !vehicle.vin.equals(attributes.vin);
        if (attributes == null || vinDoesntMatch) {
            // no attributes yet, or they belong to another vehicle
            return;
        }

        // Every capability starts false and is turned on only by a matching service that is
        // enabled, capable and allowed in the VIN's country.
        VehicleCapabilities capabilities = new VehicleCapabilities();
        if (attributes.getVehicleTypeCode() == null)
            capabilities.setVehicleTypeL405(false);
        else
            capabilities.setVehicleTypeL405("L405".compareTo(attributes.getVehicleTypeCode()) == 0);

        for (AvailableService as : attributes.availableServices) {
            // The flags are strings and must equal "true" exactly; a null flag or service type
            // throws.
            boolean available = as.serviceEnabled.equals("true") &&
                    as.vehicleCapable.equals("true") &&
                    CountryUtils.isServiceAllowed(attributes.vin, as.serviceType);
            if (as.serviceType.equals("JL") && available) {
                capabilities.setJourneyLog(true);
            }
            // Either code turns on both service mode and transport mode.
            if ((as.serviceType.equals("TN") || as.serviceType.equals("TNS5")) && available) {
                capabilities.setServiceMode(true);
                capabilities.setTransportMode(true);
            }
            if (as.serviceType.equals("HBLF") && available) {
                capabilities.setBeepAndFlash(true);
            }
            if ((as.serviceType.equals("REON") || as.serviceType.equals("RHON") || as.serviceType
                    .equals("ECC")) && available) {
                capabilities.setRemoteEngine(true);
            }
            if (as.serviceType.equals("RISM") && available) {
                capabilities.setRemoteSeatFold(true);
            }
            if (as.serviceType.equals("RDL") && available) {
                capabilities.setRemoteLock(true);
            }
            if (as.serviceType.equals("RDU") && available) {
                capabilities.setRemoteUnlock(true);
            }
            if (as.serviceType.equals("ALOFF") && available) {
                capabilities.setResetAlarm(true);
            }
            if (as.serviceType.equals("CP") && available) {
                capabilities.setChargeProfile(true);
            }
        }

        if (attributes.getRoofType() != null && (attributes.getRoofType().equals("CABRIOLET") ||
                attributes.getRoofType().equals("SUNROOF"))) {
            capabilities.setRoofOpenable(true);
        }
        boolean rightHandDrive = attributes.isRightHandDriver();
        // The second argument is true for left-hand drive.
        CapabilitiesListener view = viewRef.get();
        if (view != null)
            view.updateCapabilities(capabilities, !rightHandDrive);
    }

}
