/*
 * Every lookup returns 0 despite the @StringRes annotations, so no title or message resource is
 * supplied for any error code.
 */
package com.prireto.jaguar.app.models.service.res;

import android.support.annotation.StringRes;

import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class PrioritySettingsResourceHolder implements IServiceResourceHolder {
    @Override
    @StringRes
    public int getErrorTitle() {
        return 0;
    }

    @Override
    @StringRes
    public int getDescription(String errorCode) {
        return 0;
    }

    @Override
    @StringRes
    public int getTimeoutDescription() {
        return 0;
    }
}
