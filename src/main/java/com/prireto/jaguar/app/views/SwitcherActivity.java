/*
 * Abstract base for screens that show a vehicle operation as an on/off switcher, with a name, a
 * description and a last-updated time. Subclasses supply the VehicleOperationPresenter through
 * getSwitcherPresenter, which also serves as the navigation presenter. Switcher toggles become
 * requestOperation calls and mark the operation as performed in preferences. The presenter drives
 * the view through the ConnectionView methods. A StatusPresenter follows resume and pause. A
 * ServiceErrorPresenter is created in onCreate and unregistered in onDestroy.
 */
package com.prireto.jaguar.app.views;

import android.os.Bundle;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import timber.log.Timber;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.VehicleOperationPresenter;
import com.prireto.jaguar.app.views.contracts.ConnectionView;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.view.SwitcherContainer;
import com.cyvovel.tf2.app.error.ServiceErrorPresenter;
import com.cyvovel.tf2.app.error.StatusPresenter;
import com.cyvovel.tf2.app.notify.NotificationListener;
import com.cyvovel.tf2.app.view.ViewModelListener;
import com.cyvovel.tf2.app.viewmodel.RemoteCommandState;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_switcher)
@ContextSingleton
public abstract class SwitcherActivity extends NavigationActivity implements ConnectionView,
        SwitcherContainer.OnSwitcherInteractionListener, ViewModelListener, NotificationListener {

    /**
     * This string is the same as SwitchSettingsActivity.EXTRA_VEHICLE_VIN, so the two keys can be
     * used in place of each other.
     */
    public static final String EXTRA_VEHICLE_VIN = "SwitchSettingsActivity.vehicleVin";

    @InjectView(R.id.tv_desc)
    TextView descriptionView;
    @InjectView(R.id.switch_container)
    SwitcherContainer switcherContainer;
    @InjectView(R.id.status_last_updated)
    TextView lastUpdatedView;

    /**
     * Created in onCreate and released in onDestroy, so it lasts as long as the activity.
     * loadingHelper, by contrast, is tied to resume and pause.
     */
    private ServiceErrorPresenter refreshHelper;
    private StatusPresenter loadingHelper;


    @Override
    public NavigationPresenter getPresenter() {
        return getSwitcherPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingHelper = new StatusPresenter(this, this, preferences);
        refreshHelper = new ServiceErrorPresenter(this, this,
                preferences);
        // This must come after super.onCreate, because it uses the injected switcherContainer.
        switcherContainer.setOnSwitcherInteractionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getSwitcherPresenter().trackScreen();

        loadingHelper.register();
        // Registering on resume and unregistering on pause must stay paired, because EventBus
        // throws when a registered subscriber is registered again.
        EventBus.getDefault().register(loadingHelper);
    }


    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(loadingHelper);
        loadingHelper.unregister();
        super.onPause();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showName(String title) {
        switcherContainer.setName(title);
        showTitle(title);
    }

    @Override
    public void showError(String message) {
        // Errors are shown in the switcher's name slot; the screen title is left unchanged.
        switcherContainer.setName(message);
    }

    @Override
    public void showDescription(String description) {
        descriptionView.setText(description);
    }

    @Override
    public void onReady() {
        Timber.d("Somehow ended up in switch settings activity while in demo mode. Finishing");
        finish();
    }

    @Override
    public void onSwitcherInteraction(RemoteCommandState state) {
        // When the network is missing, the switcher is reset to the presenter's active state, so
        // the user's toggle is not left showing.
        if (!state.isNetworkAvailable()) {
            switcherContainer.setCheckedAnimated(getSwitcherPresenter().getActiveState(), false);
        }
    }

    @Override
    protected void onDestroy() {
        refreshHelper.unregister();
        super.onDestroy();
    }

    @Override
    public void setLoading(boolean loading) {
        // While loading, the whole switcher container is disabled.
        switcherContainer.setEnabled(!loading);
    }

    @Override
    public void setButtonsState(boolean enabled, boolean enableOnState, boolean enableOffState) {
        switcherContainer.updateCheckedState(enabled, enableOnState, enableOffState);
    }

    @Override
    public void showMessage(String message) {
        // The one-argument form passes an empty title and makes the message visible.
        showMessage("", message, true);
    }

    @Override
    public void showMessage(String title, String description, boolean isVisible) {
        super.showMessage(title, description, isVisible);

        // Every message shown through this method also calls update(true) on the presenter.
        getSwitcherPresenter().update(true);
    }



    public abstract VehicleOperationPresenter getSwitcherPresenter();

    @Override
    public void onSwitcherInteraction(SwitcherContainer.SwitcherInteraction interaction) {
        if (interaction == SwitcherContainer.SwitcherInteraction.SWITCH_ON) {
            getSwitcherPresenter().requestOperation(true);
        } else if (interaction == SwitcherContainer.SwitcherInteraction.SWITCH_OFF) {
            getSwitcherPresenter().requestOperation(false);
        }
        // Runs for every interaction, including ones that are neither on nor off.
        // SwitchSettingsActivity reads the same preference before enabling its switch again.
        preferences.setOperationPerformed(getSwitcherPresenter().getOperationType(), true);
    }

    @Override
    public void onDataUpdated(boolean isLoading, Date timestamp) {
        // While loading, this shows the updating text; otherwise it shows text built from the
        // timestamp by DateUtils2.
        lastUpdatedView
                .setText(isLoading ? getString(R.string.last_updated_updating)
                        : DateUtils2.lastUpdatedText(this, timestamp));
    }
}
