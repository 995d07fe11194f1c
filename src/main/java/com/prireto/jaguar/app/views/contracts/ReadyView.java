package com.prireto.jaguar.app.views.contracts;

/**
 * Contract for a view that is notified when it is ready.
 */
public interface ReadyView extends BaseView {
    /** Called once the view is ready. */
    void onReady();
}
