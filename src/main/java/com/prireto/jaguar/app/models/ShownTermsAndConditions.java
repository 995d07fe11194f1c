/*
 * Wraps a string-to-string map that Gson reads under the key "map"; getMap returns the field
 * itself, so changes made through it alter this object.
 */
package com.prireto.jaguar.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ShownTermsAndConditions {
    @SerializedName("map")
    private Map<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return "ShownTermsAndConditions{" +
                "map=" + map.toString() +
                '}';
    }
}
