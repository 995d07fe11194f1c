/*
 * Fetches the privacy policy from the portal server, asking for the text in the device's current
 * language.
 */
package com.prireto.jaguar.api.request;

import com.jaguar.incontrolremote.ch.R;
import java.util.Locale;

/**
 * Reads the privacy policy text for the device language.
 */
public class PrivacyPolicyRequest extends VehicleRequest {

    @Override
    protected String getPath() {
        // Locale.getLanguage gives a code such as "en", so the path becomes
        // privacy-policy?language=en.
        return "privacy-policy?language=" + Locale.getDefault().getLanguage();
    }

    @Override
    protected String getBaseUrl() {
        // Passes the packaged portal address to preferences, which returns the base URL used.
        return preferences.getPortalUrlAddress(context.getString(R.string.server_portal_url));
    }
}
