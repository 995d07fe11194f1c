/*
 * Turns each status update of a service operation into calls on a ServiceListener. onNext
 * dispatches on the status string to the start, success, error, auth-error or timeout callbacks
 * and, for every status except success, then reports progress with a normalized parameter value
 * from getParamValue. Error and timeout texts come from ServiceResourceHolder, chosen by the
 * operation's parameter key and value. The listener is held weakly, and every reporting method
 * re-reads it and does nothing once it is gone.
 */
package com.prireto.jaguar.app.models.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import rx.Observer;

import timber.log.Timber;

import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.cyvovel.tf2.events.ServiceOperation;

import java.lang.ref.WeakReference;

public final class ChargeProfileServiceObserver implements Observer<ServiceOperation> {

    /**
     * Held weakly so this observer does not keep the listener reachable; a cleared reference
     * silently drops later events.
     */
    private final WeakReference<ServiceListener> listenerRef;

    public ChargeProfileServiceObserver(@NonNull ServiceListener serviceListener) {
        this.listenerRef = new WeakReference<>(serviceListener);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onNext(final ServiceOperation op) {
        Timber.d("[CP] On service status changed: " + op);

        final ServiceListener serviceListener = listenerRef.get();
        if (serviceListener == null) {
            return;
        }

        // The operation's status code is forwarded unchanged as the progress value.
        int progress = op.getStatusCode();
        ServiceParameterKey chargingTag = op.getParameterKey();
        // This raw value goes to the success, error and timeout paths; the final progress call
        // uses the normalized value from getParamValue instead.
        String paramValue = op.getParameterValue(chargingTag);

        final String serviceStatus = op.getStatus();
        // Status strings must match exactly; a null status throws NullPointerException from the
        // switch.
        switch (serviceStatus) {
            case "Successful":
                serviceListener.onServiceFinishedSuccessful(chargingTag, paramValue);
                // no progress update once the service has succeeded
                return;

            // Three in-progress statuses share the started callback and still go on to the
            // progress report.
            case "Started":
            case "Running":
            case "RecievedByVehicle":
                serviceListener.onServiceStarted(op);
                break;

            // Error texts come from the holder for this key and value, with the operation's
            // message choosing the description.
            case "Failed":
                reportError(op.getMessage(), chargingTag, paramValue);
                break;

            case "AuthError":
                serviceListener.onServiceFinishedWithAuthError();
                break;

            // Differs from Timeout below only by passing true as the subscribe flag.
            case "TimeoutOnSubscribe":
                reportTimeout(chargingTag, paramValue, op.isResponseExpected(), true);
                break;

            case "Timeout":
                reportTimeout(chargingTag, paramValue, op.isResponseExpected(), false);
                break;

            // Unknown and any unlisted status trigger no callback here but still lead to the
            // progress report.
            case "Unknown":
            default:
                break;
        }

        // Reached for every status except Successful, so a failure, auth error or timeout is
        // followed by a progress call as well.
        serviceListener.onServiceProgressChanged(progress, op.getParameterKey(), getParamValue(op));
    }

    /**
     * For CHARGING_MODE_CHOICE and CHARGE_NOW_SETTING, known values pass through and anything else
     * becomes "UNKNOWN"; DEPARTURETIMER_SETTINGS passes its raw value; other keys or a null value
     * give null. Example: CHARGE_NOW_SETTING with "force_on" yields "UNKNOWN", since matching is
     * case-sensitive.
     */
    @Nullable
    public static String getParamValue(final ServiceOperation op) {
        String resolvedParam = null;

        ServiceParameterKey key = op.getParameterKey();
        final String paramValue = op.getParameterValue(key);

        if (paramValue != null) {
            // Only reached with a non-null value; the key must then be non-null too, because a
            // switch on a null enum throws NullPointerException.
            switch (key) {
                case CHARGING_MODE_CHOICE:
                    switch (paramValue) {
                        case "TIMEDCHARGINGACTIVE":
                            resolvedParam = "TIMEDCHARGINGACTIVE";
                            break;
                        case "TIMEDCHARGINGNOTACTIVE":
                            resolvedParam = "TIMEDCHARGINGNOTACTIVE";
                            break;
                        default:
                            resolvedParam = "UNKNOWN";
                            break;
                    }
                    break;
                case DEPARTURETIMER_SETTINGS:
                    resolvedParam = paramValue;
                    break;
                case CHARGE_NOW_SETTING:
                    switch (paramValue) {
                        case "FORCE_ON":
                            resolvedParam = "FORCE_ON";
                            break;
                        case "FORCE_OFF":
                            resolvedParam = "FORCE_OFF";
                            break;
                        case "DEFAULT":
                            resolvedParam = "DEFAULT";
                            break;
                        default:
                            resolvedParam = "UNKNOWN";
                            break;
                    }
                    break;
            }
        }

        return resolvedParam;
    }

    /**
     * Sends nothing if the listener is gone; otherwise both resource ids come from the holder
     * chosen by key and value.
     */
    protected void reportError(String message, ServiceParameterKey serviceType, String param) {
        final ServiceListener serviceListener = listenerRef.get();
        if (serviceListener != null) {
            IServiceResourceHolder serviceResourceHolder = ServiceResourceHolder.getResources(serviceType, param);
            serviceListener.onServiceFinishedWithError(serviceResourceHolder.getErrorTitle(), serviceResourceHolder.getDescription(
                    message));
        }
    }

    /**
     * Passes the key, value and both flags through unchanged, together with the holder's title and
     * timeout text.
     */
    protected void reportTimeout(ServiceParameterKey serviceType, String param, boolean responseExpected, boolean isSubscribeCommand) {
        final ServiceListener serviceListener = listenerRef.get();
        if (serviceListener != null) {
            IServiceResourceHolder serviceResourceHolder = ServiceResourceHolder.getResources(serviceType, param);
            serviceListener.onTimeoutNotification(serviceResourceHolder.getErrorTitle(), serviceResourceHolder.getTimeoutDescription(),
                    serviceType,
                    param,
                    responseExpected, isSubscribeCommand);
        }
    }

    private void reportErrorResource(@StringRes int errorTitle, @StringRes int description) {
        final ServiceListener serviceListener = listenerRef.get();
        if (serviceListener != null) {
            serviceListener.onServiceFinishedWithError(errorTitle, description);
        }
    }
}
