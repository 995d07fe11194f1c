/*
 * Guice module that maps the app's view contracts and service interfaces to concrete classes.
 * configure() declares 30 linked bindings. Twenty-seven map a view contract interface to one
 * activity each, and three map preferences, the service factory and the HTTP transport to their
 * implementations. Code that asks the injector for one of these interfaces receives the bound
 * class, so changing a target changes every injection point of that contract. No scope is set
 * here, so an instance's lifetime comes from the target class or Guice's unscoped default.
 */
package com.prireto.jaguar.app;

import com.google.inject.AbstractModule;
import com.prireto.jaguar.api.HttpClient;
import com.prireto.jaguar.api.contracts.HttpTransport;
import com.prireto.jaguar.api.contracts.ServiceFactory;
import com.prireto.jaguar.api.request.TransactionFactory;
import com.prireto.jaguar.app.models.Preferences;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.AccountSettingsActivity;
import com.prireto.jaguar.app.views.AlertActivity;
import com.prireto.jaguar.app.views.ChargePeriodActivity;
import com.prireto.jaguar.app.views.ChargingActivity;
import com.prireto.jaguar.app.views.CommunicationPreferencesActivity;
import com.prireto.jaguar.app.views.ContactDetailsSettingsActivity;
import com.prireto.jaguar.app.views.DepartureTimersActivity;
import com.prireto.jaguar.app.views.DepartureTimersCreateModifyActivity;
import com.prireto.jaguar.app.views.EcoChargeActivity;
import com.prireto.jaguar.app.views.FuelFiredHeaterActivity;
import com.prireto.jaguar.app.views.JourneyActivity;
import com.prireto.jaguar.app.views.JourneyRouteActivity;
import com.prireto.jaguar.app.views.LoginActivity;
import com.prireto.jaguar.app.views.MainActivity;
import com.prireto.jaguar.app.views.MainSettingsActivity;
import com.prireto.jaguar.app.views.MaxChargeActivity;
import com.prireto.jaguar.app.views.NotificationPrefsActivity;
import com.prireto.jaguar.app.views.PreserveRangeActivity;
import com.prireto.jaguar.app.views.PrivacyPolicyActivity;
import com.prireto.jaguar.app.views.SecurityActivity;
import com.prireto.jaguar.app.views.SubscriptionDescriptionSettingsActivity;
import com.prireto.jaguar.app.views.SubscriptionDetailsSettingsActivity;
import com.prireto.jaguar.app.views.SubscriptionSettingsActivity;
import com.prireto.jaguar.app.views.SwitchSettingsActivity;
import com.prireto.jaguar.app.views.UnitAndDateFormatSettingsActivity;
import com.prireto.jaguar.app.views.VehicleSettingsActivity;
import com.prireto.jaguar.app.views.WelcomeActivity;
import com.prireto.jaguar.app.views.contracts.ActionListener;
import com.prireto.jaguar.app.views.contracts.AlertsView;
import com.prireto.jaguar.app.views.contracts.CalendarView;
import com.prireto.jaguar.app.views.contracts.ConnectionSettingsView;
import com.prireto.jaguar.app.views.contracts.CredentialsView;
import com.prireto.jaguar.app.views.contracts.DateView;
import com.prireto.jaguar.app.views.contracts.DepartureTimerDialogView;
import com.prireto.jaguar.app.views.contracts.DepartureTimersView;
import com.prireto.jaguar.app.views.contracts.DialogHostView;
import com.prireto.jaguar.app.views.contracts.ElectricVehicleView;
import com.prireto.jaguar.app.views.contracts.ErrorView;
import com.prireto.jaguar.app.views.contracts.NotificationPrefsView;
import com.prireto.jaguar.app.views.contracts.OperationStatusView;
import com.prireto.jaguar.app.views.contracts.OperationView;
import com.prireto.jaguar.app.views.contracts.PreferencesView;
import com.prireto.jaguar.app.views.contracts.ProfileSaveView;
import com.prireto.jaguar.app.views.contracts.SecuritySettingsView;
import com.prireto.jaguar.app.views.contracts.SubscriptionPackagesView;
import com.prireto.jaguar.app.views.contracts.SubscriptionView;
import com.prireto.jaguar.app.views.contracts.TextFieldsView;
import com.prireto.jaguar.app.views.contracts.ToggleOptionsView;
import com.prireto.jaguar.app.views.contracts.ToggleView;
import com.prireto.jaguar.app.views.contracts.TripMapView;
import com.prireto.jaguar.app.views.contracts.TripSummaryView;
import com.prireto.jaguar.app.views.contracts.TripsView;
import com.prireto.jaguar.app.views.contracts.TwoFieldView;
import com.prireto.jaguar.app.views.contracts.VehicleDetailsView;

