/*
 * One temperature reading: numeric value, unit text and unit type code.
 */
package com.prireto.jaguar.app.models;

public class WeatherTemperatureData {

    public float Value;

    public String Unit;

    public int UnitType;
}
