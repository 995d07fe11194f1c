/*
 * Holds a person's contact details as an immutable value built through Builder, with a factory
 * that gives Gson an adapter for reading and writing it. birthday, businessPhone, gender,
 * homePhone, mobilePhone and userPreferences may be null; the other properties are not marked
 * @Nullable.
 */
package com.prireto.jaguar.network.model;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import javax.annotation.Nullable;

@AutoValue
public abstract class Contact {

  @Nullable
  public abstract String birthday();

  @Nullable
  public abstract String businessPhone();

  public abstract String emailAddress();

  public abstract String firstName();

  @Nullable
  public abstract String gender();

  @Nullable
  public abstract String homePhone();

  public abstract String lastName();

  public abstract String middleName();

  @Nullable
  public abstract String mobilePhone();

  public abstract String title();

  @Nullable
  public abstract UserPreferences userPreferences();

  /**
   * Returns a fresh, empty builder each call. Set properties through its chained setters, then
   * call build().
   */
  public static Builder builder() {
    return new $AutoValue_Contact.Builder();
  }

  @AutoValue.Builder
  public static abstract class Builder {
    public abstract Builder birthday(String birthday);

    public abstract Builder businessPhone(String businessPhone);

    public abstract Builder emailAddress(String emailAddress);

    public abstract Builder firstName(String firstName);

    public abstract Builder gender(String gender);

    public abstract Builder homePhone(String homePhone);

    public abstract Builder lastName(String lastName);

    public abstract Builder middleName(String middleName);

    public abstract Builder mobilePhone(String mobilePhone);

    public abstract Builder title(String title);

    public abstract Builder userPreferences(UserPreferences preferences);

    public abstract Contact build();
  }

  public static TypeAdapter<Contact> typeAdapter(Gson gson) {
    return new AutoValue_Contact.GsonTypeAdapter(gson);
  }
}
