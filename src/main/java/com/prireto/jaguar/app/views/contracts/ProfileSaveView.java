package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a ready view that shows a profile.
 */
public interface ProfileSaveView extends ReadyView {
    /**
     * Shows a profile's name and email together with four flags, one enabling each action. The
     * four flags are positional booleans, so passing them in the wrong order still compiles.
     */
    void showProfile(String name, String email, boolean editEnabled, boolean clearEnabled, boolean restoreEnabled, boolean syncEnabled);
}
