/*
 * Model holding a single weather location Key string.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.Model;


public class WeatherLocation extends Model {
    public String Key;
}
