/*
 * Runs a four-digit PIN keypad screen that collects digits, shows them as masked dots and hands
 * the finished PIN to a presenter through an Rx subject. Taps go through onPinEntryClicked, which
 * edits the shared pin string and calls updatePinDisplay. Once the pin reaches four characters it
 * is pushed on pinSubject, which the presenter gets from getPinSubject. The presenter answers
 * through the PinContractView callbacks: showSuccess and showIncorrectPin swap the dots for a
 * result icon, and shakeProgressDots and resetShake start and stop a looping animation that also
 * blocks input. Callers launch the screen with start and read the result back with
 * getPinFromIntent and getAuthToken.
 */
package com.prireto.jaguar.feature.climatecontrol.pinentry;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.OnClick;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.network.model.ServiceType;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import java.util.ArrayList;
import java.util.List;

public class PinEntryActivity extends DeviceInfo implements PinContract.PinContractView {

    /**
     * Intent extra keys: the first and third carry start's arguments in, while KEY_PIN and
     * KEY_AUTH_TOKEN carry the result back out.
     */
    private static final String KEY_IS_ROUND = "key_is_round";
    private static final String KEY_PIN = "key_pin";
    private static final String EXTRA_SERVICE_TYPE = "EXTRA_SERVICE_TYPE";
    public static final String KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN";

    @Bind(R.id.pin_progress_1)
    TextView pinProgress1;

    @Bind(R.id.pin_progress_2)
    TextView pinProgress2;

    @Bind(R.id.pin_progress_3)
    TextView pinProgress3;

    @Bind(R.id.pin_progress_4)
    TextView pinProgress4;

    @Bind(R.id.pin_state_container)
    View pinStateContainer;

    @Bind(R.id.pin_entry_container)
    View pinEntryContainer;

    @Bind(R.id.pin_progress_container)
    View pinProgressContainer;

    @Bind(R.id.pin_result_imageview)
    ImageView pinResultImageView;

    @BindColor(R.color.pin_entry_inactive)
    int pinProgressInactive;

    @BindColor(R.color.pin_entry_active)
    int pinProgressActive;

    /**
     * Set at construction and handed out by createPresenter, so the lifecycle wiring and this view
     * share one instance.
     */
    private final PinContract presenter;

    /**
     * A PublishSubject delivers only to subscribers present at emission, so the presenter must
     * subscribe before the fourth digit is entered or that pin is lost.
     */
    private final rx.subjects.PublishSubject<String> pinSubject = rx.subjects.PublishSubject.create();

    /**
     * Digits typed so far; never null, grown by one per digit tap and shrunk by one per backspace.
     */
    private String pin = "";

    private final List<TextView> pinProgressViews = new ArrayList<>();

    /**
     * Non-null exactly while a shake is running, and onPinEntryClicked uses it as the input lock.
     */
    private AnimatorSet pinAnimatorSet;

    /**
     * The no-argument constructor is the one the platform uses when launching the activity; the
     * second lets a presenter be passed in directly.
     */
    public PinEntryActivity() {
        this(PinPresenterFactory.create());
    }

    public PinEntryActivity(final PinContract presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds one looping vertical shake: the path runs from the view's y up 8dp, down to 6dp
     * below, then closes back. Its x stays 0, so translationX is held at 0 while translationY
     * follows the path's y values. A repeat count of 10000 at 1200ms each keeps it going until
     * cancelled, and delay staggers the dots.
     */
    private Animator createShakeAnimator(final View target, final int delay) {
        final Path path = new Path();
        path.moveTo(0, target.getY());
        path.lineTo(0, target.getY() - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, getResources().getDisplayMetrics()));
        path.lineTo(0, target.getY() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6, getResources().getDisplayMetrics()));
        path.close();

        final ValueAnimator shakeAnimator = ObjectAnimator.ofFloat(target, "translationX", "translationY", path);
        shakeAnimator.setInterpolator(new PathInterpolator(0.34f, 0.68f, 0.6f, 1.02f));
        shakeAnimator.setRepeatCount(10000);
        shakeAnimator.setDuration(1200);
        shakeAnimator.setStartDelay(delay);

