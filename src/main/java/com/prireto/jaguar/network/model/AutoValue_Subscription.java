/*
 * Converts subscription records to and from JSON with Gson, pairing a ServiceType value under the
 * key serviceName with two String values. Writing omits every null field, and reading collects
 * keys in any order before building an AutoValue_Subscription. An object whose three fields are
 * all null therefore writes as {} and reads back with all three null.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Subscription extends $AutoValue_Subscription {

  /**
   * Package-private constructor that forwards the three values in order; read below builds
   * instances through it.
   */
  AutoValue_Subscription(ServiceType serviceName, String userLoginName, String serviceType) {
    super(serviceName, userLoginName, serviceType);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Subscription> {
    private final TypeAdapter<ServiceType> serviceNameAdapter;
    private final TypeAdapter<String> userLoginNameAdapter;
    private final TypeAdapter<String> serviceTypeAdapter;

    public GsonTypeAdapter(Gson gson) {
      // The JSON key serviceName is read and written with whatever adapter the Gson instance
      // resolves for ServiceType, not as a plain String.
      this.serviceNameAdapter = gson.getAdapter(ServiceType.class);
      this.userLoginNameAdapter = gson.getAdapter(String.class);
      this.serviceTypeAdapter = gson.getAdapter(String.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Subscription object) throws IOException {
      jsonWriter.beginObject();
      if (object.serviceName() != null) {
        jsonWriter.name("serviceName");
        serviceNameAdapter.write(jsonWriter, object.serviceName());
      }
      if (object.userLoginName() != null) {
        jsonWriter.name("userLoginName");
        userLoginNameAdapter.write(jsonWriter, object.userLoginName());
      }
      if (object.serviceType() != null) {
        jsonWriter.name("serviceType");
        serviceTypeAdapter.write(jsonWriter, object.serviceType());
      }
      jsonWriter.endObject();
    }

    @Override
    public Subscription read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      ServiceType pserviceName = null;
      String puserLoginName = null;
      String pserviceType = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Explicit nulls are skipped before the switch, so they never reach the ServiceType
        // adapter and the local stays null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "serviceName":
            {
              pserviceName = serviceNameAdapter.read(jsonReader);
              break;
            }
          case "userLoginName":
            {
              puserLoginName = userLoginNameAdapter.read(jsonReader);
              break;
            }
          case "serviceType":
            {
              pserviceType = serviceTypeAdapter.read(jsonReader);
              break;
            }
          default:
            {
              // Unrecognised keys are skipped whole, so extra fields in the input do not break
              // parsing.
              jsonReader.skipValue();
            }
        }
      }
      jsonReader.endObject();
      return new AutoValue_Subscription(pserviceName, puserLoginName, pserviceType);
    }
  }
}
