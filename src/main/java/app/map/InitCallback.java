package app.map;

/**
 * Told once a map view has been set up and can show locations.
 */
public interface InitCallback {
    /**
     * Called once setup has finished, so locations can be shown from then on.
     */
    void onInitialized();
}
