package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a view that adds nothing to {@link BaseView}.
 */
public interface LoadingView2 extends BaseView {
}
