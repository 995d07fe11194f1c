/*
 * Supplies string resource ids for a service's error title, its timeout text and a description
 * chosen by a given string.
 */
package com.prireto.jaguar.app.models.service;

import android.support.annotation.StringRes;

public interface IServiceResourceHolder {

    @StringRes
    int getDescription(String paramValue);

    @StringRes
    int getErrorTitle();

    @StringRes
    int getTimeoutDescription();
}
