/*
 * A source-retained annotation holding the START, STOP and UNKNOWN strings for a preconditioning
 * operation.
 */
package com.prireto.jaguar.app.models.ev;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PreconditioningOperation {
    String START = "START";
    String STOP = "STOP";
    String UNKNOWN = "UNKNOWN";
}
