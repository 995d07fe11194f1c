/*
 * Immutable user profile holding a user id, login name, contact, home address, an optional time of
 * the last marketing-preference change and two consent flags. Instances come either from the
 * constructor or from the nested Builder, which gathers values one setter at a time and hands them
 * all to AutoValue_UserDetails in build. The builder checks required values itself and reports
 * every missing one at once. The constructor checks the four object fields and accepts a null
 * marketingPrefsUpdatedAt. equals and hashCode both go over all seven fields in the same order.
 */
package com.prireto.jaguar.network.model;

import javax.annotation.Nullable;

import org.threeten.bp.Instant;

abstract class $AutoValue_UserDetails extends UserDetails {

  private final String userId;
  private final String loginName;
  private final Contact contact;
  private final Address homeAddress;
  private final Instant marketingPrefsUpdatedAt;
  private final boolean marketingOffersAccepted;
  private final boolean vhsMessagesAccepted;

  $AutoValue_UserDetails(
      String userId,
      String loginName,
      Contact contact,
      Address homeAddress,
      @Nullable Instant marketingPrefsUpdatedAt,
      boolean marketingOffersAccepted,
      boolean vhsMessagesAccepted) {
    // Only the four object fields are checked; marketingPrefsUpdatedAt may be null, and the two
    // primitives cannot be.
    if (userId == null) {
      throw new NullPointerException("Null userId");
    }
    this.userId = userId;
    if (loginName == null) {
      throw new NullPointerException("Null loginName");
    }
    this.loginName = loginName;
    if (contact == null) {
      throw new NullPointerException("Null contact");
    }
    this.contact = contact;
    if (homeAddress == null) {
      throw new NullPointerException("Null homeAddress");
    }
    this.homeAddress = homeAddress;
    this.marketingPrefsUpdatedAt = marketingPrefsUpdatedAt;
    this.marketingOffersAccepted = marketingOffersAccepted;
    this.vhsMessagesAccepted = vhsMessagesAccepted;
  }

  @Override
  public String userId() {
    return userId;
  }

  @Override
  public String loginName() {
    return loginName;
  }

  @Override
  public Contact contact() {
    return contact;
  }

  @Override
  public Address homeAddress() {
    return homeAddress;
  }

  @Nullable
  @Override
  public Instant marketingPrefsUpdatedAt() {
    return marketingPrefsUpdatedAt;
  }

  @Override
  public boolean marketingOffersAccepted() {
    return marketingOffersAccepted;
  }

  @Override
  public boolean vhsMessagesAccepted() {
    return vhsMessagesAccepted;
  }

  @Override
  public String toString() {
    return "UserDetails{"
         + "userId=" + userId + ", "
         + "loginName=" + loginName + ", "
         + "contact=" + contact + ", "
         + "homeAddress=" + homeAddress + ", "
         + "marketingPrefsUpdatedAt=" + marketingPrefsUpdatedAt + ", "
         + "marketingOffersAccepted=" + marketingOffersAccepted + ", "
         + "vhsMessagesAccepted=" + vhsMessagesAccepted
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UserDetails) {
      UserDetails that = (UserDetails) o;
      return (this.userId.equals(that.userId()))
           && (this.loginName.equals(that.loginName()))
           && (this.contact.equals(that.contact()))
           && (this.homeAddress.equals(that.homeAddress()))
           && ((this.marketingPrefsUpdatedAt == null) ? (that.marketingPrefsUpdatedAt() == null) : this.marketingPrefsUpdatedAt.equals(that.marketingPrefsUpdatedAt()))
           && (this.marketingOffersAccepted == that.marketingOffersAccepted())
           && (this.vhsMessagesAccepted == that.vhsMessagesAccepted());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.userId.hashCode();
    h *= 1000003;
    h ^= this.loginName.hashCode();
    h *= 1000003;
    h ^= this.contact.hashCode();
    h *= 1000003;
    h ^= this.homeAddress.hashCode();
    h *= 1000003;
    h ^= (marketingPrefsUpdatedAt == null) ? 0 : this.marketingPrefsUpdatedAt.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so flipping a flag
    // changes the hash.
    h ^= this.marketingOffersAccepted ? 1231 : 1237;
    h *= 1000003;
    h ^= this.vhsMessagesAccepted ? 1231 : 1237;
    return h;
  }