        return shakeAnimator;
    }

    public static String getAuthToken(Intent data) {
        return data.getStringExtra(KEY_AUTH_TOKEN);
    }

    /**
     * The icon starts at scale 0 so it grows from nothing. The dots fade and shrink to 60% while
     * the icon scales to full size after 200ms, and the interpolator's control value above 1 gives
     * it an overshoot.
     */
    private void showResultIcon(final int resId) {
        pinResultImageView.setScaleX(0);
        pinResultImageView.setScaleY(0);
        pinResultImageView.setVisibility(View.VISIBLE);

        pinProgressContainer
                .animate()
                .alpha(0)
                .scaleX(0.6f)
                .scaleY(0.6f)
                .withEndAction(ShowEndAction.create(this));

        pinResultImageView
                .animate()
                .scaleX(1)
                .scaleY(1)
                .setInterpolator(new PathInterpolator(0.1f, 0.76f, 0.83f, 1.55f))
                .setStartDelay(200);

        pinResultImageView.setImageResource(resId);
    }

    /**
     * serviceType travels as its toString so onCreate can rebuild it with valueOf; the result
     * returns to the caller's onActivityResult under requestcode.
     */
    public static void start(final Activity activity, final boolean round, ServiceType serviceType, int requestcode) {
        Intent feature = new Intent(activity, PinEntryActivity.class);
        feature.putExtra(KEY_IS_ROUND, round);
        feature.putExtra(EXTRA_SERVICE_TYPE, serviceType.toString());
        activity.startActivityForResult(feature, requestcode);
    }

    public static String getPinFromIntent(final Intent intent) {
        return intent.getStringExtra(KEY_PIN);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The bound view fields are used right after this call, so they must already be set when
        // it returns.
        super.onCreate(savedInstanceState);

        // A missing round flag counts as true. Round screens pad the state area 16dp top and 6dp
        // bottom, while others pad only the keypad's bottom by 6dp.
        final boolean round = getIntent().getBooleanExtra(KEY_IS_ROUND, true);
        ServiceType serviceType = ServiceType.valueOf(getIntent().getStringExtra(EXTRA_SERVICE_TYPE));
        presenter.setServiceType(serviceType);
        if (round) {
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            int pixelsLower = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            pinStateContainer.setPadding(0, pixels, 0, pixelsLower);
        } else {
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            pinEntryContainer.setPadding(0, 0, 0, pixels);
        }

        // This order fixes which dot stands for which digit position, and both updatePinDisplay
        // and the shake delays index by it.
        pinProgressViews.add(pinProgress1);
        pinProgressViews.add(pinProgress2);
        pinProgressViews.add(pinProgress3);
        pinProgressViews.add(pinProgress4);

        updatePinDisplay();
    }

    /**
     * Returns RESULT_OK with the current pin and the given token, readable by the caller through
     * getPinFromIntent and getAuthToken.
     */
    private void returnResult(String authcallback) {
        final Intent intent = new Intent();
        intent.putExtra(KEY_PIN, pin);
        intent.putExtra(KEY_AUTH_TOKEN, authcallback);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @OnClick({R.id.pin_entry_button_0, R.id.pin_entry_button_1, R.id.pin_entry_button_2, R.id.pin_entry_button_3,
            R.id.pin_entry_button_4, R.id.pin_entry_button_5, R.id.pin_entry_button_6, R.id.pin_entry_button_7,
            R.id.pin_entry_button_8, R.id.pin_entry_button_9, R.id.pin_entry_button_backspace})
    public void onPinEntryClicked(final View view) {
        // Taps are ignored while a shake is active. Backspace on an empty pin does nothing, and
        // any other button appends its label text, so each digit button's text must be its digit.
        if (pinAnimatorSet == null) {
            if (view.getId() == R.id.pin_entry_button_backspace) {
                if (!TextUtils.isEmpty(pin)) {
                    pin = pin.substring(0, pin.length() - 1);
                }
            } else {
                final TextView textView = (TextView) view;
                pin += textView.getText();
            }
            updatePinDisplay();
        }
    }

    private void updatePinDisplay() {
        // Example: pin "12" shows * * - -, with the first three dots active so the slot for the
        // next digit is highlighted, while an empty pin makes only the first dot active.
        pinResultImageView.setVisibility(View.INVISIBLE);
        pinProgressContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < pinProgressViews.size(); i++) {
            pinProgressViews.get(i).setText(i < pin.length() ? "*" : "-");
            pinProgressViews.get(i).setTextColor(i <= pin.length() ? pinProgressActive : pinProgressInactive);
        }
        
        // Emits only at exactly four characters, so each time a tap brings the pin back to length
        // four it is emitted again.
        if (pin.length() == pinProgressViews.size()) {
            pinSubject.onNext(pin);
        }
    }

    /**
     * Offsets are reset after cancelling because cancel leaves each view where the animation
     * stopped.
     */
    private void cancelShakeAnimation() {
        if (pinAnimatorSet != null) {
            pinAnimatorSet.cancel();
            pinAnimatorSet = null;
            for (View view : pinProgressViews) {
                view.setTranslationY(0);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pin_entry;
    }

    @Override
    protected TermsLifecycleCallbacks<PinContract.PinContractView> createPresenter() {
        return presenter;
    }

    @Override
    protected BaseViewContract getViewContract() {
        // Both this method and getOsVersion return this activity as the view the presenter talks
        // to.
        return getOsVersion();
    }

    protected PinContract.PinContractView getOsVersion() {
        return this;
    }

    @Override
    public void onCancelled() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
        finish();
    }

    @Override
    public void onDismissed() {
        finish();
    }

    @Override
    public void showSuccess(String authcallback) {
        showResultIcon(R.drawable.icon_pin_success);
        // The 950ms delay lets the icon animation play before PinSuccessAction runs, and posting
        // on the view ties the callback to that view's handler.
        pinProgressContainer.postDelayed(PinSuccessAction.create(this, authcallback), 950);
    }

    @Override
    public void showIncorrectPin() {
        // Clearing the pin means the next tap starts a fresh entry, though the old dots stay until
        // updatePinDisplay next runs.
        pin = "";
        Toast.makeText(this, R.string.watch_pin_incorrect, Toast.LENGTH_SHORT).show();
        showResultIcon(R.drawable.icon_pin_fail);
    }

    @Override
    public rx.Observable<String> getPinSubject() {
        return pinSubject;
    }

    @Override
    public void shakeProgressDots() {
        // Cancelling first keeps at most one set alive and puts the dots back at zero offset.
        cancelShakeAnimation();
        List<Animator> animatorSet = new ArrayList<Animator>();
        for (View view : pinProgressViews) {
            // The delay is computed before each add, so the four dots start at 100, 200, 300 and
            // 400ms.
            animatorSet.add(createShakeAnimator(view, (animatorSet.size() + 1) * 100));
        }
        pinAnimatorSet = new AnimatorSet();
        pinAnimatorSet.playTogether(animatorSet);
        pinAnimatorSet.start();
    }

    @Override
    public void resetShake() {
        cancelShakeAnimation();
    }

    /**
     * Hides the dots and restores the alpha and scale that showResultIcon animates away, because
     * updatePinDisplay resets only visibility and would otherwise show a faded, shrunken
     * container.
     */
    final void resetProgressContainer() {
        pinProgressContainer.setVisibility(View.INVISIBLE);
        pinProgressContainer.setAlpha(1);
        pinProgressContainer.setScaleX(1);
        pinProgressContainer.setScaleY(1);
    }

    /**
     * Package-visible entry to returnResult for code outside this class.
     */
    final void finishWithPin(String authcallback) {
        returnResult(authcallback);
    }
}
