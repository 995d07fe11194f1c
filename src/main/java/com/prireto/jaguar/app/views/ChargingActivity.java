/*
 * Android activity that shows an electric vehicle's charge state and lets the user start or stop
 * forced charging, open the charge-period, departure-timer and maximum-charge screens, and pull to
 * refresh. The injected presenter drives the screen through the view contract methods. It pushes
 * vehicle info, status text, button state, charge settings and timestamps into the injected views.
 * The click listeners here call back into the presenter. Listeners are attached in onCreate after
 * super.onCreate, once the injected views are available. A pull-to-refresh either asks the vehicle
 * update presenter to refresh or stops the spinner at once, and onDataUpdated then keeps the
 * spinner in step with the update state.
 */
package com.prireto.jaguar.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.feature.FeatureMode;
import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppConfig;
import com.prireto.jaguar.app.adapters.ChargeElementAdapter;
import com.prireto.jaguar.app.presenters.ChargeScreenPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.models.ev.ChargeButton;
import com.prireto.jaguar.app.models.ev.ElectricVehicleInfo;
import com.prireto.jaguar.app.models.ev.MaxSocValue;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.ElectricVehicleView;
import com.prireto.jaguar.app.views.custom.SwipeRefreshLayoutLtChild;
import com.prireto.jaguar.util.DateUtils2;
import com.prireto.jaguar.widget.dialog.DialogFactory;
import com.prireto.jaguar.widget.view.ChargeElementButton;
import com.prireto.jaguar.widget.view.ChargeView;
import com.prireto.jaguar.widget.view.FlatListView;

import java.util.Date;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_charging)
@ContextSingleton
public class ChargingActivity extends NavigationActivity implements SwipeRefreshLayout.OnRefreshListener, ElectricVehicleView {

    /**
     * The one adapter instance is attached to the list by setupAdapter, and later content arrives
     * through updateFrom in showChargeSetting rather than by swapping adapters.
     */
    private final ChargeElementAdapter adapter = new ChargeElementAdapter();
    @Inject
    ChargeScreenPresenter presenter;
    @Inject
    JLRAnalytics analytics;
    @InjectView(R.id.charge_view)
    ChargeView chargeView;
    @InjectView(R.id.title_charge)
    TextView chargeTitle;
    @InjectView(R.id.status_last_updated)
    TextView lastUpdatedText;

    @InjectView(R.id.swipe_refresher)
    SwipeRefreshLayoutLtChild swipeRefresher;

    @InjectView(R.id.list_view)
    FlatListView listView;

    @InjectView(R.id.charge_button)
    TextView chargeButton;

    @InjectView(R.id.max_charge_button)
    ChargeElementButton maxChargeButton;

    @InjectView(R.id.max_charge_button_lt)
    View maxChargeButtonContainer;

    @InjectView(R.id.next_timer_text)
    TextView nextTimerText;
    
    @InjectView(R.id.timers_card_view)
    View timersCardView;

    @InjectView(R.id.button_set_charge_period)
    ChargeElementButton setChargePeriodButton;

    @InjectView(R.id.button_set_charge_period_container)
    View setChargePeriodContainer;

