package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;

/**
 * Lists the vehicle's services, the active ones or the history (HISTORY), optionally of one kind (SERVICE_NAME).
 */
public class ServiceHistoryRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Only a HISTORY of exactly TRUE asks for the history; a null or false value gives
        // active=true.
        String path = "vehicles/" + getVin() + "/services?active=" + !Boolean.TRUE.equals(getParameter2(Operation.Parameter.HISTORY));
        // Without a service name every service of the vehicle is listed.
        final Operation.Type serviceName = (Operation.Type) getParameter2(Operation.Parameter.SERVICE_NAME);
        if (serviceName != null) {
            path += "&serviceName=" + serviceName.getCode();
        }
        final Object count = getParameter2(Operation.Parameter.COUNT);
        // A count of zero or less is left out, so the server decides how many to list.
        if (count != null && (Integer) count > 0) {
            path += "&count=" + count;
        }
        return path;
    }
}
