/*
 * Base class for the assistance fragments. It reports view creation and attachment to the host
 * activity, which must implement FragmentHost or the casts throw ClassCastException, and it looks
 * up the activity's MainPresenter for subclasses. Visibility hints reach subclasses through
 * onUserVisibilityChanged only once a view exists.
 */
package com.prireto.jaguar.widget.assistance;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.views.contracts.TripsView;

public abstract class BaseAssistanceFragment extends Fragment
{
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((FragmentHost) getActivity()).onFragmentViewCreated(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((FragmentHost) activity).onFragmentAttached(this);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view is created are not replayed later, so a subclass can
        // miss the first one.
        if (getView() != null) {
            onUserVisibilityChanged(isVisibleToUser);
        }
    }

    public void onVisibilityHint(boolean isVisible) {
    }

    protected void onUserVisibilityChanged(boolean isVisibleToUser)
    {

    }

    @Nullable
    protected MainPresenter getController() {
        FragmentActivity activity = this.getActivity();
        MainPresenter controller;
        if(activity == null) {
            controller = null;
        } else if(!(activity instanceof TripsView)) {
            controller = null;
        } else {
            NavigationPresenter navController = ((TripsView)activity).getPresenter();
            // A non-null NavigationPresenter that is not a MainPresenter throws ClassCastException
            // here.
            controller = navController == null?null:(MainPresenter)navController;
        }

        return controller;
    }

    /**
     * Returns the mapper's result when a controller is found, else defaultValue; for example, a
     * mapper returning true with a default of false yields false when getController returns null.
     */
    protected <R> R mapController(@NonNull ControllerMapper<MainPresenter, R> mapper, R defaultValue) {
        MainPresenter controller = this.getController();
        return controller != null ?mapper.apply(controller):defaultValue;
    }

    public interface FragmentHost {
        void onFragmentViewCreated(BaseAssistanceFragment fragment);
        void onFragmentAttached(BaseAssistanceFragment fragment);
    }

    public interface ControllerMapper<T, R> {
        R apply(@NonNull T controller);
    }


}
