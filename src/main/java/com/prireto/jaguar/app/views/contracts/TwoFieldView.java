package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a ready view that shows a panel with two fields.
 */
public interface TwoFieldView extends ReadyView {
    /** Shows a panel with two fields. */
    void showContent(String firstField, String secondField);
}
