/*
 * Watches operation results for a USER_DOES_NOT_EXIST service error. When one arrives, it logs the
 * error's label and calls hideEmpty on the view if the view is still reachable. The view is held
 * weakly, and the context argument is not kept.
 */
package com.cyvovel.tf2.app.session;

import android.content.Context;

import com.prireto.jaguar.app.views.contracts.BaseView;
import com.cyvovel.tf2.errors.ServiceError;
import com.cyvovel.tf2.events.OperationResult;

import java.lang.ref.WeakReference;

public class InvalidUserHandler {

    WeakReference<BaseView> viewRef;

    public InvalidUserHandler(Context context, BaseView view) {
        viewRef = new WeakReference<>(view);
    }

    public void onEvent(OperationResult event) {
        ServiceError serviceError = event.getServiceError();
        // Results without an error, or with any other error type, are ignored.
        if (serviceError != null && serviceError.matchesType(ServiceError.ServiceErrorLabel.USER_DOES_NOT_EXIST)) {
            timber.log.Timber.e(String.format("InvalidUserEventTriggered %s", serviceError.getLabel()));
            // Skipped if the view has been collected, since the weak reference is checked.
            BaseView view = viewRef.get();
            if (view != null) {
                view.hideEmpty();
            }
        }
    }
}
