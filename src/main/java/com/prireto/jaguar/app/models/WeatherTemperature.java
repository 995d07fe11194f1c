/*
 * Pairs metric and imperial readings of one temperature.
 */
package com.prireto.jaguar.app.models;

public class WeatherTemperature {

    public WeatherTemperatureData Metric;

    public WeatherTemperatureData Imperial;
}
