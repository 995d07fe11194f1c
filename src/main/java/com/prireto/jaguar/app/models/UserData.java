/*
 * Holds one user's account record and validates edits to it: public fields carry login,
 * credentials, security questions and marketing flags, plus two nested objects, a contact and a
 * home address. Getters read through the nested objects and return null when the holding object is
 * absent. Validating setters run their length, pattern or forbidden-character checks first, and
 * only then create the nested object on demand and store the value, so a rejected value throws
 * IllegalArgumentException and leaves the record unchanged. Unit getters pass the contact's raw
 * unitsOfMeasurement string to the UserPreferences parsers, and checkRequiredFields reports
 * whether the fields needed to complete the record are filled.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;
import android.annotation.SuppressLint;
import android.support.annotation.NonNull;


public class UserData extends Model {
	public String loginName;
	public String userType;
	public String userId;
	public AuthCredentials authCredentials;
	public UserContact contact;
	public PostalAddress homeAddress;
	public String pin;
	public UserContact nextOfKin;
	public String secureQuestion1;
	public String secureAnswer1;
	public String secureQuestion2;
	public String secureAnswer2;
	public String secureQuestion3;
	public String secureAnswer3;
	public String homeMarket;
	public boolean marketingOffersAccepted;
	public boolean vhsMessagesAccepted;
	public String marketingPrefsUpdatedAt;

	public void setHomeMarket(String market) {
		this.homeMarket = market;
	}

	public String getHomeMarket() {
		return homeMarket;
	}

	public UserData() {
		super();

	}

	public String getName() {
		// Each contact getter returns null both when no contact exists and when the field itself
		// is unset, so callers cannot tell the two cases apart.
		return contact == null ? null : contact.firstName;
	}

	public String getSurname() {
		return contact == null ? null : contact.lastName;
	}

	public String getEmail() {
		return contact == null ? null : contact.emailAddress;
	}

	public String getHomePhone() {
		return contact != null ? contact.homePhone : null;
	}
	public String getMobilePhone() {
		return contact != null ? contact.mobilePhone : null;
	}

	public void setName(String firstName) {

		// First and last names both accept 1 to 128 characters; a null name throws
		// NullPointerException from checkLength rather than IllegalArgumentException.
		final int NAME_MIN_LENGTH = 1;
		final int NAME_MAX_LENGTH = 128;

		checkLength(firstName, NAME_MIN_LENGTH, NAME_MAX_LENGTH);

		// Rejects any character listed in FORBIDDEN_CHARS, so "O'Brien" fails here because of the
		// apostrophe while "Anne-Marie" passes.
		checkAllowedCharacters(firstName);

		// The contact is created only after every check has passed, so a rejected name never
		// leaves an empty contact behind.
		if (contact == null) {
			contact = new UserContact();
		}
		contact.firstName = firstName;
	}

	public void setSurname(String lastName) {
		final int FIRST_NAME_MIN_LENGTH = 1;
		final int FIRST_NAME_MAX_LENGTH = 128;
		checkLength(lastName,
				FIRST_NAME_MIN_LENGTH, FIRST_NAME_MAX_LENGTH);

		checkAllowedCharacters(lastName);

		if (contact == null) {
			contact = new UserContact();
		}
		contact.lastName = lastName;
	}

	public void setEmail(String emailAddress) {
		final int MIN_LENGTH = 1;
		final int MAX_LENGTH = 128;

		checkLength(emailAddress, MIN_LENGTH, MAX_LENGTH);

		final String EMAIL_ADDRESS_PATTERN = "\\b[A-Za-z0-9._%-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

		checkPattern(emailAddress, EMAIL_ADDRESS_PATTERN);

		if (contact == null) {
			contact = new UserContact();
		}
		contact.emailAddress = emailAddress;

		// assume login name is the entered email address
		loginName = emailAddress;
	}

	public void setPhoneNumber(String phoneNumber) {
		// Length 0 passes this check, but the pattern below needs 1 to 15 digits or '+', so the
		// effective range is 1 to 15 and the empty string is rejected: "+441234" passes, and "0123
		// 456" fails on the space.
		final int MIN_LENGTH = 0;
		final int MAX_LENGTH = 16;

		checkLength(phoneNumber, MIN_LENGTH, MAX_LENGTH);

		// allowed chars are digits and '+', 1 to 15 characters
		final String PHONE_NUMBER_PATTERN = "[+0-9]{1,15}";
		checkPattern(phoneNumber, PHONE_NUMBER_PATTERN);

		if (contact == null) {
			contact = new UserContact();
		}
		contact.homePhone = phoneNumber;
	}

	public void setHomePhone(String homePhone) {
		final int MIN_LENGTH = 0;
		final int MAX_LENGTH = 16;

		checkLength(homePhone, MIN_LENGTH, MAX_LENGTH);

		final String MOBILE_NUMBER_PATTERN = "[+0-9]{1,15}";
		checkPattern(homePhone, MOBILE_NUMBER_PATTERN);

		if (contact == null) {
			contact = new UserContact();
		}
		contact.mobilePhone = homePhone;
	}

	/**
	 * Neither password is validated or compared here; the credentials object is created on first
	 * use and then receives both values.
	 */
	public void setNewPassword(String currentPassword, String newPassword) {
		if (authCredentials == null) {
			authCredentials = new AuthCredentials();
		}

		authCredentials.password = currentPassword;
		authCredentials.newPassword = newPassword;
	}

	public String getPreferredLanguage() {
		// Returns null when either the contact or its preferences object is missing.
		return (contact != null && contact.userPreferences != null) ? contact.userPreferences.language : null;
	}

	public String getGreeting() {
		String greet = (contact != null) ? contact.title : null;

		// capitalise the greeting first letter
		if (greet != null && greet.length() > 0) {
			// Lower-casing first makes the result independent of input case: "MRS" and "mrs" both
			// become "Mrs". An empty title is returned as is, and null stays null.
			greet = greet.toLowerCase();
			greet = greet.substring(0, 1).toUpperCase() + greet.substring(1);
		}
		return greet;
	}

	public String getAddress1() {
		return (homeAddress != null) ? homeAddress.addressLine1 : null;
	}

	public String getAddress2() {
		return (homeAddress != null) ? homeAddress.addressLine2 : null;
	}

	public String getCity() {
		return (homeAddress != null) ? homeAddress.city : null;
	}

	public String getPostCode() {
		return (homeAddress != null) ? homeAddress.zipCode : null;
	}

	public String getCounty() {
		return (homeAddress != null) ? homeAddress.stateProvince : null;
	}

	public String getCountry() {
		return (homeAddress != null) ? homeAddress.country : null;
	}

	public String getBusinessPhone() {
		return (contact != null) ? contact.businessPhone : null;
	}

	public String getDateFormat() {
		return (contact != null && contact.userPreferences != null) ? contact.userPreferences.dateFormat : null;
	}

	public void setDateFormat(String format) {
		if (contact == null) {
			contact = new UserContact();
		}
		contact.userPreferences.dateFormat = format;

	}

	public boolean getMarketingOffersAccepted() {
		return marketingOffersAccepted;
	}
	public boolean getVHSMessagesAccepted() {
		return vhsMessagesAccepted;
	}
	public void setMarketingOfferAccepted(boolean marketingOffersAccepted) {

		this.marketingOffersAccepted = marketingOffersAccepted;
	}
	public void setVHSMessagesAccepted(boolean vhsMessagesAccepted) {

		this.vhsMessagesAccepted = vhsMessagesAccepted;
	}

	public void setMarketingPrefsUpdatedAt(String marketingPrefsUpdatedAt) {
		this.marketingPrefsUpdatedAt = marketingPrefsUpdatedAt;
	}
	public void setUnitsFormat(String units) {
		if (contact == null) {
			contact = new UserContact();
		}
		contact.userPreferences.unitsOfMeasurement = units;
	}

	@NonNull
	public UserPreferences.UnitHolder getUnitHolder() {

		String units = null;
		// A missing contact or preferences object leaves units null, which UnitHolder replaces
		// with Metric, so the holder falls back to Km, Litre and Celsius.
		if ((contact != null) && (contact.userPreferences != null)) {
			units = contact.userPreferences.unitsOfMeasurement;
		}
		return new UserPreferences.UnitHolder(units);
	}

	@NonNull
	public UserPreferences.Distance getDistanceUnit() {

		// This getter and the four below pass the raw string, possibly null, straight to a parser,
		// so a missing preference gives each enum's own null default (Miles, UsGallons,
		// Fahrenheit, kWh, DistPerkWh) rather than the Metric-based values from getUnitHolder.
		String units = null;
		if ((contact != null) && (contact.userPreferences != null)) {
			units = contact.userPreferences.unitsOfMeasurement;
		}
		return UserPreferences.Distance.fromString(units);
	}

	@NonNull
	public UserPreferences.Fuel getFuelUnit() {

		String units = null;
		if ((contact != null) && (contact.userPreferences != null)) {
			units = contact.userPreferences.unitsOfMeasurement;
		}
		return UserPreferences.Fuel.fromString(units);
	}

	@NonNull
	public UserPreferences.Temperature getTemperatureUnit() {

		String units = null;
		if ((contact != null) && (contact.userPreferences != null)) {
			units = contact.userPreferences.unitsOfMeasurement;
		}
		return UserPreferences.Temperature.fromString(units);
	}

	@NonNull
	public UserPreferences.EnergyRegenerated getEnergyRegeneratedUnit() {

		String units = null;
		if ((contact != null) && (contact.userPreferences != null)) {
			units = contact.userPreferences.unitsOfMeasurement;
		}
		return UserPreferences.EnergyRegenerated.fromString(units);
	}

	@NonNull
	public UserPreferences.EnergyConsumption getEnergyConsumptionUnit() {

		String units = null;
		if ((contact != null) && (contact.userPreferences != null)) {
			units = contact.userPreferences.unitsOfMeasurement;
		}
		return UserPreferences.EnergyConsumption.fromString(units);
	}

	/**
	 * Stored exactly as given with no validation; getGreeting applies the capitalisation only when
	 * the value is read.
	 */
	public void setGreeting(String greeting) {
		if (contact == null) {
			contact = new UserContact();
		}
		contact.title = greeting;
	}


	public void setAddress1(String addressLine1) {
		// The first address line needs 1 to 64 characters while the second allows 0, and
		// checkAllowedCharacters skips empty input, so an empty second line is accepted.
		final int MIN_LENGTH = 1;
		final int MAX_LENGTH = 64;

		checkLength(addressLine1,
				MIN_LENGTH, MAX_LENGTH);

		checkAllowedCharacters(addressLine1);


		if (homeAddress == null) {
			homeAddress = new PostalAddress();
		}
		homeAddress.addressLine1 = addressLine1;
	}

	public void setAddress2(String addressLine2) {
		final int MIN_LENGTH = 0;
		final int MAX_LENGTH = 64;

		checkLength(addressLine2,
				MIN_LENGTH, MAX_LENGTH);

		checkAllowedCharacters(addressLine2);

		if (homeAddress == null) {
			homeAddress = new PostalAddress();
		}
		homeAddress.addressLine2 = addressLine2;
	}

	public void setCity(String city) {
		final int MIN_LENGTH = 1;
		final int MAX_LENGTH = 128;

		checkLength(city, MIN_LENGTH, MAX_LENGTH);

		// The city must pass both this pattern and checkAllowedCharacters; the pattern's lower
		// bound of 0 never matters, because checkLength already demands at least one character.
		final String CITY_PATTERN = "[\\p{L}- .'\\s]{0,128}";
		checkPattern(city, CITY_PATTERN);
		checkAllowedCharacters(city);
		if (homeAddress == null) {
			homeAddress = new PostalAddress();
		}
		homeAddress.city = city;
	}

	public void setPostCode(String postCode) {

		final int MIN_LENGTH = 1;
		final int MAX_LENGTH = 10;

		checkLength(postCode, MIN_LENGTH, MAX_LENGTH);

		// Accepts 1 to 10 letters, digits, spaces, dots or hyphens: "SW1A 1AA" (8 characters)
		// passes, and "SW1A_1AA" fails on the underscore.
		final String POSTCODE_PATTERN = "[\\p{L}\\d .-]{0,10}";
		checkPattern(postCode, POSTCODE_PATTERN);

		if (homeAddress == null) {
			homeAddress = new PostalAddress();
		}
		homeAddress.zipCode = postCode;
	}

	public void setCounty(String county) {

		final int MIN_LENGTH = 1;
		final int MAX_LENGTH = 128;

		checkLength(county, MIN_LENGTH, MAX_LENGTH);

		final String COUNTY_PATTERN = "[\\p{L}\\s- .']{0,128}";
		// Only this pattern guards the county; unlike setCity, no forbidden-character check
		// follows.
		checkPattern(county, COUNTY_PATTERN);

		if (homeAddress == null) {
			homeAddress = new PostalAddress();
		}
		homeAddress.stateProvince = county;
	}

	public void setCountry(String country) {
		// The country is stored unchecked, null included, yet checkRequiredFields later needs it
		// to be non-empty.
		if (homeAddress == null) {
			homeAddress = new PostalAddress();
		}
		homeAddress.country = country;
	}

	public void setBusinessPhone(String businessPhone) {

		// allowed chars are digits and '+', 1 to 15 characters
		final String PHONE_NUMBER_PATTERN = "[+0-9]{1,15}";
		// With no length check before it, the pattern alone sets the limit, and a null value
		// throws NullPointerException from matches.
		checkPattern(businessPhone, PHONE_NUMBER_PATTERN);

		if (contact == null) {
			contact = new UserContact();
		}
		contact.businessPhone = businessPhone;
	}

	@SuppressLint("DefaultLocale")
	private void checkLength(String input, int minLength, int maxLength) {
		// Bounds are inclusive: with 1 and 128, lengths 1 and 128 pass while 0 and 129 throw, and
		// the message echoes the rejected input.
		if (input.length() < minLength || input.length() > maxLength) {
			throw new IllegalArgumentException(String
					.format("Argument %s has a length of %d, allowed rangeForSOC %d to %d",
							input, input.length(), minLength, maxLength));
		}
	}

	/**
	 * Written as the body of a regex character class, so the escaped backslash, brackets, asterisk
	 * and dollar are taken literally and are forbidden along with the other listed symbols.
	 */
	private static final String FORBIDDEN_CHARS = "()<>;\"/\\\\'{}|&%!=`\\[\\]\\*\\$";
	private void checkAllowedCharacters(String input) {
		// The negated class with + must cover the whole input, so one forbidden character anywhere
		// fails the match; the empty string would also fail, hence the length test placed before
		// matches.
		final String ALLOWED_CHARS = "[^" + FORBIDDEN_CHARS + "]+";
		if (input.length() != 0 && !input.matches(ALLOWED_CHARS)) {
			throw new IllegalArgumentException(String
					.format("Argument %s is not valid for pattern %s",
							input, ALLOWED_CHARS));
		}
	}

	private void checkPattern(String input, String pattern) {
		// The pattern must match the whole string, not a substring, so a pattern without anchors
		// still constrains every character.
		if (!input.matches(pattern)) {
			throw new IllegalArgumentException(String
					.format("Argument %s is not valid for pattern %s",
							input, pattern));
		}
	}

	/**
	 * Requires a contact and an address, a non-empty email, first and last name, title, first
	 * address line, postcode, city and country, plus a mobile phone; no home or business phone is
	 * needed, and evaluation stops at the first missing item.
	 */
	public boolean checkRequiredFields() {
		return contact != null
				&& homeAddress != null
				&& checkRequiredField(contact.emailAddress)
				&& checkRequiredField(contact.firstName)
				&& checkRequiredField(contact.lastName)
				&& checkRequiredField(contact.title)
				&& checkRequiredField(homeAddress.addressLine1)
				&& checkRequiredField(homeAddress.zipCode)
				&& checkRequiredField(homeAddress.city)
				&& checkRequiredField(homeAddress.country)
				&& hasMobilePhone();
	}

	public boolean checkRequiredField(String value) {
		// Only null and the empty string count as missing; a value made of spaces counts as
		// filled.
		return value != null && value.length() > 0;
	}

	/* This methods check for the 2 diff. Phone Numbers */
	private boolean hasHomePhone() {

		return ((contact != null) && (contact.homePhone != null) && (!contact.homePhone.isEmpty()));
	}

	private boolean hasMobilePhone() {

		return ((contact != null) && (contact.mobilePhone != null) && (!contact.mobilePhone.isEmpty()));
	}
}
