/*
 * Plain holder of four string fields, each starting as an empty string rather than null.
 */
package com.prireto.jaguar.app.models;

public class GcmData {
    public String eid = "";
    public String st = "";
    public String v = "";
    public String t = "";
}
