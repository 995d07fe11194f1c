/*
 * Holds one string key-value pair, printed by toString as {key: value}.
 */
package com.prireto.jaguar.app.models;

public class ServiceParameters {
    public String key;
    public String value;

    @Override
    public String toString() {
        return "{" + key + ": " + value + "}";
    }
}
