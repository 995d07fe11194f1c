/*
 * Immutable Contact value with five required strings: first, middle and last name, title and
 * email. It also holds five optional strings and optional user preferences. The constructor throws
 * NullPointerException for the first required field that is null, and the nested Builder passes
 * its fields straight to that constructor. So a build with any required field unset fails there
 * rather than in a setter. Because required fields are never null, equals, hashCode and toString
 * use them without null checks.
 */
package com.prireto.jaguar.network.model;

import javax.annotation.Nullable;

abstract class $AutoValue_Contact extends Contact {

  private final String firstName;
  private final String middleName;
  private final String lastName;
  private final String title;
  private final String emailAddress;
  private final String gender;
  private final String birthday;
  private final String homePhone;
  private final String businessPhone;
  private final String mobilePhone;
  private final UserPreferences userPreferences;

  /**
   * Argument order must match the field order that Builder.build passes.
   */
  $AutoValue_Contact(
      String firstName,
      String middleName,
      String lastName,
      String title,
      String emailAddress,
      @Nullable String gender,
      @Nullable String birthday,
      @Nullable String homePhone,
      @Nullable String businessPhone,
      @Nullable String mobilePhone,
      @Nullable UserPreferences userPreferences) {
    // Checked in declaration order, so with both firstName and lastName missing, the message names
    // firstName: "Null firstName".
    if (firstName == null) {
      throw new NullPointerException("Null firstName");
    }
    this.firstName = firstName;
    if (middleName == null) {
      throw new NullPointerException("Null middleName");
    }
    this.middleName = middleName;
    if (lastName == null) {
      throw new NullPointerException("Null lastName");
    }
    this.lastName = lastName;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (emailAddress == null) {
      throw new NullPointerException("Null emailAddress");
    }
    this.emailAddress = emailAddress;
    // The optional fields are stored without checks and may stay null.
    this.gender = gender;
    this.birthday = birthday;
    this.homePhone = homePhone;
    this.businessPhone = businessPhone;
    this.mobilePhone = mobilePhone;
    this.userPreferences = userPreferences;
  }

  @Override
  public String firstName() {
    return firstName;
  }

  @Override
  public String middleName() {
    return middleName;
  }

  @Override
  public String lastName() {
    return lastName;
  }

  @Override
  public String title() {
    return title;
  }

  @Override
  public String emailAddress() {
    return emailAddress;
  }

  @Nullable
  @Override
  public String gender() {
    return gender;
  }

  @Nullable
  @Override
  public String birthday() {
    return birthday;
  }

  @Nullable
  @Override
  public String homePhone() {
    return homePhone;
  }

  @Nullable
  @Override
  public String businessPhone() {
    return businessPhone;
  }

  @Nullable
  @Override
  public String mobilePhone() {
    return mobilePhone;
  }

  @Nullable
  @Override
  public UserPreferences userPreferences() {
    return userPreferences;
  }

