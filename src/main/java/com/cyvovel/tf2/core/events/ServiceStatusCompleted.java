package com.cyvovel.tf2.core.events;

import com.prireto.jaguar.app.models.ServiceStatus;

/**
 * Posted when a started service has come to an end, with its last status.
 */
public class ServiceStatusCompleted {

    private final ServiceStatus status;

    /**
     * Kept as given, not copied; receivers read the last status from it.
     */
    public ServiceStatusCompleted(ServiceStatus status) {
        this.status = status;
    }

    public ServiceStatus getStatus() {
        return status;
    }
}
