package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a view that sets two option states and can show, hide and refresh its options.
 */
public interface ToggleOptionsView extends ReadyView {

    /** Shows the options panel. */
    void showOptions();

    /** Hides the options panel. */
    void hideOptions();

    /** Sets the first option in the view. */
    void setOptionA(boolean selected);

    /** Sets the second option in the view. */
    void setOptionB(boolean selected);

    /** Refreshes the data displayed in the view. */
    void refresh2();
}
