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
    void setName(String value);

    /** Sets the text field B in the view or panel. */
    void setSurname(String value);

    /** Sets the text field C in the view or panel. */
    void setEmail(String value);

    /** Sets the text field D in the view or panel. */
    void setPhone(String value);

    /** Sets the text field E in the view or panel. */
    void setMobile(String value);

    /** Sets the text field F in the view or panel. */
    void setGreeting(String value);

    /** Sets the text field G in the view or panel. */
    void setAddress1(String value);

    /** Sets the text field H in the view or panel. */
    void setAddress2(String value);

    /** Sets the text field I in the view or panel. */
    void setCity(String value);

    /** Sets the text field J in the view or panel. */
    void setPostcode(String value);

    /** Sets the text field K in the view or panel. */
    void setCounty(String value);

    /** Sets the text field L in the view or panel. */
    void setCountry(String value);

    /** Sets the text field M in the view or panel. */
    void setAlternative(String value);

    /** Sets the text field N in the view or panel. */
    void setPhoneHint(String value);
}
