package com.prireto.jaguar.feature.climatecontrol.pinentry;

/**
 * After the success shows, returns the PIN and the phone's token to the screen that asked.
 */
final class PinSuccessAction {
    private PinSuccessAction() {
    }

    /**
     * The authcallback is the token from showSuccess, passed on unchanged.
     */
    static Runnable create(PinEntryActivity activity, String authcallback) {
        return () -> activity.finishWithPin(authcallback);
    }
}
