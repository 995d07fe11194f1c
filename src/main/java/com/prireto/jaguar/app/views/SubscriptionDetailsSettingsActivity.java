/*
 * Shows one subscription package's expiry date, an entry that opens its full description, and an
 * optional renew entry. SubscriptionRenewPresenter supplies the data through showProfile. Tapping
 * the description opens SubscriptionDescriptionSettingsActivity with the title and description as
 * extras. Tapping renew opens a web shop page in a browser for the selected vehicle. The EXTRA_
 * constants are the keys the list screen uses to launch this one, and onSaveInstanceState writes
 * the presenter's current values back under the same keys.
 */
package com.prireto.jaguar.app.views;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import timber.log.Timber;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.SubscriptionRenewPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.ProfileSaveView;
import com.prireto.jaguar.widget.view.SettingsItem;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings_subscription_details)
@ContextSingleton
public class SubscriptionDetailsSettingsActivity extends SettingsActivity implements ProfileSaveView {

    /**
     * SubscriptionSettingsActivity and SubscriptionDescriptionSettingsActivity read and write
     * these keys too, so changing a value here changes it for both.
     */
    public static final String EXTRA_IS_EXPIRED = "SubscriptionIsExpired";
    public static final String EXTRA_IS_EXPIRING = "SubscriptionIsExpiring";
    public static final String EXTRA_IS_EXPIRED_LESS_THAN_6_MONTH = "SubscriptionIsExpiredLessThen6Month";
    public static final String EXTRA_EXPIRATION_DATE = "SubscriptionExpirationDate";
    public static final String EXTRA_TITLE = "SubscriptionTitle";
    public static final String EXTRA_DESCRIPTION = "SubscriptionDescription";

    @Inject
    SubscriptionRenewPresenter presenter;
    @Inject
    JLRAnalytics analytics;

    @InjectView(R.id.subscription_expiry_date)
    SettingsItem expiryDateItem;
    @InjectView(R.id.subscription_description)
    SettingsItem descriptionItem;
    @InjectView(R.id.renew_subscription)
    SettingsItem renewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics.trackPage(JLRAnalytics.PageName.SUBSCRIPTION_DETAILS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The value stored under each launch key comes from the presenter, so a recreated screen
        // finds the same six entries it was started with.
        outState.putBoolean(EXTRA_IS_EXPIRED_LESS_THAN_6_MONTH, presenter.isExpiredLessThan6Months());
        outState.putBoolean(EXTRA_IS_EXPIRED, presenter.isExpired());
        outState.putBoolean(EXTRA_IS_EXPIRING, presenter.isExpiring());
        outState.putString(EXTRA_EXPIRATION_DATE, presenter.getExpirationDate());
        outState.putString(EXTRA_TITLE, presenter.getTitle());
        outState.putString(EXTRA_DESCRIPTION, presenter.getDescription());
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void onSettingInteraction(SettingsItem item,
            SettingsItem.SettingInteraction interaction) {
        // Items are compared by reference with the injected views. The expiry-date item has no
        // branch, so tapping it does nothing.
        if (item == descriptionItem) {
            openDescriptionPage();
        } else if (item == renewItem) {
            openRenewalPage();
        }
    }

    private void openRenewalPage() {
        // The base address comes from preferences, with the literal passed in as the argument. The
        // selected vehicle's VIN is appended as the carvin query parameter.
        Uri uri = Uri.parse(preferences.getECommerceUrlAddress("https://shop.vehicle-portal.example/uk/service/subscriptions/index") + "?carvin=" + preferences.getSelectedVehicleVin());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openDescriptionPage() {
        // Only the title and description are passed on; the description screen needs nothing else.
        Intent intent = new Intent(this, SubscriptionDescriptionSettingsActivity.class);
        intent.putExtra(EXTRA_DESCRIPTION, presenter.getDescription());
        intent.putExtra(EXTRA_TITLE, presenter.getTitle());
        startActivity(intent);
    }

    @Override
    public void showProfile(String profileName, String expirationDate,
            boolean isExpired, boolean isExpiring, boolean isExpiredLessThan6Month, boolean canBeRenewed) {

        expiryDateItem.setDescriptionAnimated(expirationDate, true);
        // Renew is visible only when the package is expired or expiring, also expiring or expired
        // for less than six months, and renewable. For example, a renewable package that expired
        // eight months ago gives expired true, lessThan6Month false and expiring false, so renew
        // is hidden. A renewable package that is expiring shows renew.
        if (isExpired || isExpiring) {
            expiryDateItem.setDescriptionColor(Color.RED);
            if (!(isExpiredLessThan6Month || isExpiring) || !canBeRenewed) {
                renewItem.setVisibility(View.GONE);
            } else {
                renewItem.setVisibility(View.VISIBLE);
            }
        } else {
            // In this case the expiry text keeps its default colour and renew is hidden.
            renewItem.setVisibility(View.GONE);
        }

        showTitle(profileName);
    }

    @Override
    public void onReady() {
        // Any call to onReady closes the screen; the log ties this to demo mode.
        Timber.d("Somehow ended up in subscription details activity while in demo mode. Finishing");
        finish();
    }
}
