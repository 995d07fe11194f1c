/*
 * Plain holder of a name and a uri, both public fields.
 */
package com.prireto.jaguar.app.models;

public class NotificationTarget {

    public String name;
    public String uri;
}
