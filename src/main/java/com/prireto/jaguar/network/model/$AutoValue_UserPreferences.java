/*
 * Immutable set of user display preferences (time zone, units of measurement, date format and
 * language), all held as optional strings. Values come through the constructor or the nested
 * Builder, which has no required properties, so even an untouched builder produces an instance
 * with every field null. equals and hashCode treat null as a value of its own, and hashCode hashes
 * it as 0.
 */
package com.prireto.jaguar.network.model;

import javax.annotation.Nullable;

abstract class $AutoValue_UserPreferences extends UserPreferences {

  private final String timeZone;
  private final String unitsOfMeasurement;
  private final String dateFormat;
  private final String language;

  /**
   * No argument is checked; each is stored exactly as given, null included.
   */
  $AutoValue_UserPreferences(
      @Nullable String timeZone,
      @Nullable String unitsOfMeasurement,
      @Nullable String dateFormat,
      @Nullable String language) {
    this.timeZone = timeZone;
    this.unitsOfMeasurement = unitsOfMeasurement;
    this.dateFormat = dateFormat;
    this.language = language;
  }

  @Nullable
  @Override
  public String timeZone() {
    return timeZone;
  }

  @Nullable
  @Override
  public String unitsOfMeasurement() {
    return unitsOfMeasurement;
  }

  @Nullable
  @Override
  public String dateFormat() {
    return dateFormat;
  }

  @Nullable
  @Override
  public String language() {
    return language;
  }

  @Override
  public String toString() {
    return "UserPreferences{"
         + "timeZone=" + timeZone + ", "
         + "unitsOfMeasurement=" + unitsOfMeasurement + ", "
         + "dateFormat=" + dateFormat + ", "
         + "language=" + language
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserPreferences) {
      UserPreferences that = (UserPreferences) o;
      // Each field matches when both sides are null or when equals holds, so a timeZone of null
      // here and "UTC" there makes the objects differ.
      return ((this.timeZone == null) ? (that.timeZone() == null) : this.timeZone.equals(that.timeZone()))
           && ((this.unitsOfMeasurement == null) ? (that.unitsOfMeasurement() == null) : this.unitsOfMeasurement.equals(that.unitsOfMeasurement()))
           && ((this.dateFormat == null) ? (that.dateFormat() == null) : this.dateFormat.equals(that.dateFormat()))
           && ((this.language == null) ? (that.language() == null) : this.language.equals(that.language()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // A null field contributes 0 to the XOR, so a null value and a value whose hash is 0 leave the
    // same result at this step.
    h ^= (timeZone == null) ? 0 : this.timeZone.hashCode();
    h *= 1000003;
    h ^= (unitsOfMeasurement == null) ? 0 : this.unitsOfMeasurement.hashCode();
    h *= 1000003;
    h ^= (dateFormat == null) ? 0 : this.dateFormat.hashCode();
    h *= 1000003;
    h ^= (language == null) ? 0 : this.language.hashCode();
    return h;
  }

  /**
   * Mutable builder that simply holds the four values until build; nothing is validated.
   */
  static final class Builder extends UserPreferences.Builder {
    private String timeZone;
    private String unitsOfMeasurement;
    private String dateFormat;
    private String language;
    Builder() {
    }
    /**
     * Starts from an existing instance's values, so a caller can change a single preference and
     * keep the rest.
     */
    Builder(UserPreferences source) {
      this.timeZone = source.timeZone();
      this.unitsOfMeasurement = source.unitsOfMeasurement();
      this.dateFormat = source.dateFormat();
      this.language = source.language();
    }
    @Override
    public UserPreferences.Builder timeZone(@Nullable String timeZone) {
      this.timeZone = timeZone;
      return this;
    }
    @Override
    public UserPreferences.Builder unitsOfMeasurement(@Nullable String unitsOfMeasurement) {
      this.unitsOfMeasurement = unitsOfMeasurement;
      return this;
    }
    @Override
    public UserPreferences.Builder dateFormat(@Nullable String dateFormat) {
      this.dateFormat = dateFormat;
      return this;
    }
    @Override
    public UserPreferences.Builder language(@Nullable String language) {
      this.language = language;
      return this;
    }
    @Override
    public UserPreferences build() {
      // Passes the fields straight through; unset ones arrive as null, which the constructor
      // accepts.
      return new AutoValue_UserPreferences(
          this.timeZone,
          this.unitsOfMeasurement,
          this.dateFormat,
          this.language);
    }
  }

}
