/*
 * Shows a vehicle assistance screen with call buttons, VIN and registration fields, a last-updated
 * status line and a small animated journey menu. The hosting controller fills the screen through
 * the public setters, and call and sign-out taps go back to it through getController; when no
 * controller is found, those taps do nothing. A VehicleUpdatePresenter is built in onViewCreated
 * and registered on the default EventBus. It is refreshed on each onResume, told to track when the
 * fragment becomes visible, and reports back through onDataUpdated. The presenter is unregistered
 * and dropped in onDetach, and also before a new one is built.
 */
package com.prireto.jaguar.widget.assistance;

import de.greenrobot.event.EventBus;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.presenters.MainPresenter;
import com.prireto.jaguar.app.views.MainSettingsActivity;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.view.DataUpdateListener;

import java.util.Date;

import roboguice.RoboGuice;

public class AssistanceFragment extends BaseAssistanceFragment implements View.OnClickListener, DataUpdateListener
{
    private TextView lastUpdatedStatus;
    private VehicleUpdatePresenter presenter;

    /**
     * Last state applied by setJourneyMenuOpen; it starts false, so the first tap on the more
     * button opens the menu.
     */
    private boolean journeyMenuOpen;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_assistance, null);
        view.findViewById(R.id.call_assistance).setOnClickListener(callClickListener);
        view.findViewById(R.id.call_stolen_vehicle_centre).setOnClickListener(callClickListener);

        view.findViewById(R.id.journey_bar_more).setOnClickListener(this);
        view.findViewById(R.id.journey_bar_menu_settings).setOnClickListener(this);
        view.findViewById(R.id.journey_bar_menu_sign_out).setOnClickListener(this);

        // The privacy policy entry gets its click listener only inside setupPrivacyPolicy, unlike
        // the other menu entries wired above.
        setupPrivacyPolicy(view.findViewById(R.id.journey_bar_menu_privacy_policy));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        lastUpdatedStatus = (TextView) view.findViewById(R.id.assistance_last_updated_status);

        // Runs after super.onViewCreated, which reports the view to the host activity; the
        // presenter must exist before onResume calls refresh on it.
        initPresenter();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        presenter.refresh();
    }

    @Override
    protected void onUserVisibilityChanged(boolean visible)
    {
        if (visible)
        {
            presenter.trackAssistance();
        }
    }

    /**
     * Each setter below writes straight into the current view and does nothing when there is none,
     * so values set before onCreateView or after the view is destroyed are not kept.
     */
    public void setVin(String vin)
    {
        if (getView() != null)
        {
            ((TextView) getView().findViewById(R.id.vin)).setText(vin);
        }
    }

    public void setRegistrationNumber(String registrationNumber)
    {
        if (getView() != null)
        {
            ((TextView) getView().findViewById(R.id.registration_number)).setText(registrationNumber);
        }
    }

    public void setCallAssistanceEnabled(boolean enable)
    {
        if (getView() != null)
        {
            getView().findViewById(R.id.call_assistance).setEnabled(enable);
        }
    }

    public void setStolenVisible(boolean visible)
    {
        if (getView() != null)
        {
            // GONE rather than INVISIBLE, so the hidden stolen-vehicle row and its label take no
            // space in the layout.
            int visibility = visible ? View.VISIBLE : View.GONE;
            getView().findViewById(R.id.assistance_stolen).setVisibility(visibility);
            getView().findViewById(R.id.assistance_stolen_label).setVisibility(visibility);
        }
    }

    public void setCallStolenEnabled(boolean enable)
    {
        if (getView() != null)
        {
            getView().findViewById(R.id.call_stolen_vehicle_centre).setEnabled(enable);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        releasePresenter();
    }

    private void initPresenter()
    {
        // Dropping any earlier presenter first means a recreated view, which runs onViewCreated
        // again while the fragment stays attached, cannot leave a second presenter registered on
        // the bus.
        releasePresenter();
        IPreferences preferences = RoboGuice.getInjector(getActivity()).getInstance(IPreferences.class);
        presenter = new VehicleUpdatePresenter(this, preferences);
        // Registration on the event bus is paired with the unregister call in releasePresenter;
        // each presenter instance must be removed exactly once.
        EventBus.getDefault().register(presenter);
    }

    private void releasePresenter()
    {
        if (presenter != null)
        {
            EventBus.getDefault().unregister(presenter);
            presenter = null;
        }
    }

    private View.OnClickListener callClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Null when there is no activity, when the activity is not a TripsView or when it has
            // no presenter; the tap is then ignored.
            MainPresenter presenter = getController();
            if (presenter != null)
            {

                switch (view.getId())
                {

                    case R.id.call_assistance:
                        presenter.callAssistanceContact();
                        break;
                    case R.id.call_stolen_vehicle_centre:
                        presenter.callStolenCentre();
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.journey_bar_more:
                setJourneyMenuOpen(!journeyMenuOpen);
                break;

            case R.id.journey_bar_menu_settings:
            {
                Intent intent = new Intent(getActivity(), MainSettingsActivity.class);
                // Started through the activity, so the result for request code 2 goes to the
                // activity's onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(intent, 2);
                setJourneyMenuOpen(false);
                break;
            }

            case R.id.journey_bar_menu_sign_out:
            {
                MainPresenter presenter = getController();
                if (presenter != null)
                {
                    // The menu closes only when a controller was found; otherwise the tap leaves
                    // the menu open.
                    presenter.reloadVehicleData();
                    setJourneyMenuOpen(false);
                }
                break;
            }

            case R.id.journey_bar_menu_privacy_policy:
            {
                getContext().startActivity(PrivacyPolicyActivity.createIntent(getContext(), false));
                setJourneyMenuOpen(false);
            }
        }
    }

    private void setJourneyMenuOpen(boolean open)
    {
        View rootView = getView();
        if (rootView != null)
        {
            if (open)
            {
                showJourneyMenu(rootView);
            }
            else
            {
                hideJourneyMenu(rootView);
            }

            // Recorded only when a view exists, so a toggle without a view leaves the flag
            // unchanged.
            journeyMenuOpen = open;
        }
    }

    private void showJourneyMenu(View rootView)
    {
        View menu = rootView.findViewById(R.id.journey_bar_menu);
        menu.setVisibility(View.VISIBLE);
        // Reset to transparent and 90% scale on every open, so the animation always starts from
        // the same point, even if a hide animation was still running.
        menu.setAlpha(0f);
        menu.setScaleX(0.9f);
        menu.setScaleY(0.9f);
        rootView.findViewById(R.id.journey_bar_menu_settings).setEnabled(true);
        rootView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(true);
        // Pivoting at the bottom edge makes the menu grow upward from the bar; getHeight is zero
        // until the menu has been laid out once.
        menu.setPivotY(menu.getHeight());
        menu.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }
    private void setupPrivacyPolicy(View settingView)
    {
        // Privacy policy entry is only shown for the China flavour
        if ("China".equals("China"))
        {
            settingView.setVisibility(View.VISIBLE);
            settingView.setOnClickListener(this);
        }
        else
        {
            settingView.setVisibility(View.GONE);
        }
    }
    private void hideJourneyMenu(View rootView)
    {
        View menu = rootView.findViewById(R.id.journey_bar_menu);
        // The menu stays VISIBLE after fading out, so these two entries are disabled to stop taps
        // on them while they are transparent.
        rootView.findViewById(R.id.journey_bar_menu_settings).setEnabled(false);
        rootView.findViewById(R.id.journey_bar_menu_sign_out).setEnabled(false);
        menu.animate()
                .alpha(0f)
                .scaleX(0.9f)
                .scaleY(0.9f)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    @Override
    public void onDataUpdated(boolean updating, Date dateTime)
    {
        if (isAdded())
        {
            // isAdded guards getString and getResources, which need an attached activity; while
            // updating is true, the date is ignored.
            lastUpdatedStatus.setText(updating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedMessage(getResources(), dateTime));
        }
    }
}
