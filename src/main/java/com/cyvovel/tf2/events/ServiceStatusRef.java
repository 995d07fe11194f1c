/*
 * Mutable reference to a single ServiceStatus, set at construction and replaceable later through
 * setStatus.
 */
package com.cyvovel.tf2.events;

import com.prireto.jaguar.app.models.ServiceStatus;

public class ServiceStatusRef {

    private ServiceStatus status;

    public ServiceStatusRef(ServiceStatus status) {
        this.status = status;
    }

    public ServiceStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceStatus status) {
        this.status = status;
    }
}
