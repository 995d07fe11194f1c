/*
 * Returns a new climate presenter on each call, so its request flags start cleared.
 */
package com.prireto.jaguar.feature.climatecontrol;

/**
 * Makes the climate screen's presenter.
 */
public final class PresenterFactory {
    private PresenterFactory() {
    }

    public static ClimateControlPresenter create() {
        return new ClimateControlPresenter();
    }
}
