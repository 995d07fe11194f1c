/*
 * Reads a vehicle's wakeup time with a versioned Accept header, on the serial executor. In demo
 * mode it builds the JSON reply by hand, adding a scheduleWakeup object only when the static
 * wakeupTime has been set.
 */
package com.prireto.jaguar.api.request;

import android.os.AsyncTask;

import com.squareup.okhttp.Headers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executor;

public class WakeupTimeTransaction extends VehicleRequest {

    @Override protected String getPath() {
        return "vehicles/" + getVin() + "/wakeuptime";
    }

    @Override protected void addHeaders( final Headers.Builder headers) {
        super.addHeaders( headers );
        setHeader(headers, "Accept", "application/vnd.cyvovel.ngtp.if9.VehicleWakeupTime-v2+json");
    }

    @Override public Executor getExecutor() {
        return AsyncTask.SERIAL_EXECUTOR;
    }

    /**
     * Static, so one value is shared by all instances and affects every later demo reply.
     */
    public static Date wakeupTime;

    @Override protected String getDemoResponse() {

        // The Z pattern prints a numeric offset such as +0200, in the device's default time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ" );

        String data = "{\"wakeupTime\":\"2014-03-31T15:59:08+0200\",\"state\":\"RUNNING\"";
        // With wakeupTime unset, the reply keeps only the top-level wakeupTime and state fields
        // before the closing brace.
        data += (wakeupTime != null) ? String.format(",\"scheduleWakeup\": {\"wakeupTime\": \"%s\", \"scheduleAcceptanceEnd\": \"2014-04-30T12:20:10+0000\", \"wakeupAcceptanceEnd\": \"2014-05-27T12:20:10+0000\"}", sdf.format(wakeupTime)) : "";
        data += "}";
        return data;
    }

}
