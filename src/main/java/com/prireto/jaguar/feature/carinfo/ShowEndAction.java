package com.prireto.jaguar.feature.carinfo;

/**
 * Makes the car information screen's presenter.
 */
public final class ShowEndAction {
    private ShowEndAction() {
    }

    /**
     * Each call returns a new presenter; no instance is shared.
     */
    public static PinPresenterFactory create() {
        return new PinPresenterFactory();
    }
}
