/*
 * Shows the current vehicle's fuel or battery level on a gauge together with its remaining range
 * and distance unit. onCreate reads whether the screen is round, builds a FuelConfig from the
 * display metrics, sizes the subtitle, sets the container's left margin, and hides the subtitle.
 * Each onVehicleUpdated call schedules a gauge update 250 ms later (charge for an electric
 * vehicle, fuel otherwise), reveals the subtitle, and writes the styled range text. It then picks
 * a normal or alert icon depending on the low-fuel alert. The presenter is injected through the
 * constructor and is handed to the base class through createPresenter.
 */
package com.prireto.jaguar.feature.fuel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.DrawableUtils;
import com.prireto.jaguar.feature.fuel.widget.FuelGaugeView;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;
import com.prireto.jaguar.widget.TextSpanBuilder;

import jlr.sharedlib.model.CurrentVehicle;

public class FuelActivity
        extends DeviceInfo
        implements FuelContract.FuelView {

    @Bind(R.id.fuelgaugeview) FuelGaugeView fuelGaugeView;
    @Bind(R.id.fuel_range_textview) TextView rangeTextView;
    @Bind(R.id.fuel_range_subtitle_textview) TextView rangeSubtitleTextView;
    @Bind(R.id.climate_control_start_container) View viewContainer;

    /**
     * Set in onCreate and read by onVehicleUpdated, so vehicle updates must arrive after onCreate.
     */
    private FuelConfig config;
    private final FuelContract presenter;

    public static void start(Context context, boolean isRound) {
        final Intent intent = new Intent(context, FuelActivity.class);
        intent.putExtra("key_is_round", isRound);
        context.startActivity(intent);
    }

    public FuelActivity() {
        this(FuelPresenterFactory.create());
    }

    public FuelActivity(FuelContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Both update methods drive the same gauge: this one with the fuel level, updateChargeLevel
     * below with the charge state.
     */
    final void updateFuelLevel(CurrentVehicle currentVehicle) {
        fuelGaugeView.setFuelLevel(currentVehicle.getVehicleState().getFuelLevel());
    }

    final void updateChargeLevel(CurrentVehicle currentVehicle) {
        float currentValue = currentVehicle.getVehicleState().getChargeState();
        fuelGaugeView.setFuelLevel(currentValue);
    }

    protected FuelContract getOsVersion() {
        return presenter;
    }

    @Override
    public void onVehicleUpdated(CurrentVehicle currentVehicle) {
        if(currentVehicle.isBEV()) {
            // postDelayed runs the update on the gauge view's thread 250 ms later, not inline.
            fuelGaugeView.postDelayed(ElectricRangeUpdate.create(this, currentVehicle), 250);
        } else {
            fuelGaugeView.postDelayed(FuelRangeUpdate.create(this, currentVehicle), 250);
        }

        // Reverses the INVISIBLE state set in onCreate, so the subtitle appears only once vehicle
        // data exists.
        rangeSubtitleTextView.setVisibility(View.VISIBLE);
        rangeTextView.setText(currentVehicle.getVehicleState().getRange());

        // Joins the uppercased range with a space and the uppercased unit; for example, range
        // "245" and unit "mi" give "245 MI". The range and the unit take sizes and typefaces from
        // the range and subtitle views respectively.
        CharSequence rangeAndDistanceString = TextSpanBuilder.of(currentVehicle.getVehicleState().getRange().toUpperCase(), " " + currentVehicle.getVehicleState().getDistanceUnit().toUpperCase())
                .textSize(config.valueTextSize)
                .typeface(rangeTextView.getTypeface())
                .secondaryTypeface(rangeSubtitleTextView.getTypeface())
                .secondaryTextSize(config.subtitleTextSize)
                .color(getResources().getColor(R.color.grayish))
                .build();

        rangeTextView.setText(rangeAndDistanceString);

        Drawable drawable;

        // On a low-fuel alert, the subtitle turns to the error colour and gets the error-styled
        // icon plus a content description; the icon is the electric version for BEVs in both
        // branches.
        if (currentVehicle.isLowFuelAlertActive()) {
            rangeSubtitleTextView.setTextColor(getResources().getColor(R.color.menu_background_error));

            drawable = DrawableUtils.getStyledDrawable(getResources(), currentVehicle.isBEV() ? R.drawable.icon_fuel_range_ev : R.drawable.icon_fuel_range, R.style.FuelGaugeError);

            rangeSubtitleTextView.setContentDescription(getResources().getString(R.string.test_automation_strings_needs_immediate_attention));

        } else {
            drawable = DrawableUtils.getStyledDrawable(getResources(), currentVehicle.isBEV() ? R.drawable.icon_fuel_range_ev : R.drawable.icon_fuel_range, R.style.FuelGaugeNormal);
        }

        // Puts the chosen icon at the start of the subtitle, sized to its intrinsic bounds.
        rangeSubtitleTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

    }

    @Override protected int getLayoutId() {
        return R.layout.activity_fuel;
    }

    /**
     * Gives the base class the constructor-injected presenter.
     */
    @Override protected TermsLifecycleCallbacks createPresenter() {
        return getOsVersion();
    }

    @Override
    protected BaseViewContract getViewContract() {
        return getFuelView();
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

    protected FuelContract.FuelView getFuelView() {
        return this;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rangeSubtitleTextView.setVisibility(View.INVISIBLE);

        // Defaults to the round layout when the extra is missing.
        boolean isRound = getIntent().getBooleanExtra("key_is_round", true);

        config = new FuelConfig.FuelConfigBuilder(isRound, getResources().getDisplayMetrics()).build();
        // Pixel units, because the config sizes come from the display metrics.
        rangeSubtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.subtitleTextSize);
        // The cast requires the container's parent to be a FrameLayout; only the left margin is
        // set, and the others are reset to zero.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewContainer.getLayoutParams();
        layoutParams.setMargins(config.containerMarginLeft, 0, 0, 0);
        viewContainer.setLayoutParams(layoutParams);

    }

}
