/*
 * Builds a padded vertical panel of a title, a description and an OK button, and keeps it hidden
 * until show fills the texts and makes it visible. Tapping the button stores the acceptance under
 * the country code and market that the preferences hold at that moment, records an accepted event
 * and hides the panel. Each call of show records a viewed event.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.services.JLRAnalytics;

/**
 * A panel over the main screen with the terms and conditions of the user's market; accepting
 * them is stored for that market and hides the panel.
 */
public class TermsAndConditionsPanel extends LinearLayout {

    private final TextView titleView;
    private final TextView descriptionView;
    private final Button acceptButton;

    /**
     * This is the only constructor, so the panel is built with attributes, as a layout does.
     */
    public TermsAndConditionsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.vehicle_status_data_background);
        final int padding = getResources().getDimensionPixelSize(R.dimen.screens_margin);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        descriptionView = new TextView(context);
        acceptButton = new Button(context);
        acceptButton.setText(R.string.ok);
        addView(titleView);
        addView(descriptionView);
        addView(acceptButton);
        // The panel starts hidden, and the button has no click listener until show sets one.
        setVisibility(GONE);
    }

    public void show(final JLRAnalytics analytics, final IPreferences preferences, String message, String description) {
        titleView.setText(message);
        descriptionView.setText(description);
        // Each call of show replaces the listener, so a tap uses the preferences and analytics of
        // the latest call.
        acceptButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Country and market are read at tap time, not when show ran, so a selection
                // changed in between is what gets stored.
                preferences.setAcceptedTermsAndConditions(preferences.getSelectedCountryCode(), preferences.getSelectedMarket());
                analytics.trackEvent(JLRAnalytics.EventName.TERMS_AND_CONDITIONS_ACCEPTED);
                hide();
            }
        });
        setVisibility(VISIBLE);
        analytics.trackEvent(JLRAnalytics.EventName.TERMS_AND_CONDITIONS_VIEWED);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
