/*
 * Maps a local time to a delay, both held as long values.
 */
package com.prireto.jaguar.api.contracts;

public interface TimeSource {
    long computeDelay(long localTime);
}
