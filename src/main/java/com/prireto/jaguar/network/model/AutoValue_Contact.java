/*
 * Converts contact records to and from JSON objects through Gson streaming. The nested
 * GsonTypeAdapter fetches one adapter per field from the Gson instance it is given. Its write
 * method emits the object field by field. Its read method walks the incoming keys into local
 * variables and then builds an AutoValue_Contact from them. Nested userPreferences values go to
 * whatever UserPreferences adapter that Gson instance resolves, and the outer class only forwards
 * its eleven values to its superclass.
 */
package com.prireto.jaguar.network.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_Contact extends $AutoValue_Contact {

  /**
   * Package-private, so code outside this package cannot construct it directly; read below is one
   * caller. Arguments are passed on in declaration order, and ten of them share the String type,
   * so swapping two of them here or at the call site would mix fields without any compile error.
   */
  AutoValue_Contact(
      String firstName,
      String middleName,
      String lastName,
      String title,
      String emailAddress,
      String gender,
      String birthday,
      String homePhone,
      String businessPhone,
      String mobilePhone,
      UserPreferences userPreferences) {
    super(
        firstName,
        middleName,
        lastName,
        title,
        emailAddress,
        gender,
        birthday,
        homePhone,
        businessPhone,
        mobilePhone,
        userPreferences);
  }

  /**
   * The field adapters are final and looked up once in the constructor, then reused for every
   * write and read call. The Gson instance must therefore already know every type requested here
   * when the constructor runs.
   */
  public static final class GsonTypeAdapter extends TypeAdapter<Contact> {
    private final TypeAdapter<String> firstNameAdapter;
    private final TypeAdapter<String> middleNameAdapter;
    private final TypeAdapter<String> lastNameAdapter;
    private final TypeAdapter<String> titleAdapter;
    private final TypeAdapter<String> emailAddressAdapter;
    private final TypeAdapter<String> genderAdapter;
    private final TypeAdapter<String> birthdayAdapter;
    private final TypeAdapter<String> homePhoneAdapter;
    private final TypeAdapter<String> businessPhoneAdapter;
    private final TypeAdapter<String> mobilePhoneAdapter;
    private final TypeAdapter<UserPreferences> userPreferencesAdapter;

    public GsonTypeAdapter(Gson gson) {
      this.firstNameAdapter = gson.getAdapter(String.class);
      this.middleNameAdapter = gson.getAdapter(String.class);
      this.lastNameAdapter = gson.getAdapter(String.class);
      this.titleAdapter = gson.getAdapter(String.class);
      this.emailAddressAdapter = gson.getAdapter(String.class);
      this.genderAdapter = gson.getAdapter(String.class);
      this.birthdayAdapter = gson.getAdapter(String.class);
      this.homePhoneAdapter = gson.getAdapter(String.class);
      this.businessPhoneAdapter = gson.getAdapter(String.class);
      this.mobilePhoneAdapter = gson.getAdapter(String.class);
      this.userPreferencesAdapter = gson.getAdapter(UserPreferences.class);
    }

    @Override
    public void write(JsonWriter jsonWriter, Contact object) throws IOException {
      // The first five fields are written unconditionally, so a null name, title or email is
      // passed to the String adapter instead of being dropped here. Whether it then appears as a
      // JSON null is left to that adapter and the writer.
      jsonWriter.beginObject();
      jsonWriter.name("firstName");
      firstNameAdapter.write(jsonWriter, object.firstName());
      jsonWriter.name("middleName");
      middleNameAdapter.write(jsonWriter, object.middleName());
      jsonWriter.name("lastName");
      lastNameAdapter.write(jsonWriter, object.lastName());
      jsonWriter.name("title");
      titleAdapter.write(jsonWriter, object.title());
      jsonWriter.name("emailAddress");
      emailAddressAdapter.write(jsonWriter, object.emailAddress());
      // The remaining six fields are written only when non-null, so a contact with just names,
      // title and email produces an object with five keys.
      if (object.gender() != null) {
        jsonWriter.name("gender");
        genderAdapter.write(jsonWriter, object.gender());
      }
      if (object.birthday() != null) {
        jsonWriter.name("birthday");
        birthdayAdapter.write(jsonWriter, object.birthday());
      }
      if (object.homePhone() != null) {
        jsonWriter.name("homePhone");
        homePhoneAdapter.write(jsonWriter, object.homePhone());
      }
      if (object.businessPhone() != null) {
        jsonWriter.name("businessPhone");
        businessPhoneAdapter.write(jsonWriter, object.businessPhone());
      }
      if (object.mobilePhone() != null) {
        jsonWriter.name("mobilePhone");
        mobilePhoneAdapter.write(jsonWriter, object.mobilePhone());
      }
      if (object.userPreferences() != null) {
        jsonWriter.name("userPreferences");
        userPreferencesAdapter.write(jsonWriter, object.userPreferences());
      }
      jsonWriter.endObject();
    }

    @Override
    public Contact read(JsonReader jsonReader) throws IOException {
      // Requires the reader to be positioned on a JSON object. Every local starts null and stays
      // null for any key that is absent, so the result can have any field unset.
      jsonReader.beginObject();
      String pfirstName = null;
      String pmiddleName = null;
      String plastName = null;
      String ptitle = null;
      String pemailAddress = null;
      String pgender = null;
      String pbirthday = null;
      String phomePhone = null;
      String pbusinessPhone = null;
      String pmobilePhone = null;
      UserPreferences puserPreferences = null;
      while (jsonReader.hasNext()) {
        String _name = jsonReader.nextName();
        // A JSON null for any key, known or not, is consumed here and the local keeps its earlier
        // value, so {"gender":null} leaves gender null. For a repeated key such as two firstName
        // entries, the last non-null value wins.
        if (jsonReader.peek() == JsonToken.NULL) {
          jsonReader.skipValue();
          continue;
        }
        switch (_name) {
          case "firstName":
            {
              pfirstName = firstNameAdapter.read(jsonReader);
              break;
            }
          case "middleName":
            {
              pmiddleName = middleNameAdapter.read(jsonReader);
              break;
            }
          case "lastName":
            {
              plastName = lastNameAdapter.read(jsonReader);
              break;
            }
          case "title":
            {
              ptitle = titleAdapter.read(jsonReader);
              break;
            }
          case "emailAddress":
            {
              pemailAddress = emailAddressAdapter.read(jsonReader);
              break;
            }
          case "gender":
            {
              pgender = genderAdapter.read(jsonReader);
              break;
            }
          case "birthday":
            {
              pbirthday = birthdayAdapter.read(jsonReader);
              break;
            }
          case "homePhone":
            {
              phomePhone = homePhoneAdapter.read(jsonReader);
              break;
            }
          case "businessPhone":
            {
              pbusinessPhone = businessPhoneAdapter.read(jsonReader);
              break;
            }
          case "mobilePhone":
            {
              pmobilePhone = mobilePhoneAdapter.read(jsonReader);
              break;
            }
          case "userPreferences":
            {
              puserPreferences = userPreferencesAdapter.read(jsonReader);
              break;
            }
          // Unknown keys have their whole value skipped, nested objects and arrays included, so
          // the reader stays aligned on the next name.
          default:
            {
              jsonReader.skipValue();
            }
        }
      }
      // Consumes the closing brace. It is reached only after hasNext returns false, so every
      // member has by then been read or skipped.
      jsonReader.endObject();
      return new AutoValue_Contact(
          pfirstName,
          pmiddleName,
          plastName,
          ptitle,
          pemailAddress,
          pgender,
          pbirthday,
          phomePhone,
          pbusinessPhone,
          pmobilePhone,
          puserPreferences);
    }
  }
}
