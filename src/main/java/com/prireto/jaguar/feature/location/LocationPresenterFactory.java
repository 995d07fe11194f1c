/*
 * Returns a new location presenter on each call, so its vehicle and map start empty.
 */
package com.prireto.jaguar.feature.location;

/**
 * Makes the location screen's presenter.
 */
public final class LocationPresenterFactory {
    private LocationPresenterFactory() {
    }

    public static LocationPresenter create() {
        return new LocationPresenter();
    }
}
