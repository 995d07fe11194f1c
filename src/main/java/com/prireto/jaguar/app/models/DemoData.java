/*
 * Reads the demo trip and vehicle addresses from a raw JSON resource. Each getInstance call reads
 * and parses the resource again and overwrites the static instance.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;

import timber.log.Timber;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.ResourceLoader;

import java.io.IOException;

public class DemoData {

    /**
     * Holds the most recently parsed result; getInstance writes it but never reads it back.
     */
    private static DemoData instance;
    public String tripStartAddress;
    public String tripEndAddress;
    public String vehicleAddress;

    public static DemoData getInstance(Context context) {
        final String json = ResourceLoader.readRawResource(context, R.raw.demo_data);

        final ObjectMapper mapper = new ObjectMapper();
        mapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

        try {
            instance = mapper.readValue(json, DemoData.class);
        } catch (IOException e) {
            // A read failure is logged and then rethrown as an unchecked RuntimeException.
            Timber.e(e, "Could not load demo data");
            throw new RuntimeException(e);
        }

        return instance;
    }
}
