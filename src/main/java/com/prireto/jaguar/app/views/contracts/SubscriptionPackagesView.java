package com.prireto.jaguar.app.views.contracts;

import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;

import java.util.List;

/**
 * Contract for a ready view that shows subscription packages.
 */
public interface SubscriptionPackagesView extends ReadyView {
    /**
     * Shows the given subscription packages. The contract does not say whether an empty list is
     * expected to give an empty state.
     */
    void showPackages(List<AbstractSubscriptionPackage> packages);
}
