/*
 * Seat-fold position state, parsed from text, with UNKNOWN as the fallback.
 */
package com.prireto.jaguar.network.model;

public enum RemoteSeatFoldPositionState {
  UNKNOWN,
  FOLDED,
  UNFOLDED,
  MIDTRAVELSTATIONARY;

  /**
   * Calling equals on each literal lets a null argument fall through to UNKNOWN without throwing.
   * The match is case-sensitive, so "folded" also returns UNKNOWN.
   */
  public static RemoteSeatFoldPositionState fromString(String remoteSeatFoldStatus) {
    if ("FOLDED".equals(remoteSeatFoldStatus)) {
      return FOLDED;
    } else if ("UNFOLDED".equals(remoteSeatFoldStatus)) {
      return UNFOLDED;
    } else if ("MIDTRAVELSTATIONARY".equals(remoteSeatFoldStatus)) {
      return MIDTRAVELSTATIONARY;
    } else {
      return UNKNOWN;
    }
  }
}
