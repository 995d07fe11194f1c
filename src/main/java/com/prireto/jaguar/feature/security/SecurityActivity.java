/*
 * Hosts the lock screen for a SecurityPresenter. Lock and unlock clicks go to the presenter, which
 * calls requestPin to start PIN entry for the chosen action. Each accepted PIN comes back through
 * onActivityResult into pinResults, where the presenter sends the command. The activity shows the
 * security state on an icon, a text and the two buttons, and a loading view while the vehicle is
 * contacted. It leaves for the not-signed-in or stolen screens, finishing itself.
 */
package com.prireto.jaguar.feature.security;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.feature.climatecontrol.PinResult;
import com.prireto.jaguar.feature.climatecontrol.pinentry.PinEntryActivity;
import com.prireto.jaguar.feature.error.ErrorActivity;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import jlr.sharedlib.model.VehicleSecurityState;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The vehicle's locks: whether it is locked, and lock and unlock, each behind the PIN.
 */
public class SecurityActivity extends DeviceInfo implements SecurityPresenter.SecurityView {
    /**
     * Intent extra holding the screen shape; requestPin reads it back to start PIN entry in the
     * matching layout.
     */
    private static final String KEY_IS_ROUND = "key_is_round";
    /**
     * Request code that onActivityResult checks, so only results of this PIN request are taken.
     */
    private static final int REQUEST_PIN = 1;

    /**
     * A PublishSubject gives each result only to those subscribed at that moment; a result that
     * arrives while the presenter is not subscribed is lost.
     */
    private final PublishSubject<PinResult> pinResults = PublishSubject.create();

    public static void start(Context context, boolean isRound) {
        Intent intent = new Intent(context, SecurityActivity.class);
        intent.putExtra(KEY_IS_ROUND, isRound);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_security;
    }

    @Override
    protected TermsLifecycleCallbacks createPresenter() {
        return new SecurityPresenter();
    }

    @Override
    protected BaseViewContract getViewContract() {
        return this;
    }

    @Override
    public void showSecurityState(VehicleSecurityState state) {
        ((ImageView) findViewById(R.id.security_imageview_state)).setImageResource(state.getSecurityScreenDrawableId());
        ((TextView) findViewById(R.id.security_textview_state)).setText(state.getStatusStringId());
        // Only the action that changes the state is enabled: an unlocked vehicle can only be
        // locked, a locked one only unlocked.
        findViewById(R.id.security_button_lock).setEnabled(state.isUnlocked());
        findViewById(R.id.security_button_unlock).setEnabled(!state.isUnlocked());
    }

    @Override
    public Observable<Void> getLockClicks() {
        return com.jakewharton.rxbinding.view.RxView.clicks(findViewById(R.id.security_button_lock));
    }

    @Override
    public Observable<Void> getUnlockClicks() {
        return com.jakewharton.rxbinding.view.RxView.clicks(findViewById(R.id.security_button_unlock));
    }

    @Override
    public Observable<PinResult> getPinResults() {
        return pinResults;
    }

    @Override
    public void requestPin(boolean unlock) {
        // Without the extra the PIN screen is treated as round; the service type tells it which
        // command the PIN is for.
        PinEntryActivity.start(this, getIntent().getBooleanExtra(KEY_IS_ROUND, true),
                unlock ? ServiceType.REMOTE_UNLOCK : ServiceType.REMOTE_LOCK, REQUEST_PIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled PIN entry or any other request code emits nothing, so no lock or unlock
        // command is sent.
        if (requestCode == REQUEST_PIN && resultCode == RESULT_OK) {
            pinResults.onNext(new PinResult(PinEntryActivity.getPinFromIntent(data), PinEntryActivity.getAuthToken(data)));
        }
    }

    @Override
    public void showContactingVehicle(boolean show) {
        findViewById(R.id.security_loading).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLockFailed() {
        ErrorActivity.start(this, R.string.watch_error_title_service, R.string.watch_security_lock_failed);
    }

    @Override
    public void onNotSignedIn() {
        NotSignedInActivity.start(this);
        // Finishing removes this screen, so going back does not return to locks that cannot be
        // used.
        finish();
    }

    @Override
    public void onStolenVehicle() {
        StolenVehicleActivity.start(this);
        finish();
    }
}
