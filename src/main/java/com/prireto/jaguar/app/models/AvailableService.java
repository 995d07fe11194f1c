/*
 * Plain record of a service type with its capability and enabled flags, kept as strings, plus a
 * readable toString.
 */
package com.prireto.jaguar.app.models;

public class AvailableService {
    public String serviceType;
    public String vehicleCapable;
    public String serviceEnabled;

    @Override
    public String toString() {
        return "AvailableService{" +
                "serviceType='" + serviceType + '\'' +
                ", vehicleCapable='" + vehicleCapable + '\'' +
                ", serviceEnabled='" + serviceEnabled + '\'' +
                '}';
    }

}
