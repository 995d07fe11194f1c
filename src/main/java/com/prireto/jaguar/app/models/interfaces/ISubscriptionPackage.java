/*
 * Read-only view of a subscription package: display name, description and expiry text, plus
 * validity, activation, remote and dismissal flags.
 */
package com.prireto.jaguar.app.models.interfaces;

public interface ISubscriptionPackage {

    String getReadableName();

    String getReadableDescription();

    String getReadableExpiryDate();

    boolean isValid();

    boolean isActivated();

    boolean isRemoteSubscription();

    boolean shouldNotBeAbleToDismissNotePanel();
}
