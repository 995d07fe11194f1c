/*
 * Lists the selected vehicle's subscription packages, followed by a terms-and-conditions item and
 * a renew item. Taps go to the browser, to the renewal helper in CountryUtils, or to
 * SubscriptionDetailsSettingsActivity. SubscriptionListPresenter sends packages through
 * showPackages, which rebuilds the container on every call. The public static refreshPending flag
 * can be set from anywhere in the process. The next onResume clears it and asks the presenter to
 * reload. The vehicle id is kept in the saved state under EXTRA_VEHICLE_ID.
 */
package com.prireto.jaguar.app.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import timber.log.Timber;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.AbstractSubscriptionPackage;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.SubscriptionListPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.SubscriptionPackagesView;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.widget.view.SettingsContainer;
import com.prireto.jaguar.widget.view.SettingsItem;

import java.lang.ref.WeakReference;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;

@ContentView(R.layout.activity_settings_subscriptions)
@ContextSingleton
public class SubscriptionSettingsActivity extends SettingsActivity implements SubscriptionPackagesView {

    public static final String EXTRA_VEHICLE_ID = "SubscriptionSettingsActivity.vehicleId";

    /**
     * One flag is shared by all instances, not kept per screen. It is read and cleared in onResume
     * and also cleared in onCreate.
     */
    public static boolean refreshPending = false;

    @Inject
    SubscriptionListPresenter presenter;
    @Inject
    JLRAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.vehicle_settings_subscriptions);
        // A refresh request raised before this instance was created is dropped here, so the first
        // resume does not reload.
        refreshPending = false;

        analytics.trackPage(JLRAnalytics.PageName.SUBSCRIPTIONS);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the reload call, so a request raised during the reload stays
        // pending for the next resume.
        if (refreshPending) {
            refreshPending = false;
            presenter.showSubscriptions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(EXTRA_VEHICLE_ID, presenter.getVehicleId());
    }

    @Override
    public void onSettingInteraction(SettingsItem item,
            SettingsItem.SettingInteraction interaction) {
        // The two fixed items are matched by view id. Every other item is taken to be a package
        // row whose tag holds its AbstractSubscriptionPackage.
        if (item.getId() == R.id.renew_subscriptions) {
            // The activity is passed inside a WeakReference, so the helper does not hold a strong
            // reference to it.
            CountryUtils.openSubscriptionRenewal(new WeakReference<>((Context) SubscriptionSettingsActivity.this), preferences, preferences.getSelectedVehicleVin());
        } else if (item.getId() == R.id.terms_and_conditions) {
            // The terms page opens only when the FEU feature flag reads false; otherwise the tap
            // does nothing.
            if (!preferences.getFeuFeatureFlag(false)) {
                // The selected country code is appended to the terms address as the last path
                // segment.
                Uri uri = Uri
                        .parse(preferences
                                .getTermsConditionsUrlAddress("https://owner-portal.example/owner-portal-web/about/terms-and-conditions")
                                + "/" + preferences.getSelectedCountryCode());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } else {
            // This cast needs every tappable item apart from the two fixed ones to carry a package
            // tag, as the rows built in showPackages do.
            openSubscriptionDetails((AbstractSubscriptionPackage) item.getTag());
        }
    }

    private void openSubscriptionDetails(
            AbstractSubscriptionPackage packageItem) {
        // The package's state is copied into the extras under the detail screen's keys, with
        // isExpiredLessThen180DaysAgo supplying the six-month flag.
        Intent intent = new Intent(this, SubscriptionDetailsSettingsActivity.class);
        intent.putExtra(SubscriptionDetailsSettingsActivity.EXTRA_IS_EXPIRED, packageItem.isExpired());
        intent.putExtra(SubscriptionDetailsSettingsActivity.EXTRA_IS_EXPIRING, packageItem.isSubscriptionPackageExpiring());
        intent.putExtra(SubscriptionDetailsSettingsActivity.EXTRA_IS_EXPIRED_LESS_THAN_6_MONTH, packageItem.isExpiredLessThen180DaysAgo());
        intent.putExtra(SubscriptionDetailsSettingsActivity.EXTRA_EXPIRATION_DATE, packageItem.getReadableExpiryDate());
        intent.putExtra(SubscriptionDetailsSettingsActivity.EXTRA_TITLE, packageItem.getReadableName());
        intent.putExtra(SubscriptionDetailsSettingsActivity.EXTRA_DESCRIPTION, packageItem.getReadableDescription());
        startActivity(intent);
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void showPackages(List<AbstractSubscriptionPackage> packages) {
        SettingsContainer container = getSettingsContainer();
        // The fixed items are fetched before removeAllViews so they can be attached again after
        // the package rows.
        SettingsItem renewItem = container.getSettingsItem(R.id.renew_subscriptions);
        SettingsItem termsItem = container.getSettingsItem(R.id.terms_and_conditions);
        container.removeAllViews();

        for (AbstractSubscriptionPackage currentItem : packages) {
            // Invalid packages and packages without a readable name get no row.
            if (!currentItem.isValid() || currentItem.getReadableName() == null) {
                continue;
            }

            SettingsItem subscription = new SettingsItem(this);
            subscription.setTitle(currentItem.getReadableName());
            subscription.setOnSettingIteractionListener(this);
            subscription.setClickable(true);
            subscription.setTag(currentItem);
            // The id is the settings container's child count before this row is added.
            subscription.setId(getSettingsContainer().getChildCount());
            subscription.setDescriptionAnimated(currentItem.getReadableExpiryDate(), true);
            // An expiring or expired package shows its expiry date in red; other rows keep the
            // default colour.
            if (currentItem.isSubscriptionPackageExpiring() || currentItem.isExpired()) {
                subscription.setDescriptionColor(Color.RED);
            }
            container.addView(subscription);
        }
        // The order in the rebuilt list is package rows, then terms, then renew.
        container.addView(termsItem);
        // Renewal availability depends on the VIN and the country code. The renew item is always
        // attached again and only hidden when renewal is not available.
        boolean shouldShowSubscription = CountryUtils.isRenewalAvailable(preferences.getSelectedVehicleVin(), preferences.getSelectedCountryCode());
        container.addView(renewItem);
        if (shouldShowSubscription) {
            renewItem.setVisibility(View.VISIBLE);
        } else {
            renewItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReady() {
        // Any call to onReady closes the screen; the log links this to demo mode.
        Timber.d("Somehow ended up in subscription settings activity while in demo mode. Finishing");
        finish();
    }
}
