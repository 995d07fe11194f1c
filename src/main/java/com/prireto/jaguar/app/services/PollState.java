/*
 * Source-retained holder of four integer poll-state constants, 0 through 3.
 */
package com.prireto.jaguar.app.services;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PollState {
    int ZERO = 0;
    int ONE = 1;
    int TWO = 2;
    int THREE = 3;
}
