/*
 * Holds an error code string and an untyped payload object read through getPayload.
 */
package com.cyvovel.tf2.app.vehicle;

public class ErrorEvent {
    public String code;
    Object payload;

    public ErrorEvent(String code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;

    }
}
