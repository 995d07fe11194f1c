package com.prireto.jaguar.api.request;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.util.DateUtils2;
import java.util.Date;

/**
 * Lists the vehicle's journeys, at most COUNT of them, optionally between DATE_FROM and DATE_TO.
 */
public class TripListRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Without COUNT, up to 1000 journeys are asked for.
        String path = "vehicles/" + getVin() + "/trips?count=" + (operation.hasParameter(Operation.Parameter.COUNT) ? getParameter2(Operation.Parameter.COUNT) : 1000);
        // The time window is optional; dates go as UTC timestamps.
        if (operation.hasParameter(Operation.Parameter.DATE_FROM)) {
            // startDate and stopDate are the server's names for DATE_FROM and DATE_TO.
            path += "&startDate=" + DateUtils2.formatIsoDate((Date) getParameter2(Operation.Parameter.DATE_FROM));
        }
        if (operation.hasParameter(Operation.Parameter.DATE_TO)) {
            path += "&stopDate=" + DateUtils2.formatIsoDate((Date) getParameter2(Operation.Parameter.DATE_TO));
        }
        return path;
    }
}
