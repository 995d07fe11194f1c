/*
 * Declares a start and stop pair with no arguments or results.
 */
package com.prireto.jaguar.api.contracts;

public interface Lifecycle {
    void start();
    void stop();
}