  /**
   * Mutable builder; using it again after build keeps the earlier values, because build resets no
   * field.
   */
  static final class Builder extends UserDetails.Builder {
    private String userId;
    private String loginName;
    private Contact contact;
    private Address homeAddress;
    private Instant marketingPrefsUpdatedAt;
    /**
     * Boxed, so that an unset flag stays null and build can tell it apart from false.
     */
    private Boolean marketingOffersAccepted;
    private Boolean vhsMessagesAccepted;
    Builder() {
    }
    /**
     * Copies every value from an existing instance, so build works at once and later setters
     * change only what they touch. The two flags autobox here and so count as set.
     */
    Builder(UserDetails source) {
      this.userId = source.userId();
      this.loginName = source.loginName();
      this.contact = source.contact();
      this.homeAddress = source.homeAddress();
      this.marketingPrefsUpdatedAt = source.marketingPrefsUpdatedAt();
      this.marketingOffersAccepted = source.marketingOffersAccepted();
      this.vhsMessagesAccepted = source.vhsMessagesAccepted();
    }
    /**
     * Setters accept null without complaint; a null required value is caught only when build runs.
     */
    @Override
    public UserDetails.Builder userId(String userId) {
      this.userId = userId;
      return this;
    }
    @Override
    public UserDetails.Builder loginName(String loginName) {
      this.loginName = loginName;
      return this;
    }
    @Override
    public UserDetails.Builder contact(Contact contact) {
      this.contact = contact;
      return this;
    }
    @Override
    public UserDetails.Builder homeAddress(Address homeAddress) {
      this.homeAddress = homeAddress;
      return this;
    }
    @Override
    public UserDetails.Builder marketingPrefsUpdatedAt(@Nullable Instant marketingPrefsUpdatedAt) {
      this.marketingPrefsUpdatedAt = marketingPrefsUpdatedAt;
      return this;
    }
    @Override
    public UserDetails.Builder marketingOffersAccepted(boolean marketingOffersAccepted) {
      this.marketingOffersAccepted = marketingOffersAccepted;
      return this;
    }
    @Override
    public UserDetails.Builder vhsMessagesAccepted(boolean vhsMessagesAccepted) {
      this.vhsMessagesAccepted = vhsMessagesAccepted;
      return this;
    }
    @Override
    public UserDetails build() {
      // Collects the name of each unset required value, each with a leading space, instead of
      // stopping at the first. With userId and contact unset, the message reads "Missing required
      // properties: userId contact".
      String missing = "";
      if (this.userId == null) {
        missing += " userId";
      }
      if (this.loginName == null) {
        missing += " loginName";
      }
      if (this.contact == null) {
        missing += " contact";
      }
      if (this.homeAddress == null) {
        missing += " homeAddress";
      }
      // marketingPrefsUpdatedAt has no check because it is optional. The flags are checked as null
      // boxes, which here means they were never set.
      if (this.marketingOffersAccepted == null) {
        missing += " marketingOffersAccepted";
      }
      if (this.vhsMessagesAccepted == null) {
        missing += " vhsMessagesAccepted";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // At this point both flags are non-null, so passing them to the boolean parameters cannot
      // fail on unboxing.
      return new AutoValue_UserDetails(
          this.userId,
          this.loginName,
          this.contact,
          this.homeAddress,
          this.marketingPrefsUpdatedAt,
          this.marketingOffersAccepted,
          this.vhsMessagesAccepted);
    }
  }

}
