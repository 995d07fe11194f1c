/*
 * Welcome screen with two buttons. Continue opens MainActivity, while take tour opens MainActivity
 * and then TourActivity. Both close this screen, and showProgress closes it as well.
 */
package com.prireto.jaguar.app.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.presenters.TourModePresenter;
import com.prireto.jaguar.app.views.contracts.ErrorView;
import com.cyvovel.tf2.app.view.activity.TourActivity;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_welcome)
@ContextSingleton
public class WelcomeActivity extends NavigationActivity implements ErrorView {

    @Inject
    TourModePresenter welcomeController;

    @InjectView(R.id.continue_to_app)
    Button continueButton;

    @InjectView(R.id.take_tour)
    Button takeTourButton;

    @InjectView(R.id.header_back)
    View backHeader;

    public static final String ALERT_EXTRA = "AlertActivity.alert";

    /**
     * Handles both buttons in one listener by view id.
     */
    private View.OnClickListener clickListener3 = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
            case R.id.take_tour:
                // Main is started before the tour, so the tour sits on top and back from it leads
                // to main instead of this finished screen.
                launchNextScreen(false);
                launchNextScreen(true);
                finish();
                break;
            case R.id.continue_to_app:
                launchNextScreen(false);
                finish();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.welcome);

        continueButton.setOnClickListener(clickListener3);
        takeTourButton.setOnClickListener(clickListener3);
        // INVISIBLE keeps the header's layout space while hiding the back control.
        backHeader.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress() {
        finish();
    }

    protected void launchNextScreen(boolean launchTour) {
        Intent intent = new Intent(this, launchTour ? TourActivity.class: MainActivity.class);
        startActivity(intent);
    }

    @Override
    public NavigationPresenter<?> getPresenter() {
        return welcomeController;
    }
}