public class AppModule extends AbstractModule {

    @Override
    protected void configure() {
        // Injecting TripsView yields a MainActivity, and injecting DialogHostView yields a
        // LoginActivity. No activity in this module backs more than one contract.
        bind(TripsView.class).to(MainActivity.class);
        bind(DialogHostView.class).to(LoginActivity.class);

        // Go by the targets, not the contract names: DateView resolves to the vehicle settings
        // activity and VehicleDetailsView to the main settings one.
        bind(DateView.class).to(VehicleSettingsActivity.class);
        bind(VehicleDetailsView.class).to(MainSettingsActivity.class);

        /* ALERT VIEW */
        bind(AlertsView.class).to(AlertActivity.class);

         /* SECURITY VIEW */
        bind(OperationView.class).to(SecurityActivity.class);

         /* JOURNEY VIEW */
        bind(TripMapView.class).to(JourneyActivity.class);
        // TripSummaryView resolves to the route activity, while JourneyActivity backs TripMapView
        // instead.
        bind(TripSummaryView.class).to(JourneyRouteActivity.class);

         /* WELCOME VIEW */
        bind(ErrorView.class).to(WelcomeActivity.class);


        /* Account Settings View */
        bind(ToggleView.class).to(AccountSettingsActivity.class);
        // OperationStatusView goes to SwitchSettingsActivity, not to the account settings activity
        // grouped with it.
        bind(OperationStatusView.class).to(SwitchSettingsActivity.class);

        // ConnectionSettingsView and the SecuritySettingsView below resolve to the preserve-range
        // and fuel-fired-heater activities.
        bind(ConnectionSettingsView.class).to(PreserveRangeActivity.class);

        bind(SecuritySettingsView.class).to(FuelFiredHeaterActivity.class);

        // SubscriptionPackagesView is served by the subscription settings list, and the two detail
        // contracts follow below.
        bind(SubscriptionPackagesView.class).to(SubscriptionSettingsActivity.class);

        /* Subscription Settings Views*/
        bind(ProfileSaveView.class).to(SubscriptionDetailsSettingsActivity.class);
        // TwoFieldView is backed by the description activity, not by the details one above.
        bind(TwoFieldView.class).to(SubscriptionDescriptionSettingsActivity.class);

        /* User/Profile Settings Views*/
        bind(TextFieldsView.class).to(ContactDetailsSettingsActivity.class);
        // PreferencesView here means the unit and date format activity, not the IPreferences model
        // bound further down.
        bind(PreferencesView.class).to(UnitAndDateFormatSettingsActivity.class);
        bind(ToggleOptionsView.class).to(CommunicationPreferencesActivity.class);

        /*Electric Vehicle View*/
        bind(ElectricVehicleView.class).to(ChargingActivity.class);
        // Calendar, credentials and subscription contracts all land on charging-related
        // activities, so injecting any of them gives that activity.
        bind(CalendarView.class).to(MaxChargeActivity.class);
        bind(CredentialsView.class).to(EcoChargeActivity.class);
        bind(SubscriptionView.class).to(ChargePeriodActivity.class);

        /* DepartureTimer Views */
        bind(DepartureTimersView.class).to(DepartureTimersActivity.class);
        bind(DepartureTimerDialogView.class).to(DepartureTimersCreateModifyActivity.class);

        /* Notification Preference View*/
        bind(NotificationPrefsView.class).to(NotificationPrefsActivity.class);

        // The binding is module-wide, so every injected ActionListener is a PrivacyPolicyActivity.
        bind(ActionListener.class).to(PrivacyPolicyActivity.class);

        // The remaining bindings serve non-view code: preferences, the transaction factory and the
        // HTTP client.
        bind(IPreferences.class).to(Preferences.class);
        bind(ServiceFactory.class).to(TransactionFactory.class);
        // Guice rejects the module if an interface is bound twice, so each contract can have only
        // one target.
        bind(HttpTransport.class).to(HttpClient.class);
    }
}
