package com.prireto.jaguar.feature.error;

/**
 * Makes the error screen's presenter.
 */
public final class PinSuccessAction {
    private PinSuccessAction() {
    }

    /**
     * Each call returns a new error screen presenter.
     */
    public static ErrorContract create() {
        return new ErrorContract();
    }
}
