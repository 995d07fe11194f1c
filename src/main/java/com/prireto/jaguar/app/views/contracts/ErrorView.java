package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a view that adds nothing to {@link BaseView}.
 */
public interface ErrorView extends BaseView {
}
