/*
 * Tracks whether the screen behind a presenter needs a refresh. The flag is raised when a
 * vehicle-attributes or journey-log operation is submitted, when a journey-log operation starts,
 * or when an activity result with code 1 arrives. Nothing here ever clears it.
 */
package com.prireto.jaguar.app.presenters;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.Operation.Type;
import com.prireto.jaguar.app.views.contracts.ReadyView;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class RefreshablePresenter<T extends ReadyView> extends NavigationPresenter<T> {

    private boolean refreshRequired;

    @Override
    public void submit(Operation operation) {
        super.submit(operation);
        if (operation.any(new Type[]{Type.SET_VEHICLE_ATTRIBUTES, Type.JOURNEY_LOG})) {
            refreshRequired = true;
        }
    }

    @Override
    public void onOperationStarted(Type type) {
        super.onOperationStarted(type);
        if (type == Type.JOURNEY_LOG) {
            refreshRequired = true;
        }
    }

    public void onCreate(@Observes OnCreateEvent event) {
        // In demo mode, or when the feature flag is on (read with default false), the view is
        // marked ready as soon as the activity is created.
        if (preferences.isDemoModeActive() || preferences.getFeuFeatureFlag(false)) {
            getModel().onReady();
        }
    }

    void onActivityResult(@Observes OnActivityResultEvent event) {
        if (event.getResultCode() == 1) refreshRequired = true;
    }

    public boolean isRefreshRequired() {
        return refreshRequired;
    }
}
