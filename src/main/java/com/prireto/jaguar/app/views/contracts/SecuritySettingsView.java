package com.prireto.jaguar.app.views.contracts;

/**
 * Contract that adds nothing to {@link ConnectionView}.
 */
public interface SecuritySettingsView extends ConnectionView {

}
