/*
 * Shows the stolen-vehicle screen for a StolenVehiclePresenter. It hands the presenter the
 * call-button clicks. When the presenter routes away, it starts the home or not-signed-in screen
 * and finishes itself so this screen leaves the back stack. It is launched through start, with no
 * extras.
 */
package com.prireto.jaguar.feature.stolenvehicle;

import android.content.Context;
import android.content.Intent;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.home.HomeActivity;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import rx.Observable;

/**
 * Shown while the phone reports the vehicle stolen, when no remote service may be used; it offers a
 * call to the stolen-vehicle helpline from the phone.
 */
public class StolenVehicleActivity extends DeviceInfo implements StolenVehiclePresenter.StolenVehicleView {

    public static void start(Context context) {
        context.startActivity(new Intent(context, StolenVehicleActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stolen_vehicle;
    }

    @Override
    protected TermsLifecycleCallbacks createPresenter() {
        return new StolenVehiclePresenter();
    }

    @Override
    protected BaseViewContract getViewContract() {
        return this;
    }

    @Override
    public Observable<Void> getCallClicks() {
        // Each subscription listens on the call button; the presenter turns every click into a
        // message to the phone.
        return com.jakewharton.rxbinding.view.RxView.clicks(findViewById(R.id.stolen_vehicle_call));
    }

    @Override
    public void navigateToHome() {
        HomeActivity.start(this);
        // Finishing here keeps back navigation from returning to the stolen-vehicle screen.
        finish();
    }

    @Override
    public void navigateToNotSignedIn() {
        NotSignedInActivity.start(this);
        finish();
    }
}
