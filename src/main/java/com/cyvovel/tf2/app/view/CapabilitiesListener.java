/*
 * Receives updated vehicle capabilities together with a flag for whether the engine start button
 * should be enabled.
 */
package com.cyvovel.tf2.app.view;

import com.cyvovel.tf2.app.viewmodel.VehicleCapabilities;

public interface CapabilitiesListener {
    public void updateCapabilities(VehicleCapabilities capabilities, boolean enableEngineStartButton);
}
