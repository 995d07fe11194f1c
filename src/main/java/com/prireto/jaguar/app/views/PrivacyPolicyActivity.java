/*
 * Two intent extras steer it: the acceptance flag decides whether the accept and decline buttons
 * appear, and the destination string is carried through unchanged and handed back in the result.
 * Both button paths call the presenter first, then set the result, then finish; the result has to
 * be set before finish for the caller to receive it. As an ActionListener it can also be driven
 * from outside: onAction accepts, and onActionWithValue fills the policy text.
 */
package com.prireto.jaguar.app.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.PrivacyPolicyPresenter;
import com.prireto.jaguar.app.views.contracts.ActionListener;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 * Shows the privacy policy. Opened to be accepted, it returns RESULT_OK with the flow it was
 * opened for once the user accepts, and signs the user out if the user declines; opened from a
 * menu, it only shows the text.
 */
@ContentView(R.layout.activity_privacy_policy)
@ContextSingleton
public class PrivacyPolicyActivity extends RoboFragmentActivity implements ActionListener {

    private static final String EXTRA_ACCEPTANCE_REQUIRED = "PrivacyPolicyActivity.acceptanceRequired";
    private static final String EXTRA_DESTINATION = "PrivacyPolicyActivity.destination";

    @Inject PrivacyPolicyPresenter presenter;

    @InjectView(R.id.privacy_policy_text) TextView policyText;
    @InjectView(R.id.privacy_policy_accept) Button acceptButton;
    @InjectView(R.id.privacy_policy_decline) Button declineButton;

    public static Intent createIntent(Context context, boolean acceptanceRequired) {
        return new Intent(context, PrivacyPolicyActivity.class).putExtra(EXTRA_ACCEPTANCE_REQUIRED, acceptanceRequired);
    }

    public static Intent createIntentWithDestination(Context context, String destination) {
        // Forces acceptance required to true; the destination only comes back through onAction,
        // which the accept button reaches only when it is shown.
        return createIntent(context, true).putExtra(EXTRA_DESTINATION, destination);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as false, so an intent without it gives the read-only view with
        // both buttons gone.
        final int buttons = getIntent().getBooleanExtra(EXTRA_ACCEPTANCE_REQUIRED, false) ? View.VISIBLE : View.GONE;
        acceptButton.setVisibility(buttons);
        declineButton.setVisibility(buttons);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAction();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.logout();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onAction() {
        presenter.acceptPrivacyPolicy();
        // Opened through createIntent, no destination extra exists, so the result carries null
        // under EXTRA_PRIVACY_POLICY_FLOW.
        setResult(RESULT_OK, new Intent().putExtra(LoginActivity.EXTRA_PRIVACY_POLICY_FLOW, getIntent().getStringExtra(EXTRA_DESTINATION)));
        finish();
    }

    @Override
    public void onActionWithValue(String value) {
        policyText.setText(value);
    }
}
