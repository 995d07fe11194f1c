/*
 * Lists the servers a build can talk to and, for each, the resource IDs of its addresses and SSL
 * flags. Every constant returns the same resource IDs from these getters, and only the title
 * resource differs. The three address fields start null and are filled by their setters; because
 * they are enum fields, a value set on a constant is seen by every user of that constant.
 */
package com.prireto.jaguar.app;

import com.jaguar.incontrolremote.ch.R;

/**
 * The server a build talks to. Each environment names the resources holding its addresses;
 * the local mock takes its three service addresses from the target switch instead.
 */
public enum ServerEnvironment {
    PRODUNSIGNED(R.string.server_title_production),
    LOCAL_MOCK(R.string.server_title_local_mock);

    private final int titleRes;
    /**
     * Null until its setter is called; unlike the resource IDs, these three fields are mutable
     * state on a shared constant.
     */
    private String requestUrl;
    private String oauthUrl;
    private String registerUrl;

    ServerEnvironment(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getOauthUrl() {
        return oauthUrl;
    }

    public void setOauthUrl(String oauthUrl) {
        this.oauthUrl = oauthUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public int getRequestUriResId() {
        return R.string.server_request_url;
    }

    public int getOauthUriResId() {
        return R.string.server_oauth_url;
    }

    public int getRegisterUriResId() {
        return R.string.server_register_url;
    }

    public int getPortalUriResId() {
        return R.string.server_portal_url;
    }

    public int getEcommerceBaseUrlResId() {
        return R.string.server_ecommerce_url;
    }

    public int getMarketsUriResId() {
        return R.string.server_markets_url;
    }

    public int getCreateAccountUrlResId() {
        return R.string.server_create_account_url;
    }

    public int getAddVehicleUrlResId() {
        return R.string.server_add_vehicle_url;
    }

    public int getTermsUrlResId() {
        return R.string.server_terms_url;
    }

    public int getAppVersionCompareUrlResId() {
        return R.string.server_version_compare_url;
    }

    /**
     * Names a boolean resource, not a string, so read it with getBoolean.
     */
    public int getUseCertificatePinResId() {
        return R.bool.server_use_certificate_pin;
    }

    /**
     * Also a boolean resource, like the certificate pin and feature flag IDs.
     */
    public int getNoSslVerificationResId() {
        return R.bool.server_no_ssl_verification;
    }

    public int getFeuFeatureFlagResId() {
        return R.bool.server_feu_feature_flag;
    }
}
