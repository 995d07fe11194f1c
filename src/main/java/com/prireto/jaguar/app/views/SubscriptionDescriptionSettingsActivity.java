/*
 * Shows one subscription's title and description on a settings screen. The injected
 * SubscriptionDetailsPresenter fills the screen through showContent. On creation the activity
 * records a page view. When state is saved, it writes the presenter's title and description back
 * under the extra keys that SubscriptionDetailsSettingsActivity defines and uses to launch this
 * screen.
 */
package com.prireto.jaguar.app.views;

import android.os.Bundle;
import android.widget.TextView;

import timber.log.Timber;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.SubscriptionDetailsPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.TwoFieldView;
import com.prireto.jaguar.widget.view.SettingsItem;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_settings_subscription_description)
@ContextSingleton
public class SubscriptionDescriptionSettingsActivity extends SettingsActivity implements TwoFieldView {

    @Inject
    SubscriptionDetailsPresenter presenter;
    @Inject
    JLRAnalytics analytics;

    @InjectView(R.id.subscription_description)
    TextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics.trackPage(JLRAnalytics.PageName.SUBSCRIPTION_SERVICE_DESCRIPTION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These are the same keys the launching intent carries, so saved state and the original
        // extras share one layout.
        outState.putString(SubscriptionDetailsSettingsActivity.EXTRA_TITLE, presenter.getSubscriptionTitle());
        outState.putString(SubscriptionDetailsSettingsActivity.EXTRA_DESCRIPTION, presenter.getSubscriptionDescription());
    }

    /**
     * Left empty, because tapping a setting item does nothing on this screen.
     */
    @Override
    public void onSettingInteraction(SettingsItem item,
            SettingsItem.SettingInteraction interaction) {
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return presenter;
    }

    @Override
    public void showContent(String title, String description) {
        showTitle(title);
        descriptionView.setText(description);
    }

    @Override
    public void onReady() {
        // Any call to onReady closes the screen straight away; the debug log links this case to
        // demo mode.
        Timber.d("Somehow ended up in subscription description activity while in demo mode. Finishing");
        finish();
    }

}
