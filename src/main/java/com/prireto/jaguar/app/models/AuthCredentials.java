/*
 * Holds a current password and a new password, with no behavior.
 */
package com.prireto.jaguar.app.models;

public class AuthCredentials {

    public String password;
    public String newPassword;
}