    /**
     * One of three listeners that setChargeButton swaps onto the charge button according to the
     * button's event value; the null check keeps a click from failing if the presenter field is
     * still unset.
     */
    private final View.OnClickListener chargeButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(presenter!= null) {
                presenter.startForceCharge();
            }
        }
    };

    private final View.OnClickListener chargeStopListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(presenter!= null) {
                presenter.stopForceCharge();
            }
        }
    };
    private final View.OnClickListener chargeActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(presenter!= null) {
                presenter.showErrorMessage();
            }
        }
    };

    /**
     * Clicks do nothing while the preferences report demo mode, so the charge-period screen is
     * never opened in that mode.
     */
    private final View.OnClickListener setPeriodListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (!preferences.isDemoModeActive() && presenter!= null) {
                presenter.openChargePeriod();
            }
        }
    };

    /**
     * Factory method to create an Intent directed to this Activity.
     *
     * @param context context to use together with the Intent.
     * @return the Intent to use for creation of this Activity.
     */
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, ChargingActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every onCreate, so an activity recreated after a configuration change tracks the
        // page again.
        analytics.trackPage(JLRAnalytics.PageName.CHARGING_SCREEN);

        swipeRefresher.setOnRefreshListener(this);

        swipeRefresher.setChildScrollView(findViewById(R.id.scroll_view));

        // setChargingEnabled attaches the same listener again whenever it shows the container;
        // attaching it twice replaces it with itself.
        setChargePeriodButton.setOnClickListener(setPeriodListener);

        maxChargeButton.setOnClickListener(maxSocListener);

        setTitle(R.string.ev_charge_label_title_charge);

        setupAdapter();
    }

    @Override
    public void setLoading(boolean loading) {
        // The card is hidden unless CHARGE_TIMERS is ON and either loading is true or
        // CHARGE_TIMERS_ALWAYS is ON. For example, with CHARGE_TIMERS ON, ALWAYS OFF and loading
        // false, the inner clause is false, its negation is true, and the card goes GONE.
        if (!(AppConfig.CHARGE_TIMERS == FeatureMode.ON) || !(loading || (AppConfig.CHARGE_TIMERS_ALWAYS == FeatureMode.ON))) {
            timersCardView.setVisibility(View.GONE);
        } else {
            // A new listener replaces the previous one each time the card is shown; tapping the
            // card opens the departure timers.
            timersCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.openDepartureTimers();
                }
            });
            timersCardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setChargingEnabled(boolean enabled) {
        // Same rule as setLoading, with enabled in place of loading, applied to the charge-period
        // container.
        if (!(AppConfig.CHARGE_TIMERS == FeatureMode.ON) || !(enabled || (AppConfig.CHARGE_TIMERS_ALWAYS == FeatureMode.ON))) {
            setChargePeriodContainer.setVisibility(View.GONE);
        } else {
            setChargePeriodButton.setOnClickListener(setPeriodListener);
            setChargePeriodContainer.setVisibility(View.VISIBLE);
        }
    }



    private void setupAdapter() {
        listView.setAdapter(adapter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the activity instead of showing any indicator, so a presenter call to showProgress
     * ends this screen.
     */
    @Override public void showProgress() {
        this.finish();
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override public void showVehicleInfo(ElectricVehicleInfo chargeInfo) {
        chargeView.setElectricVehicleStatus(chargeInfo);
    }

    @Override public void showStatus(String status) {
        chargeTitle.setText(status);
    }

    @Override public void setChargeButton(ChargeButton button) {
        // The label is set before the state switch, so even a hidden button (state 1) carries the
        // new text.
        chargeButton.setText(button.getStringRes());
        // 0: active, 1: hidden, 2: inactive but clickable, 3: inactive and disabled
        switch (button.getState()) {
            // A state outside 0 to 3 matches no case and leaves the visibility, background and
            // enabled flag from the previous call.
            case 0:
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setBackgroundResource(R.drawable.button_corner_active);
                chargeButton.setEnabled(true);
                break;
            case 3:
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setBackgroundResource(R.drawable.button_corner_inactive);
                chargeButton.setEnabled(false);
                break;
            case 1:
                // Only visibility and the enabled flag change here; the hidden button keeps
                // whatever background it had.
                chargeButton.setVisibility(View.GONE);
                chargeButton.setEnabled(false);
                break;
            // State 2 looks inactive but stays enabled, so clicks still reach whichever listener
            // the event switch attaches.
            case 2:
                chargeButton.setVisibility(View.VISIBLE);
                chargeButton.setBackgroundResource(R.drawable.button_corner_inactive);
                chargeButton.setEnabled(true);
                break;
        }
        // Events 2, 3 and 4 share the listener that asks the presenter for an error message; any
        // other event value keeps the listener from an earlier call, or none on the first call.
        switch (button.getEvent()) {
            case 0:
                chargeButton.setOnClickListener(chargeButtonListener);
                break;
            case 1:
                chargeButton.setOnClickListener(chargeStopListener);
                break;
            case 2:
            case 3:
            case 4:
                chargeButton.setOnClickListener(chargeActionListener);
                break;
        }

    }

    @Override public void showChargeSetting(ChargeElementAdapter.ChargeElementBuilder element) {
        adapter.updateFrom(element);
    }

    /**
     * Only mode 1 turns the charge view's progress on; modes 0, 2 and 3 turn it off, and any other
     * value changes nothing.
     */
    @Override public void animatePanel(int mode) {
        switch (mode) {
            case 0:
            case 2:
            case 3:
                this.chargeView.setProgress(false);
                break;
            case 1:
                this.chargeView.setProgress(true);
                break;
        }
    }

    @Override public void showTitle2(String departureInfo) {
        this.nextTimerText.setText(departureInfo);
    }

    /**
     * Each call builds and shows a new dialog; the OK button has a null listener, so a tap just
     * dismisses the dialog.
     */
    @Override public void postErrorPanel(String title, String remarks) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(this);
        builder.setTitle(title);
        builder.setMessage(remarks);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    @Override public void setPluggedIn(boolean plugged) {
        // GONE also removes the max-charge controls from the layout, so they take up no space
        // while unplugged.
        this.maxChargeButtonContainer.setVisibility(plugged ? View.VISIBLE : View.GONE);
    }

    @Override public void setMaxSoc(MaxSocValue maxSoc, boolean updating) {
        if (updating) {
            // While saving, the saving label is shown and maxSoc is never read, so a null maxSoc
            // is tolerated only in this branch.
            this.maxChargeButton.setValue(R.string.ev_label_value_saving);
        } else {
            // Uses the default locale, so a value of 80 prints as 80% in that locale's digits; %%
            // yields the literal percent sign.
            this.maxChargeButton.setValue(String.format(Locale.getDefault(), "%d%%", maxSoc.getValue()));
        }
    }

    @Override public void onDataUpdated(boolean updating, Date updateDate) {
        // The spinner stays on if either the caller reports an update or the presenter still has a
        // refresh running, so one source finishing does not hide it while the other is active.
        boolean refreshing = updating || presenter.isRefreshInProgress();
        // While refreshing, the updating label replaces the timestamp; updateDate is only passed
        // to DateUtils2 when nothing is refreshing.
        this.lastUpdatedText.setText(refreshing ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedText(this, updateDate));
        this.swipeRefresher.setRefreshByUpdating(refreshing);
    }

    @Override public void showMessage(String title, String message, boolean onTop) {
        super.showMessage(title, message, onTop);
    }

    /**
     * presenter.refresh decides whether a refresh may start. If it returns true, the vehicle
     * update presenter is asked to refresh and onDataUpdated later drives the spinner; otherwise
     * the spinner the pull gesture started is stopped immediately.
     */
    @Override public void onRefresh() {
        if (presenter.refresh(getApplicationContext())) {
            this.presenter.getVehicleUpdatePresenter().refresh();
        } else {
            this.swipeRefresher.setRefreshing(false);
        }
    }

    /**
     * Whatever value is passed in, this always requests a vehicle update and clears the pull
     * spinner after the base class handles the flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.presenter.getVehicleUpdatePresenter().refresh();
        this.swipeRefresher.setRefreshing(false);
    }

    @Override public void showChargeTime(String timeLabel, String timeValue) {
        setChargePeriodButton.setTitle(timeLabel);
        setChargePeriodButton.setValue(timeValue);
    }

    /**
     * Although declared last, this is initialised with the other fields before onCreate runs, so
     * onCreate can attach it to the max-charge button.
     */
    private final View.OnClickListener maxSocListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (presenter!= null) {
                presenter.openMaxCharge();
            }
        }
    };

}
