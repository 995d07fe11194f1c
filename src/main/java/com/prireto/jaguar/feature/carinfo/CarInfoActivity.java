/*
 * Shows a vehicle summary screen with eight alert icons, the registration plate and the mileage.
 * The base class receives a PinPresenterFactory presenter through createPresenter, and that
 * presenter drives the screen through the View methods here: plate, mileage, alert updates, and
 * redirects to the not-signed-in and stolen-vehicle screens. onCreate sizes the header from
 * dimensions computed for the display shape, which it reads from the launch intent. It also keeps
 * the subtitles hidden until the matching value arrives.
 */
package com.prireto.jaguar.feature.carinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.ViewUtils;
import com.prireto.jaguar.DrawableUtils;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.widget.TextSpanBuilder;

import java.util.List;

import jlr.sharedlib.model.VehicleAlertState;
import jlr.sharedlib.model.VehicleAlertState.Component;

public class CarInfoActivity extends DeviceInfo implements
        PinPresenterFactory.View {

    @Bind(R.id.car_info_icons_top_row_container)
    View topRowContainer;
    @Bind(R.id.car_info_brake_fluid)
    ImageView brakeFluid;
    @Bind(R.id.car_info_brake_pad)
    ImageView brakePad;
    @Bind(R.id.car_info_coolant)
    ImageView coolant;
    @Bind(R.id.car_info_service)
    ImageView service;
    @Bind(R.id.car_info_oil_level)
    ImageView oilLevel;
    @Bind(R.id.car_info_tyre_pressure)
    ImageView tyrePressure;
    @Bind(R.id.car_info_tyre_pressure_monitoring)
    ImageView tyrePressureMonitoring;
    @Bind(R.id.car_info_washer)
    ImageView washer;

    @Bind(R.id.car_info_registration_plate)
    TextView registrationPlate;
    @Bind(R.id.car_info_registration_plate_subtitle)
    TextView registrationPlateSubtitle;
    @Bind(R.id.car_info_vehicle_mileage)
    TextView mileage;
    @Bind(R.id.car_info_vehicle_mileage_subtitle)
    TextView mileageSubtitle;

    private final PinPresenterFactory presenter;

    /**
     * The platform uses this constructor; the presenter comes from ShowEndAction.create().
     */
    @SuppressWarnings("UnusedDeclaration")
    public CarInfoActivity() {
        this(ShowEndAction.create());
    }

    public CarInfoActivity(PinPresenterFactory presenter) {
        this.presenter = presenter;
    }

    /**
     * Starts the screen and passes the display shape under "key_is_round" for onCreate to read.
     */
    public static void launch(Context context, boolean isRound) {
        Intent intent = new Intent(context, CarInfoActivity.class);
        intent.putExtra("key_is_round", isRound);
        context.startActivity(intent);
    }

    /**
     * Returns the injected presenter; createPresenter hands it to the base class through this
     * method.
     */
    protected PinPresenterFactory getOsVersion() {
        return presenter;
    }

    @Override
    public void setRegistrationPlate(String licencePlateNumber) {
        registrationPlate.setText(licencePlateNumber);
        // The subtitle hidden in onCreate becomes visible only once a plate is set.
        registrationPlateSubtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMileage(String mileage, String unit) {
        // The mileage number follows the plate's current pixel size: a 36px plate gives a 36px
        // number, while a 48px plate gives 30px.
        int maxSize = (int) registrationPlate.getTextSize();
        // Cap the mileage text at 30px when the plate text is 40px or larger.
        if (maxSize >= 40) {
            maxSize = 30;
        }

        // Builds one styled text from the uppercased mileage as prefix and a space plus the
        // uppercased unit as suffix. The suffix uses the subtitle's size and typeface and the
        // grayish color. For "12345" and "km" the text reads "12345 KM".
        CharSequence mileageString = TextSpanBuilder.create(mileage.toUpperCase(),
                " " + unit.toUpperCase())
                .suffixSize((int) mileageSubtitle.getTextSize())
                .suffixTypeface(mileageSubtitle.getTypeface())
                .suffixColor(ContextCompat.getColor(this, R.color.grayish))
                .prefixSize(maxSize)
                .prefixTypeface(registrationPlate.getTypeface()).build();

        this.mileage.setText(mileageString);
        mileageSubtitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateVehicleAlerts(List<VehicleAlertState> vehicleStateList, boolean isElectric) {
        // Resets all eight icons to the default style first, so an alert missing from this list
        // clears any highlight left by an earlier call. With an empty list, every icon ends up
        // default.
        DrawableUtils.setStyledIcon(getResources(), brakeFluid, Component.BRAKE_FLUID.getIcon(), R.style.VehicleInfoDefault);
        DrawableUtils.setStyledIcon(getResources(), brakePad, Component.BRAKE_PAD.getIcon(), R.style.VehicleInfoDefault);
        DrawableUtils.setStyledIcon(getResources(), coolant, Component.COOLANT.getIcon(), R.style.VehicleInfoDefault);
        DrawableUtils.setStyledIcon(getResources(), service, Component.SERVICE_DUE.getIcon(), R.style.VehicleInfoDefault);
        DrawableUtils.setStyledIcon(getResources(), oilLevel, Component.OIL_LEVEL.getIcon(), R.style.VehicleInfoDefault);
        DrawableUtils.setStyledIcon(getResources(), tyrePressure, Component.TYRE_PRESSURE_ALERT.getIcon(), R.style.VehicleInfoDefault);
        DrawableUtils.setStyledIcon(getResources(), tyrePressureMonitoring, Component.TYRE_PRESSURE_MONITORING_FAILURE.getIcon(), R.style.VehicleInfoDefault);
        DrawableUtils.setStyledIcon(getResources(), washer, Component.WASHER_FLUID.getIcon(), R.style.VehicleInfoDefault);

        // Coolant and oil level are hidden for electric vehicles and shown otherwise, so a later
        // call with isElectric false restores them.
        coolant.setVisibility(isElectric ? View.GONE : View.VISIBLE);
        oilLevel.setVisibility(isElectric ? View.GONE : View.VISIBLE);

        for (VehicleAlertState alertState : vehicleStateList) {
            // Stays null for components without a matching view, so after the log line the styling
            // below is skipped.
            ImageView view = null;

            switch (alertState.getComponent()) {
                case BRAKE_FLUID:
                    view = brakeFluid;
                    break;
                case BRAKE_PAD:
                    view = brakePad;
                    break;
                case COOLANT:
                    view = coolant;
                    break;
                case SERVICE_DUE:
                    view = service;
                    break;
                case OIL_LEVEL:
                    view = oilLevel;
                    break;
                case TYRE_PRESSURE_ALERT:
                    view = tyrePressure;
                    break;
                case TYRE_PRESSURE_MONITORING_FAILURE:
                    view = tyrePressureMonitoring;
                    break;
                case WASHER_FLUID:
                    view = washer;
                    break;
                default:
                    timber.log.Timber.i("Unexpected type of component: %s", alertState.getComponent());
            }


            boolean needsAttention = alertState.getState() == VehicleAlertState.State.NEEDS_ATTENTION;

            // Any state other than NEEDS_ATTENTION is styled as needing immediate attention.
            boolean immediate = !needsAttention;

            if (view != null) {
                // The content description mirrors the chosen style. If the list holds the same
                // component twice, the later entry overwrites the earlier one.
                String contentDescription = immediate ? getString(R.string.test_automation_strings_needs_immediate_attention) : getString(R.string.test_automation_strings_needs_attention);
                view.setContentDescription(contentDescription);

                DrawableUtils.setStyledIcon(getResources(), view, alertState.getComponent().getIcon(), immediate ? R.style.VehicleInfoNeedsImmediateAttention : R.style.VehicleInfoNeedsAttention);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_car_info;
    }

    @Override
    protected TermsLifecycleCallbacks createPresenter() {
        // Hands the injected presenter to the base class through getOsVersion.
        return getOsVersion();
    }

    @Override
    protected BaseViewContract getViewContract() {
        return getView();
    }

    @Override
    public void showNotSignedIn() {
        // Opens the other screen and finishes this one, so it is not left on the back stack.
        NotSignedInActivity.start(this);
        finish();
    }

    @Override
    public void showStolenVehicle() {
        StolenVehicleActivity.start(this);
        finish();
    }

    protected PinPresenterFactory.View getView() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both subtitles start hidden; setRegistrationPlate and setMileage reveal them.
        registrationPlateSubtitle.setVisibility(View.GONE);
        mileageSubtitle.setVisibility(View.GONE);

        // Defaults to round when the extra is missing, as happens when the activity is started
        // without launch.
        boolean isRound = getIntent().getBooleanExtra("key_is_round", true);

        PinSuccessAction.Builder builder = new PinSuccessAction.Builder(isRound, getResources().getDisplayMetrics());
        // The builder turns the shape flag and display metrics into pixel paddings, text sizes and
        // a subtitle margin.
        final PinSuccessAction dimensions = builder.build();

        topRowContainer.setPadding(0, dimensions.paddingTop, 0, dimensions.paddingBottom);

        // Sizes are set in raw pixels to match the dimension values. setMileage later reads the
        // plate's pixel size back to size the mileage number.
        registrationPlate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.plateTextSize);
        registrationPlateSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.subtitleTextSize);
        ViewUtils.setPadding(registrationPlateSubtitle, 0, dimensions.subtitleMargin, 0, 0);
        mileageSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensions.subtitleTextSize);
        ViewUtils.setPadding(mileageSubtitle, 0, dimensions.subtitleMargin, 0, 0);
    }
}
