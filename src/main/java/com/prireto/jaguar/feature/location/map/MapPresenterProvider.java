package com.prireto.jaguar.feature.location.map;

/**
 * Makes the full map's presenter.
 */
public final class MapPresenterProvider {
    /**
     * Not instantiable; the only entry point is get().
     */
    private MapPresenterProvider() {
    }

    /**
     * Each call returns a new presenter, so no screen shares one.
     */
    public static ShowEndAction get() {
        return new ShowEndAction();
    }
}
