/*
 * Record pairing a capability string with its class string.
 */
package com.prireto.jaguar.app.models;

public class Capabilities {

    public String capability;
    public String capabilityClass;

    public Capabilities() {
    }
}
