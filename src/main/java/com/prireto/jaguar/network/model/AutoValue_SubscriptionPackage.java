/*
 * Converts subscription packages to and from JSON with Gson: a name, a status, an Instant
 * expiration date and a nested Subscriptions group. The Instant and Subscriptions values are
 * handed to adapters resolved from the given Gson instance, so their JSON shape is decided there.
 * The write method always emits all four keys, while read tolerates any of them being absent or
 * null.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.Instant;

final class AutoValue_SubscriptionPackage extends $AutoValue_SubscriptionPackage {

  /**
   * Forwards the four values in declaration order to the superclass; reached from read below.
   */
  AutoValue_SubscriptionPackage(String name, String status, Instant expirationDate, Subscriptions subscriptions) {
    super(name, status, expirationDate, subscriptions);
  }

  /**
   * Adapter for SubscriptionPackage. The type Instant must have an adapter registered on the Gson
   * instance passed in.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<SubscriptionPackage> {
    private final TypeAdapter<String> nameAdapter;
    private final TypeAdapter<String> statusAdapter;
    private final TypeAdapter<Instant> expirationDateAdapter;
    private final TypeAdapter<Subscriptions> subscriptionsAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.nameAdapter = gson.getAdapter(String.class);
      this.statusAdapter = gson.getAdapter(String.class);
      this.expirationDateAdapter = gson.getAdapter(Instant.class);
      this.subscriptionsAdapter = gson.getAdapter(Subscriptions.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, SubscriptionPackage object) throws IOException {
      // All four keys are written even when a value is null. The null is passed to that field's
      // adapter, so a package without an expiration date sends null to the Instant adapter.
      jsonWriter.beginObject();
      jsonWriter.name("name");
      nameAdapter.write(jsonWriter, object.name());
      jsonWriter.name("status");
      statusAdapter.write(jsonWriter, object.status());
      jsonWriter.name("expirationDate");
      expirationDateAdapter.write(jsonWriter, object.expirationDate());
      jsonWriter.name("subscriptions");
      subscriptionsAdapter.write(jsonWriter, object.subscriptions());
      jsonWriter.endObject();
    }

    @Override
    public SubscriptionPackage read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String pname = null;
      String pstatus = null;
      Instant pexpirationDate = null;
      Subscriptions psubscriptions = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Null values are skipped here, so a missing or null expirationDate never reaches the
        // Instant adapter and the result simply holds null.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "name":
            {
              pname = nameAdapter.read(jsonReader);
              break;
            }
          case "status":
            {
              pstatus = statusAdapter.read(jsonReader);
              break;
            }
          case "expirationDate":
            {
              pexpirationDate = expirationDateAdapter.read(jsonReader);
              break;
            }
          case "subscriptions":
            {
              psubscriptions = subscriptionsAdapter.read(jsonReader);
              break;
            }
          default:
            {
              jsonReader.skipValue();
            }
        }
      }
      jsonReader.endObject();
      // Built even when no keys matched, so {} yields a package with all four fields null.
      return new AutoValue_SubscriptionPackage(pname, pstatus, pexpirationDate, psubscriptions);
    }
  }
}
