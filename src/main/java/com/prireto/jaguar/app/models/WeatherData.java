/*
 * Parses weather data from a JSON array with Jackson and tells whether it is older than one hour;
 * capitalised field names line up with the JSON keys.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.ModelParseException;
import com.storage.db.Model;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class WeatherData extends Model {

    public long EpochTime;

    public int WeatherIcon;

    public String LocalObservationDateTime;

    public String vin;

    public WeatherTemperature Temperature;

    public static WeatherData create(final Context context, final String JSONString){
        final ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(MapperFeature.USE_ANNOTATIONS, true);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            // Only the first array element is kept; unknown properties are ignored, and any
            // failure, an empty array included, becomes ModelParseException.
            final WeatherData[] weatherDatas = objectMapper.readValue(JSONString, WeatherData[].class);
            final WeatherData weatherData = weatherDatas[0];
            weatherData.setContext(context);
            return weatherData;
        } catch (Exception e1) {
            throw new ModelParseException("Error while parsing JSON", e1);
        }
    }

    public boolean isExpired() {
        final long now = System.currentTimeMillis();
        // EpochTime is in seconds, so it is scaled to milliseconds; with now at 10,000,000 ms the
        // cutoff is 6,400,000 ms, so EpochTime 5,000 is expired.
        return EpochTime * 1000L < (now - (1000 * 60 * 60)); // Get weather updates from the last 1 hours
    }
}
