/*
 * Maps a JSON element onto a JaguarVehicle and returns it as a VehicleModelInfo, for use as a Gson
 * deserializer.
 */
package jlr.sharedlib.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JaguarVehicleDeserializer implements JsonDeserializer<Object> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseVehicle(json, typeOfT, context);
    }

    public VehicleModelInfo parseVehicle(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A new Gson with no custom adapters does the field mapping; typeOfT and context go
        // unused.
        Gson gson = new Gson();
        VehicleModelInfo vehicleModelInfo = gson.fromJson(json, JaguarVehicle.class);
        return vehicleModelInfo;
    }
}
