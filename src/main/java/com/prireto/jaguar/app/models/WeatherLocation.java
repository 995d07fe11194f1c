package com.prireto.jaguar.app.models;


public class WeatherLocation extends Model {
    /**
     * Location key, kept with its capitalised name.
     */
    public String Key;
}
