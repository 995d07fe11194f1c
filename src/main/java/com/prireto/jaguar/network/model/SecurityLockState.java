/*
 * Maps lock status text to a lock state: LOCKED or SECURED give LOCKED, UNLOCKED gives UNLOCKED,
 * and anything else, null included, gives UNKNOWN.
 */
package com.prireto.jaguar.network.model;

public enum SecurityLockState {
    UNKNOWN, LOCKED, UNLOCKED;

    public static SecurityLockState fromString(String lockState) {
        if ("UNKNOWN".equals(lockState)) {
            return UNKNOWN;
        }
        return ("LOCKED".equals(lockState) || "SECURED".equals(lockState)) ? LOCKED : ("UNLOCKED".equals(lockState) ? UNLOCKED : UNKNOWN);
    }
}
