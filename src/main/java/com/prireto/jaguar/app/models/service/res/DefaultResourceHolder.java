/*
 * Returns 0 for the title, the description and the timeout text, so callers get no string resource
 * for any error code.
 */
package com.prireto.jaguar.app.models.service.res;

import com.prireto.jaguar.app.models.service.IServiceResourceHolder;

public class DefaultResourceHolder implements IServiceResourceHolder {
    @Override
    public int getErrorTitle() {
        return 0;
    }

    @Override
    public int getDescription(String errorCode) {
        return 0;
    }

    @Override
    public int getTimeoutDescription() {
        return 0;
    }
}
