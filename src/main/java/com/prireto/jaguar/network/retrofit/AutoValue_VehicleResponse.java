/*
 * Converts a vehicle list response to and from a JSON object whose only known key is vehicles.
 * Writing hands the whole list to a list adapter. Reading skips every other key and any JSON null,
 * so a response without a vehicles array yields a null list, not an empty one.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import com.prireto.jaguar.network.model.Vehicle;
import java.util.List;

final class AutoValue_VehicleResponse extends $AutoValue_VehicleResponse {
  AutoValue_VehicleResponse(
      List<Vehicle> vehicles) {
    super(vehicles);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<VehicleResponse> {
    private final TypeAdapter<List<Vehicle>> vehiclesAdapter;
    public GsonTypeAdapter(Gson gson) {
      // The anonymous TypeToken subclass keeps the List<Vehicle> type argument, so Gson returns an
      // adapter that reads each element as a Vehicle rather than as a generic object.
      this.vehiclesAdapter = gson.getAdapter(new com.google.gson.reflect.TypeToken<List<Vehicle>>(){});
    }
    @Override
    public void write(JsonWriter jsonWriter, VehicleResponse object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("vehicles");
      vehiclesAdapter.write(jsonWriter, object.vehicles());
      jsonWriter.endObject();
    }
    @Override
    public VehicleResponse read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      List<Vehicle> vehicles = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "vehicles": {
            vehicles = vehiclesAdapter.read(jsonReader);
            break;
          }
          default: {
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      return new AutoValue_VehicleResponse(vehicles);
    }
  }
}
