package com.prireto.jaguar.feature.climatecontrol.pinentry;

/**
 * Makes the PIN entry's presenter.
 */
public final class PinPresenterFactory {
    private PinPresenterFactory() {
    }

    /**
     * Returns a new presenter; its service type must be set before a PIN is entered.
     */
    public static PinContract create() {
        return new PinContract();
    }
}
