/*
 * Open or closed position state. fromString needs an exact, case-sensitive match, so null or text
 * such as "open" gives UNKNOWN.
 */
package com.prireto.jaguar.network.model;

public enum PositionState {
  UNKNOWN,
  OPEN,
  CLOSED;

  public static PositionState fromString(String positionState) {
    if ("OPEN".equals(positionState)) {
      return OPEN;
    } else if ("CLOSED".equals(positionState)) {
      return CLOSED;
    } else {
      return UNKNOWN;
    }
  }
}
