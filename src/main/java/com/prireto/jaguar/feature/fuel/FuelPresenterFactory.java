package com.prireto.jaguar.feature.fuel;

/**
 * Makes the fuel screen's presenter.
 */
public final class FuelPresenterFactory {
    private FuelPresenterFactory() {
    }

    /**
     * Each call returns a new fuel screen presenter.
     */
    public static FuelContract create() {
        return new FuelContract();
    }
}
