package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Vehicle;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;

/**
 * A call to the vehicle server: the subclass gives the path below the base address and its
 * headers; this class builds the address and sends a GET. The signed-in user's access token and
 * the device id go with every call.
 */
public abstract class BaseRequest extends Transaction {

    protected abstract String getPath();

    /** The address the path is added to; the vehicle server's request address by default. */
    protected String getBaseUrl() {
        return preferences.getRequestUrlAddress(context.getString(R.string.server_request_url));
    }

    protected void addHeaders(final Headers.Builder headers) {
        setHeader(headers, "Accept", "application/json");
        // Token and device id headers are left out when none is stored, as before sign in.
        if (preferences.getAccessToken() != null) {
            setHeader(headers, "Authorization", "Bearer " + preferences.getAccessToken());
        }
        if (preferences.getDeviceId() != null) {
            setHeader(headers, "X-Device-Id", preferences.getDeviceId());
        }
    }

    /** Sets a header, replacing one of the same name that is already there. */
    protected void setHeader(final Headers.Builder headers, final String name, final String value) {
        headers.set(name, value);
    }

    /**
     * The VIN parameter, else the VIN of the VEHICLE parameter, else that of the selected vehicle,
     * as for the steps of a transaction that build their own operation.
     */
    public String getVin() {
        final Object vin = operation.getParameter(Operation.Parameter.VIN);
        // toString lets the VIN parameter be a String or any other object.
        if (vin != null) return vin.toString();
        // The cast fails if VEHICLE holds something other than a Vehicle.
        final Vehicle vehicle = (Vehicle) operation.getParameter(Operation.Parameter.VEHICLE);
        return vehicle != null ? vehicle.vin : preferences.getSelectedVehicleVin();
    }

    protected void handleBuildError(final Exception e) {
        // Throws, so a body that failed to build is never sent half filled.
        throw new IllegalStateException("Unable to build the body of " + getClass().getSimpleName(), e);
    }

    @Override
    protected void prepare() {
        // Plain concatenation, so the base address must end with '/' because paths begin without
        // one; URI.create throws on illegal characters.
        uri = URI.create(getBaseUrl() + getPath());
        addHeaders(headers);
    }

    @Override
    protected Response sendRequest() throws IOException {
        return configuration.get(uri, headers.build(), false);
    }
}
