package com.prireto.jaguar.feature.climatecontrol;

/**
 * A PIN the user entered and the token the phone gave for it.
 */
public final class PinResult {
    /**
     * The token is what the phone returned for this PIN; climate start and stop requests send
     * both.
     */
    private final String pin;
    private final String token;

    public PinResult(String pin, String token) {
        this.pin = pin;
        this.token = token;
    }

    public String getPin() {
        return pin;
    }

    public String getToken() {
        return token;
    }
}
