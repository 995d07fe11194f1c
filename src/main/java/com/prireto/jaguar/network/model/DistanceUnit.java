/*
 * Lists the two units a distance can be expressed in: miles or kilometres.
 */
package com.prireto.jaguar.network.model;

public enum DistanceUnit {
  MILE, KILOMETRE
}
