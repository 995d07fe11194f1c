/*
 * Maps the vehicle type and roof type from network vehicle attributes to a fixed JaguarVehicle
 * model constant. Type names are compared case-insensitively, and VehicleOpenStateMapper's roof
 * checks choose the sunroof or convertible variant.
 */
package com.prireto.jaguar.app;

import android.support.annotation.NonNull;

import com.prireto.jaguar.app.wear.VehicleOpenStateMapper;
import com.prireto.jaguar.network.model.VehicleAttributes;

import jlr.sharedlib.model.JaguarVehicle;
import jlr.sharedlib.model.VehicleModelInfo;

public class VehicleModelMapper {
  private VehicleModelMapper() {
    throw new AssertionError("No instances.");
  }

  public static VehicleModelInfo toJaguarVehicle(@NonNull final VehicleAttributes attributes) {
    final String roofType = attributes.roofType();
    final String vehicleType = attributes.vehicleType();

    // For F-TYPE, a roof that passes either the convertible check or the sunroof check maps to the
    // convertible; any other roof maps to the coupe.
    if (vehicleType.equalsIgnoreCase("F-TYPE")) {
      if (VehicleOpenStateMapper.isConvertibleRoof(roofType) || VehicleOpenStateMapper.isSunroof(roofType)) {
        return JaguarVehicle.F_TYPE_CONVERTIBLE;
      }

      return JaguarVehicle.F_TYPE_COUPE;
    }

    if (vehicleType.equalsIgnoreCase("F-PACE")) {
      if (VehicleOpenStateMapper.isSunroof(roofType)) {
        return JaguarVehicle.F_PACE_SUV_SUNROOF;
      }
      return JaguarVehicle.F_PACE_SUV;
    }

    if (vehicleType.equalsIgnoreCase("XE")) {
      if (VehicleOpenStateMapper.isSunroof(roofType)) {
        return JaguarVehicle.XE_SALOON_SUNROOF;
      }
      return JaguarVehicle.XE_SALOON;
    }

    if (vehicleType.equalsIgnoreCase("XF")) {
      if (VehicleOpenStateMapper.isSunroof(roofType)) {
        return JaguarVehicle.XF_SALOON_SUNROOF;
      }
      return JaguarVehicle.XF_SALOON;
    }

    // XJ ignores the roof type and always maps to the sunroof saloon.
    if (vehicleType.equalsIgnoreCase("XJ")) {
      return JaguarVehicle.XJ_SALOON_SUNROOF;
    }

    // Any unmatched type, for example "XK", falls back to the XF saloon without sunroof.
    return JaguarVehicle.XF_SALOON;
  }
}
