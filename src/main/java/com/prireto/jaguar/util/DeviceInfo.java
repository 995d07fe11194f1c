package com.prireto.jaguar.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.app.JLRApplication;

import butterknife.ButterKnife;

/**
 * What the device can do right now, and the watch screens' base: each screen gives its layout, its
 * presenter and the view it shows the presenter, and the base binds the layout's views and keeps
 * the presenter attached while the screen exists.
 */
public abstract class DeviceInfo extends Activity {
    private TermsLifecycleCallbacks presenter;

    protected abstract int getLayoutId();

    protected abstract TermsLifecycleCallbacks createPresenter();

    protected abstract BaseViewContract getViewContract();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds its views, and the presenter is attached
        // only after binding, so the view it receives already has its views bound.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        AppLocator.connect(this);
        presenter = createPresenter();
        presenter.attachView(getViewContract());
    }

    @Override
    protected void onDestroy() {
        // Detaches before unbinding, so the presenter lets go of the view before its bound views
        // are released.
        presenter.detachView();
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    public static boolean isNetworkConnected() {
        // Uses the application instance, so no activity is needed. A missing service or no active
        // network gives false.
        ConnectivityManager manager = (ConnectivityManager) JLRApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * False while the device is in airplane mode, when nothing can reach the vehicle.
     */
    public static boolean isPhoneAvailable() {
        // A missing setting reads as 0, which counts as not in airplane mode.
        return Settings.Global.getInt(JLRApplication.getInstance().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0;
    }
}
