/*
 * Concrete AvailableService value plus a Gson adapter that maps it to a JSON object with
 * serviceType, vehicleCapable and serviceEnabled. write leaves out serviceType when it is null but
 * always writes both booleans. read starts serviceType at null and both booleans at false, so a
 * key that is missing or JSON null keeps that default: {"vehicleCapable":true} reads as null,
 * true, false.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_AvailableService extends $AutoValue_AvailableService {
  AutoValue_AvailableService(
      ServiceType serviceType,
      boolean vehicleCapable,
      boolean serviceEnabled) {
    super(serviceType, vehicleCapable, serviceEnabled);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<AvailableService> {
    private final TypeAdapter<ServiceType> serviceTypeAdapter;
    private final TypeAdapter<Boolean> vehicleCapableAdapter;
    private final TypeAdapter<Boolean> serviceEnabledAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.serviceTypeAdapter = gson.getAdapter(ServiceType.class);
      // The adapters work on the boxed Boolean type. read unboxes into boolean locals, and write
      // boxes the primitive values.
      this.vehicleCapableAdapter = gson.getAdapter(Boolean.class);
      this.serviceEnabledAdapter = gson.getAdapter(Boolean.class);
    }

    @Override
    public void write(JsonWriter out, AvailableService object) throws IOException {
      out.beginObject();
      // serviceType is omitted rather than written as null. read then finds no key and keeps null,
      // so a null serviceType survives a round trip.
      if (object.serviceType() != null) {
        out.name("serviceType");
        serviceTypeAdapter.write(out, object.serviceType());
      }
      out.name("vehicleCapable");
      vehicleCapableAdapter.write(out, object.vehicleCapable());
      out.name("serviceEnabled");
      serviceEnabledAdapter.write(out, object.serviceEnabled());
      out.endObject();
    }

    @Override
    public AvailableService read(JsonReader in) throws IOException {
      in.beginObject();
      ServiceType serviceType = null;
      boolean vehicleCapable = false;
      boolean serviceEnabled = false;
      while (in.hasNext()) {
        String _key = in.nextName();
        // This check keeps a JSON null from reaching the Boolean cases, where unboxing a null
        // would throw NullPointerException.
        if (in.peek() == JsonToken.NULL) {
          in.skipValue();
          continue;
        }
        switch (_key) {
          case "serviceType": {
            serviceType = serviceTypeAdapter.read(in);
            // break ends only the switch, and the while loop moves on to the next key. Duplicate
            // keys let the later value win.
            break;
          }
          case "vehicleCapable": {
            vehicleCapable = vehicleCapableAdapter.read(in);
            break;
          }
          case "serviceEnabled": {
            serviceEnabled = serviceEnabledAdapter.read(in);
            break;
          }
          default: {
            in.skipValue();
            break;
          }
        }
      }
      // The loop exits only at the closing brace, which endObject consumes before the value is
      // built.
      in.endObject();
      return new AutoValue_AvailableService(
          serviceType, vehicleCapable, serviceEnabled);
    }
  }

}
