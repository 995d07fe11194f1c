/*
 * Error screen that shows a title and description passed as string resource ids in intent extras,
 * which start puts together. The presenter is injected through the constructor, and the
 * no-argument form gets it from PinSuccessAction.create(). The base class is given the layout id,
 * the presenter and this activity as the view contract through the overridden hooks. On
 * not-signed-in or stolen-vehicle events, it opens the matching screen and finishes itself so the
 * error screen is not left underneath.
 */
package com.prireto.jaguar.feature.error;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import butterknife.Bind;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

public class ErrorActivity
        extends DeviceInfo
        implements ErrorContract.ErrorView {

    /**
     * Filled by binding rather than findViewById; they stay null until the base class binds the
     * layout.
     */
    @Bind(R.id.error_textview_title) TextView titleTextView;
    @Bind(R.id.error_textview_description) TextView descriptionTextView;

    private final ErrorContract presenter;

    public ErrorActivity() {
        this(PinSuccessAction.create());
    }

    public ErrorActivity(ErrorContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Both extras are always set here, so activities opened this way always carry a title and a
     * description id.
     */
    public static void start(Context context, int titleResourceId, int descriptionResourceId) {
        final Intent intent = new Intent(context, ErrorActivity.class);

        intent.putExtra("KEY_ERROR_TITLE", titleResourceId);
        intent.putExtra("KEY_ERROR_DESCRIPTION", descriptionResourceId);
        context.startActivity(intent);
    }

    /**
     * Returns this activity as the error view; getViewContract passes it to the base class.
     */
    protected ErrorContract.ErrorView getOsVersion() {
        return this;
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_error;
    }

    @Override protected TermsLifecycleCallbacks<ErrorContract.ErrorView> createPresenter() {
        return presenter;
    }

    @Override
    protected BaseViewContract getViewContract() {
        return getOsVersion();
    }

    @Override
    public void onNotSignedIn() {
        NotSignedInActivity.start(this);
        finish();
    }

    @Override
    public void onStolenVehicle() {
        StolenVehicleActivity.start(this);
        finish();

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bound views are used right after super.onCreate, so they must already be bound by
        // then.
        Intent intent = getIntent();
        titleTextView.setText(intent.getIntExtra("KEY_ERROR_TITLE", 0));
        descriptionTextView.setText(intent.getIntExtra("KEY_ERROR_DESCRIPTION", 0));

        // High-density screens get 16sp text; for example, density 2.0 qualifies and 1.5 keeps the
        // layout's sizes.
        if (getResources().getDisplayMetrics().density >= 1.75f) {
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

}
