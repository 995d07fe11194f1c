package com.prireto.jaguar.feature.climatecontrol.pinentry;

/**
 * After the PIN's result shows, puts the progress dots back for the next entry.
 */
final class ShowEndAction {
    private ShowEndAction() {
    }

    /**
     * The method reference binds this activity, so only that instance is reset.
     */
    static Runnable create(PinEntryActivity activity) {
        return activity::resetProgressContainer;
    }
}
