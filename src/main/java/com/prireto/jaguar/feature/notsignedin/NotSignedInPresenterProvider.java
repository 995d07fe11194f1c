/*
 * Hands out a new PinPresenterFactory, the not-signed-in screen's presenter, on each get call.
 */
package com.prireto.jaguar.feature.notsignedin;

/**
 * Makes the not-signed-in screen's presenter.
 */
public final class NotSignedInPresenterProvider {
    private NotSignedInPresenterProvider() {
    }

    public static PinPresenterFactory get() {
        return new PinPresenterFactory();
    }
}
