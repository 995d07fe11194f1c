package com.prireto.jaguar.app.models;

/**
 * The user's name, addresses and preferences as the user record holds them.
 */
public class UserContact {
    public String title;
    public String firstName;
    public String lastName;
    public String emailAddress;
    public String homePhone;
    public String mobilePhone;
    public String businessPhone;
    /**
     * Null unless set; nothing here creates it.
     */
    public UserPreferences userPreferences;
}
