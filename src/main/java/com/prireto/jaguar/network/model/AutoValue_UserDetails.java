/*
 * Converts user details to and from JSON with Gson, combining identity strings, a nested Contact
 * and Address, an Instant timestamp and two boolean flags. Nested values go through adapters
 * resolved from the given Gson instance, so their JSON shape is decided there. The write method
 * emits every key except marketingPrefsUpdatedAt, which is left out when null. The read method
 * fills locals from keys in any order and falls back to null or false for anything absent.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.Instant;

final class AutoValue_UserDetails extends $AutoValue_UserDetails {

  /**
   * The two flags are primitive booleans, so unlike the other parameters they can never be null.
   */
  AutoValue_UserDetails(
      String userId,
      String loginName,
      Contact contact,
      Address homeAddress,
      Instant marketingPrefsUpdatedAt,
      boolean marketingOffersAccepted,
      boolean vhsMessagesAccepted) {
    super(
        userId,
        loginName,
        contact,
        homeAddress,
        marketingPrefsUpdatedAt,
        marketingOffersAccepted,
        vhsMessagesAccepted);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<UserDetails> {
    private final TypeAdapter<String> userIdAdapter;
    private final TypeAdapter<String> loginNameAdapter;
    private final TypeAdapter<Contact> contactAdapter;
    private final TypeAdapter<Address> homeAddressAdapter;
    private final TypeAdapter<Instant> marketingPrefsUpdatedAtAdapter;
    /**
     * Boolean wrapper adapters serve the primitive flags: values are boxed on write and unboxed on
     * read.
     */
    private final TypeAdapter<Boolean> marketingOffersAcceptedAdapter;
    private final TypeAdapter<Boolean> vhsMessagesAcceptedAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.userIdAdapter = gson.getAdapter(String.class);
      this.loginNameAdapter = gson.getAdapter(String.class);
      this.contactAdapter = gson.getAdapter(Contact.class);
      this.homeAddressAdapter = gson.getAdapter(Address.class);
      this.marketingPrefsUpdatedAtAdapter = gson.getAdapter(Instant.class);
      this.marketingOffersAcceptedAdapter = gson.getAdapter(Boolean.class);
      this.vhsMessagesAcceptedAdapter = gson.getAdapter(Boolean.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, UserDetails object) throws IOException {
      jsonWriter.beginObject();
      jsonWriter.name("userId");
      userIdAdapter.write(jsonWriter, object.userId());
      jsonWriter.name("loginName");
      loginNameAdapter.write(jsonWriter, object.loginName());
      jsonWriter.name("contact");
      contactAdapter.write(jsonWriter, object.contact());
      jsonWriter.name("homeAddress");
      homeAddressAdapter.write(jsonWriter, object.homeAddress());
      // Only the timestamp is optional on output. Contact and homeAddress are written even when
      // null, with the null passed to their adapters.
      if (object.marketingPrefsUpdatedAt() != null) {
        jsonWriter.name("marketingPrefsUpdatedAt");
        marketingPrefsUpdatedAtAdapter.write(jsonWriter, object.marketingPrefsUpdatedAt());
      }
      jsonWriter.name("marketingOffersAccepted");
      // The primitive flag is boxed to Boolean for the adapter, so false is written as false
      // rather than omitted.
      marketingOffersAcceptedAdapter.write(jsonWriter, object.marketingOffersAccepted());
      jsonWriter.name("vhsMessagesAccepted");
      vhsMessagesAcceptedAdapter.write(jsonWriter, object.vhsMessagesAccepted());
      jsonWriter.endObject();
    }

    @Override
    public UserDetails read(JsonReader jsonReader) throws IOException {
      jsonReader.beginObject();
      String puserId = null;
      String ploginName = null;
      Contact pcontact = null;
      Address phomeAddress = null;
      Instant pmarketingPrefsUpdatedAt = null;
      // Flags default to false, so a payload without marketingOffersAccepted, or with it set to
      // null, reads as not accepted.
      boolean pmarketingOffersAccepted = false;
      boolean pvhsMessagesAccepted = false;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // Skipping nulls here also protects the unboxing below, because a null Boolean never
        // reaches the boolean locals.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "userId":
            {
              puserId = userIdAdapter.read(jsonReader);
              break;
            }
          case "loginName":
            {
              ploginName = loginNameAdapter.read(jsonReader);
              break;
            }
          case "contact":
            {
              pcontact = contactAdapter.read(jsonReader);
              break;
            }
          case "homeAddress":
            {
              phomeAddress = homeAddressAdapter.read(jsonReader);
              break;
            }
          case "marketingPrefsUpdatedAt":
            {
              pmarketingPrefsUpdatedAt = marketingPrefsUpdatedAtAdapter.read(jsonReader);
              break;
            }
          case "marketingOffersAccepted":
            {
              // Unboxes the adapter's Boolean result into the primitive local.
              pmarketingOffersAccepted = marketingOffersAcceptedAdapter.read(jsonReader);
              break;
            }
          case "vhsMessagesAccepted":
            {
              pvhsMessagesAccepted = vhsMessagesAcceptedAdapter.read(jsonReader);
              break;
            }
          default:
            {
              jsonReader.skipValue();
            }
        }
      }
      jsonReader.endObject();
      // For example, {"userId":"u1","vhsMessagesAccepted":true} yields userId u1 and
      // vhsMessagesAccepted true, with every other field null or false.
      return new AutoValue_UserDetails(
          puserId,
          ploginName,
          pcontact,
          phomeAddress,
          pmarketingPrefsUpdatedAt,
          pmarketingOffersAccepted,
          pvhsMessagesAccepted);
    }
  }
}