  @Override
  public String toString() {
    // Optional fields that are missing print as null, for example "gender=null".
    return "Contact{"
        + "firstName=" + firstName + ", "
        + "middleName=" + middleName + ", "
        + "lastName=" + lastName + ", "
        + "title=" + title + ", "
        + "emailAddress=" + emailAddress + ", "
        + "gender=" + gender + ", "
        + "birthday=" + birthday + ", "
        + "homePhone=" + homePhone + ", "
        + "businessPhone=" + businessPhone + ", "
        + "mobilePhone=" + mobilePhone + ", "
        + "userPreferences=" + userPreferences
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares with any Contact through its accessors, not only this class.
    if (o instanceof Contact) {
      Contact that = (Contact) o;
      // Required fields are compared with equals directly, since the constructor ensures they are
      // never null.
      return (this.firstName.equals(that.firstName()))
           && (this.middleName.equals(that.middleName()))
           && (this.lastName.equals(that.lastName()))
           && (this.title.equals(that.title()))
           && (this.emailAddress.equals(that.emailAddress()))
           && ((this.gender == null) ? (that.gender() == null) : this.gender.equals(that.gender()))
           && ((this.birthday == null) ? (that.birthday() == null) : this.birthday.equals(that.birthday()))
           && ((this.homePhone == null) ? (that.homePhone() == null) : this.homePhone.equals(that.homePhone()))
           && ((this.businessPhone == null) ? (that.businessPhone() == null) : this.businessPhone.equals(that.businessPhone()))
           && ((this.mobilePhone == null) ? (that.mobilePhone() == null) : this.mobilePhone.equals(that.mobilePhone()))
           && ((this.userPreferences == null) ? (that.userPreferences() == null) : this.userPreferences.equals(that.userPreferences()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same mixing as equals' field order: start at 1, then for each field multiply by 1000003 and
    // XOR its hash. The first step gives 1000003 XOR firstName's hash. Overflow wraps silently.
    int h = 1;
    h *= 1000003;
    // The required fields need no null guard; hashing one would throw only if the constructor
    // check were skipped.
    h ^= firstName.hashCode();
    h *= 1000003;
    h ^= middleName.hashCode();
    h *= 1000003;
    h ^= lastName.hashCode();
    h *= 1000003;
    h ^= title.hashCode();
    h *= 1000003;
    h ^= emailAddress.hashCode();
    h *= 1000003;
    // Optional fields count as 0 when null, so a Contact without gender hashes as if gender's hash
    // were 0.
    h ^= (gender == null) ? 0 : gender.hashCode();
    h *= 1000003;
    h ^= (birthday == null) ? 0 : birthday.hashCode();
    h *= 1000003;
    h ^= (homePhone == null) ? 0 : homePhone.hashCode();
    h *= 1000003;
    h ^= (businessPhone == null) ? 0 : businessPhone.hashCode();
    h *= 1000003;
    h ^= (mobilePhone == null) ? 0 : mobilePhone.hashCode();
    h *= 1000003;
    h ^= (userPreferences == null) ? 0 : userPreferences.hashCode();
    return h;
  }

  /**
   * Mutable and not shared. Setters accept null for any field, including the required ones; the
   * check happens only in build.
   */
  static final class Builder extends Contact.Builder {
    private String firstName;
    private String middleName;
    private String lastName;
    private String title;
    private String emailAddress;
    private String gender;
    private String birthday;
    private String homePhone;
    private String businessPhone;
    private String mobilePhone;
    private UserPreferences userPreferences;

    Builder() {
    }

    @Override
    public Contact.Builder firstName(String firstName) {
      this.firstName = firstName;
      return this;
    }

    @Override
    public Contact.Builder middleName(String middleName) {
      this.middleName = middleName;
      return this;
    }

    @Override
    public Contact.Builder lastName(String lastName) {
      this.lastName = lastName;
      return this;
    }

    @Override
    public Contact.Builder title(String title) {
      this.title = title;
      return this;
    }

    @Override
    public Contact.Builder emailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    @Override
    public Contact.Builder gender(String gender) {
      this.gender = gender;
      return this;
    }

    @Override
    public Contact.Builder birthday(String birthday) {
      this.birthday = birthday;
      return this;
    }

    @Override
    public Contact.Builder homePhone(String homePhone) {
      this.homePhone = homePhone;
      return this;
    }

    @Override
    public Contact.Builder businessPhone(String businessPhone) {
      this.businessPhone = businessPhone;
      return this;
    }

    @Override
    public Contact.Builder mobilePhone(String mobilePhone) {
      this.mobilePhone = mobilePhone;
      return this;
    }

    @Override
    public Contact.Builder userPreferences(UserPreferences userPreferences) {
      this.userPreferences = userPreferences;
      return this;
    }

    @Override
    public Contact build() {
      // Throws NullPointerException from the constructor if any of the five required fields is
      // still unset; a builder can be reused after build.
      return new AutoValue_Contact(this.firstName, this.middleName, this.lastName, this.title, this.emailAddress, this.gender, this.birthday, this.homePhone, this.businessPhone, this.mobilePhone, this.userPreferences);
    }
  }
}
