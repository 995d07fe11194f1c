package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a view that sets the values of 14 text fields, and shows or hides the panel.
 */
public interface TextFieldsView extends ReadyView {
    /** Shows the panel that contains the text fields. */
    void showFields();

    /** Hides the panel that contains the text fields. */
    void hideFields();

    /** Clears the text fields. */
    void clearFields();

    /** Sets the text field A in the view or panel. */
    void setFieldA(String value);

    /** Sets the text field B in the view or panel. */
    void setFieldB(String value);

    /** Sets the text field C in the view or panel. */
    void setFieldC(String value);

    /** Sets the text field D in the view or panel. */
    void setFieldD(String value);

    /** Sets the text field E in the view or panel. */
    void setFieldE(String value);

    /** Sets the text field F in the view or panel. */
    void setFieldF(String value);

    /** Sets the text field G in the view or panel. */
    void setFieldG(String value);

    /** Sets the text field H in the view or panel. */
    void setFieldH(String value);

    /** Sets the text field I in the view or panel. */
    void setFieldI(String value);

    /** Sets the text field J in the view or panel. */
    void setFieldJ(String value);

    /** Sets the text field K in the view or panel. */
    void setFieldK(String value);

    /** Sets the text field L in the view or panel. */
    void setFieldL(String value);

    /** Sets the text field M in the view or panel. */
    void setFieldM(String value);

    /** Sets the text field N in the view or panel. */
    void setFieldN(String value);
}
