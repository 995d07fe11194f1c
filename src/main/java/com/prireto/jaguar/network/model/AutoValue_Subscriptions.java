/*
 * Wraps a list of subscriptions in a JSON object under the single key subscription, as in
 * {"subscription":[{...},{...}]}. The list elements are read and written through the adapter Gson
 * resolves for List<Subscription>.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_Subscriptions extends $AutoValue_Subscriptions {

  AutoValue_Subscriptions(List<Subscription> subscription) {
    super(subscription);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Subscriptions> {
    private final TypeAdapter<List<Subscription>> subscriptionAdapter;

    public GsonTypeAdapter(Gson gson) {
      // The anonymous TypeToken subclass keeps the element type Subscription, which a plain
      // List.class lookup would lose. The list elements are therefore handled as Subscription
      // values.
      this.subscriptionAdapter = gson.getAdapter(new TypeToken<List<Subscription>>() {});
    }

    @Override
    public void write(JsonWriter jsonWriter, Subscriptions object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("subscription");
      // The key is always written, so a null list is passed to the list adapter.
      subscriptionAdapter.write(jsonWriter, object.subscription());
      jsonWriter.endObject();
    }

    @Override
    public Subscriptions read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      List<Subscription> psubscription = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "subscription":
            {
              psubscription = subscriptionAdapter.read(jsonReader);
              break;
            }
          default:
            {
              jsonReader.skipValue();
            }
        }
      }
      jsonReader.endObject();
      // If the key is absent or null, the wrapper holds a null list, not an empty one.
      return new AutoValue_Subscriptions(psubscription);
    }
  }
}
