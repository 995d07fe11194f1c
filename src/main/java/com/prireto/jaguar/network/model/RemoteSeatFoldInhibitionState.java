/*
 * Seat-fold inhibition state, parsed from text, with UNKNOWN for null or unmatched input.
 */
package com.prireto.jaguar.network.model;

public enum RemoteSeatFoldInhibitionState {

  UNKNOWN,
  INHIBITED,
  NOT_INHIBITED;

  public static RemoteSeatFoldInhibitionState fromString(String remoteSeatFoldInhibitionState) {
    if ("INHIBITED".equals(remoteSeatFoldInhibitionState)) {
      return INHIBITED;
    } else if ("NOTINHIBITED".equals(remoteSeatFoldInhibitionState)) {
      return NOT_INHIBITED;
    } else {
      return UNKNOWN;
    }
  }

}
