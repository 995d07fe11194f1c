/*
 * Receives a service operation's lifecycle: start, progress, success, errors as string resource
 * ids, authorization failure and timeout. ChargeProfileServiceObserver calls it from each status
 * update, and timeout calls also carry the key, the parameter, and the response-expected and
 * subscribe flags.
 */
package com.prireto.jaguar.app.models.service;

import android.support.annotation.StringRes;

import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.cyvovel.tf2.events.ServiceOperation;

public interface ServiceListener {

    void onServiceStarted(ServiceOperation operation);

    void onServiceProgressChanged(int progress, ServiceParameterKey serviceType, String param);

    void onServiceFinishedSuccessful(ServiceParameterKey chargingTag, String setString);

    void onServiceFinishedWithError(@StringRes int errorTitle, @StringRes int description);

    void onServiceFinishedWithAuthError();

    void onTimeoutNotification(@StringRes int errorTitle,
                               @StringRes int description,
                               ServiceParameterKey serviceType,
                               String serviceDefinition,
                               boolean responseExpected, boolean isSubscribeCommand);
}
