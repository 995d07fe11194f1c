package com.prireto.jaguar.app.models.service.res;

import android.support.annotation.an;

import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

/**
 * Every method returns 0, meaning no resource. Callers must check for 0 before looking up a
 * string.
 */
public class PrioritySettingsResourceHolder implements IServiceResourceHolder {
    @Override
    @an
    public int getErrorTitle() {
        return 0;
    }

    @Override
    @an
    public int getDescription(String errorCode) {
        return 0;
    }

    @Override
    @an
    public int getTimeoutDescription() {
        return 0;
    }
}
