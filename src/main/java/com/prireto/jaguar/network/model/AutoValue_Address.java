/*
 * Concrete Address value plus a Gson TypeAdapter that writes it as a JSON object and reads it
 * back. write always emits all seven keys in a fixed order. read collects values by key into
 * locals and calls the constructor once, at the end. Unknown keys and JSON nulls are skipped, so a
 * missing or null key leaves that argument null.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Address extends $AutoValue_Address {
  AutoValue_Address(
      String addressLine1,
      String addressLine2,
      String street,
      String city,
      String stateProvince,
      String zipCode,
      String country) {
    super(addressLine1, addressLine2, street, city, stateProvince, zipCode, country);
  }

  public static final class GsonTypeAdapter extends TypeAdapter<Address> {
    private final TypeAdapter<String> addressLine1Adapter;
    private final TypeAdapter<String> addressLine2Adapter;
    private final TypeAdapter<String> streetAdapter;
    private final TypeAdapter<String> cityAdapter;
    private final TypeAdapter<String> stateProvinceAdapter;
    private final TypeAdapter<String> zipCodeAdapter;
    private final TypeAdapter<String> countryAdapter;

    /**
     * The String adapter is looked up once per adapter instance, not on every read or write.
     */
    public GsonTypeAdapter(Gson gson) {
      this.addressLine1Adapter = gson.getAdapter(String.class);
      this.addressLine2Adapter = gson.getAdapter(String.class);
      this.streetAdapter = gson.getAdapter(String.class);
      this.cityAdapter = gson.getAdapter(String.class);
      this.stateProvinceAdapter = gson.getAdapter(String.class);
      this.zipCodeAdapter = gson.getAdapter(String.class);
      this.countryAdapter = gson.getAdapter(String.class);
    }

    /**
     * Every key is written, and null values are handed to the String adapter too. Unlike the
     * AvailableService adapter, this one skips no key.
     */
    @Override
    public void write(JsonWriter out, Address object) throws IOException {
      out.beginObject();
      out.name("addressLine1");
      addressLine1Adapter.write(out, object.addressLine1());
      out.name("addressLine2");
      addressLine2Adapter.write(out, object.addressLine2());
      out.name("street");
      streetAdapter.write(out, object.street());
      out.name("city");
      cityAdapter.write(out, object.city());
      out.name("stateProvince");
      stateProvinceAdapter.write(out, object.stateProvince());
      out.name("zipCode");
      zipCodeAdapter.write(out, object.zipCode());
      out.name("country");
      countryAdapter.write(out, object.country());
      out.endObject();
    }

    /**
     * Example: {"city":"X","zipCode":null,"extra":1} yields city "X" and leaves every other
     * argument null, including zipCode. "extra" is skipped by the default branch. If a key appears
     * twice, the later value overwrites the earlier one.
     */
    @Override
    public Address read(JsonReader in) throws IOException {
      in.beginObject();
      String addressLine1 = null;
      String addressLine2 = null;
      String street = null;
      String city = null;
      String stateProvince = null;
      String zipCode = null;
      String country = null;
      while (in.hasNext()) {
        String _key = in.nextName();
        // JSON null values are consumed here, before the switch, so no String adapter ever reads a
        // null token.
        if (in.peek() == JsonToken.NULL) {
          in.skipValue();
          continue;
        }
        switch (_key) {
          case "addressLine1": {
            addressLine1 = addressLine1Adapter.read(in);
            // continue moves straight to the next key. The default branch's break ends only the
            // switch, after which the loop also goes on to the next key, so both paths advance the
            // same way.
            continue;
          }
          case "addressLine2": {
            addressLine2 = addressLine2Adapter.read(in);
            continue;
          }
          case "street": {
            street = streetAdapter.read(in);
            continue;
          }
          case "city": {
            city = cityAdapter.read(in);
            continue;
          }
          case "stateProvince": {
            stateProvince = stateProvinceAdapter.read(in);
            continue;
          }
          case "zipCode": {
            zipCode = zipCodeAdapter.read(in);
            continue;
          }
          case "country": {
            country = countryAdapter.read(in);
            continue;
          }
          default: {
            in.skipValue();
            break;
          }
        }
      }
      // Once hasNext is false, the reader sits at the closing brace, which endObject consumes.
      in.endObject();
      return new AutoValue_Address(
          addressLine1, addressLine2, street, city, stateProvince, zipCode, country);
    }
  }

}
