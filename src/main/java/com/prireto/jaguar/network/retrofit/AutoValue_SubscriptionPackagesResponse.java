/*
 * Serves as the concrete final type for the subscription packages response and supplies its Gson
 * TypeAdapter. The adapter delegates the list to a Gson adapter resolved for the full generic type
 * List<SubscriptionPackage>, so each element is converted by whatever adapter Gson has for
 * SubscriptionPackage. read takes the subscriptionPackages key, skips JSON nulls and other keys,
 * and builds the value. A missing or null list makes the constructor throw NullPointerException.
 */
package com.prireto.jaguar.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.prireto.jaguar.network.model.SubscriptionPackage;

import java.io.IOException;
import java.util.List;

final class AutoValue_SubscriptionPackagesResponse extends $AutoValue_SubscriptionPackagesResponse {

  AutoValue_SubscriptionPackagesResponse(
      List<SubscriptionPackage> subscriptionPackages) {
    super(subscriptionPackages);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<SubscriptionPackagesResponse> {
    private final TypeAdapter<List<SubscriptionPackage>> subscriptionPackagesAdapter;

    @SuppressWarnings("unchecked")
    public GsonTypeAdapter(Gson gson) {
      // The anonymous TypeToken subclass keeps the element type at runtime, which a plain
      // List.class lookup would lose. The cast is unchecked, which is why the warning is
      // suppressed on the constructor.
      this.subscriptionPackagesAdapter = (TypeAdapter<List<SubscriptionPackage>>) gson.getAdapter(new TypeToken<List<SubscriptionPackage>>() {
});
    }

    @Override
    public void write(JsonWriter jsonWriter, SubscriptionPackagesResponse object) throws IOException {
      jsonWriter.beginObject();
      // The JSON key matches the accessor name exactly, because no SerializedName renames it.
      jsonWriter.name("subscriptionPackages");
      subscriptionPackagesAdapter.write(jsonWriter, object.subscriptionPackages());
      jsonWriter.endObject();
    }

    @Override
    public SubscriptionPackagesResponse read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      List<SubscriptionPackage> subscriptionPackages = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A null list value is skipped, leaving the local null, so the constructor rejects it just
        // as it would an absent key. An empty array, by contrast, produces an empty list and is
        // accepted.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "subscriptionPackages": {
            subscriptionPackages = subscriptionPackagesAdapter.read(jsonReader);
            break;
          }
          default: {
            // Any other key has its value skipped so the reader moves cleanly to the next name.
            jsonReader.skipValue();
          }
        }
      }
      jsonReader.endObject();
      // The list produced by the delegate adapter is passed straight to the constructor, which
      // stores that same reference.
      return new AutoValue_SubscriptionPackagesResponse(subscriptionPackages);
    }
  }

}
