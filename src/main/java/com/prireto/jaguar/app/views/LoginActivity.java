/*
 * Runs the login screen. It collects credentials and hands sign-in, demo, password-reset,
 * create-account and privacy-policy outcomes to the injected presenter. It also turns the
 * presenter's callbacks into layout animations, alert dialogs and navigation to the main screen.
 * Focusing a credential field fades the logo and lifts the sign-in block. The forgot-password
 * panel slides in sideways and lifts when its email field gains focus, and back keys, Done actions
 * or pausing reverse these shifts. The shared animating and forgotMode flags gate back handling
 * and re-lifting, and dialogShowing keeps the dialog-building methods from stacking their alerts.
 */
package com.prireto.jaguar.app.views;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.PushStarter;
import com.prireto.jaguar.app.JLRApplication;
import com.prireto.jaguar.app.ServerEnvironment;
import com.prireto.jaguar.app.presenters.ApiPresenter;
import com.prireto.jaguar.app.presenters.LoginPresenter;
import com.prireto.jaguar.app.models.LoginEvent;
import com.prireto.jaguar.app.models.interfaces.IPreferences;
import com.prireto.jaguar.app.views.contracts.DialogHostView;
import com.prireto.jaguar.widget.view.LoginEditText;
import com.prireto.jaguar.widget.view.listeners.BackKeyListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.cyvovel.tf2.app.view.activity.TourActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import timber.log.Timber;
import roboguice.activity.RoboActivity;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

@ContextSingleton
public class LoginActivity extends RoboActivity implements DialogHostView {

    public static final String EXTRA_ANIMATE = "com.prireto.jaguar.EXTRA_ANIMATE";
    /**
     * Read in onCreate into loginWasFinished. When true, onResume skips presenter.onViewResumed,
     * and isShowing reports it.
     */
    public static final String EXTRA_LOGIN_WAS_FINISHED = "LOGIN_WAS_FINISHED";
    public static final String EXTRA_SHOW_LOCKED_ACCOUNT = "EXTRA_SHOW_LOCKED_ACCOUNT";

    /**
     * Key read from the privacy-policy result intent. onActivityResult maps its value, one of the
     * three constants below, to replaying login, password reset or the main screen.
     */
    public static final String EXTRA_PRIVACY_POLICY_FLOW = "EXTRA_PRIVACY_POLICY_FLOW";
    public static final String EXTRA_PRIVACY_POLICY_LOGIN = "EXTRA_PRIVACY_POLICY_LOGIN";
    public static final String EXTRA_PRIVACY_POLICY_LOSTPASSWORD = "EXTRA_PRIVACY_POLICY_LOSTPASSWORD";
    public static final String EXTRA_PRIVACY_POLICY_MAIN = "EXTRA_PRIVACY_POLICY_MAIN";
    /**
     * Request code for the privacy-policy activity. onActivityResult matches it before looking at
     * the result.
     */
    public static final int REQUEST_PRIVACY_POLICY = 1234;
    private static final String CLASS_NAME = LoginActivity.class.getName();

    @Inject
    LoginPresenter presenter;

    @Inject
    IPreferences preferences;

    @InjectView(R.id.login_edit_username)
    LoginEditText usernameEdit;

    @InjectView(R.id.login_edit_password)
    LoginEditText passwordEdit;

    @InjectView(R.id.login_bt_sign_in)
    Button signInButton;

    @InjectView(R.id.login_bt_demo)
    Button demoButton;

    @InjectView(R.id.login_forgot_password)
    TextView forgotPasswordText;

    @InjectView(R.id.login_video_container)
    RelativeLayout videoContainer;

    @InjectView(R.id.login_logo)
    ImageView logoImage;

    @InjectView(R.id.login_video_bg)
    ImageView videoBackground;

    @InjectView(R.id.login_login_container)
    RelativeLayout loginContainer;

    @InjectView(R.id.login_root)
    RelativeLayout rootLayout;

    @InjectView(R.id.login_login_sign_in_cont)
    LinearLayout signInContainer;

    @InjectView(R.id.login_login_container_1)
    RelativeLayout loginContainer1;

    @InjectView(R.id.login_login_container_2)
    RelativeLayout loginContainer2;

    @InjectView(R.id.login_forgot_container_1)
    RelativeLayout forgotContainer1;

    @InjectView(R.id.login_password_email)
    LoginEditText passwordEmail;

    @InjectView(R.id.login_forgot_container_main)
    LinearLayout forgotContainerMain;

    @InjectView(R.id.login_forgot_container_success)
    LinearLayout forgotContainerSuccess;

    @InjectView(R.id.login_email_on_success)
    TextView successEmailText;

    @InjectView(R.id.login_loading_bar)
    ProgressBar loadingBar;

    /**
     * Full display width in pixels, from measureScreen. It is the horizontal distance the two
     * login panels slide.
     */
    private int screenWidth;

    /**
     * Upward offset produced by computeSignInOffset and applied as a negative translationY to the
     * sign-in block or the forgot panel.
     */
    private float signInShiftY;

    /**
     * Display height minus the status bar, from measureScreen. It is the reference for logo
     * placement and for the lift offset.
     */
    private int availableHeight = 0;

    /**
     * Duration in milliseconds of the focus-driven lift and its reversal. The sideways panel slide
     * uses a separate 250 ms.
     */
    private int animDuration = 300;

    /**
     * True while a lift is applied or being reversed, and cleared only at the end of a reversal
     * animation. While true, moveLogoUp does nothing, back presses are ignored and onPause
     * reverses the shift.
     */
    private boolean animating = false;

    /**
     * True after the forgot panel has slid in sideways, until onBackSignInButtonClicked returns to
     * the sign-in panel.
     */
    private boolean forgotMode = false;

    /**
     * Set true by onSignInButtonPressed and exposed through isSigningIn.
     */
    private boolean signingIn;

    private boolean loginWasFinished = false;

    /**
     * The back key inside the username or password field undoes the lift, hides the keyboard and
     * clears focus.
     */
    BackKeyListener editBackListener = new BackKeyListener() {

        @Override
        public void onBack() {
            resetLoginLayout();
        }
    };
    /**
     * Only gaining focus lifts the layout. Losing focus is ignored, so the layout comes back down
     * through back, Done or sign-in instead.
     */
    View.OnFocusChangeListener editFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                moveLogoUp();
            }
        }
    };

    /**
     * The back key inside the forgot-password email field lowers the forgot panel instead of
     * touching the sign-in block.
     */
    BackKeyListener passwordBackListener = new BackKeyListener() {

        @Override
        public void onBack() {
            slideBackFromForgot();
        }
    };
    /**
     * Focusing the reset email field lifts the forgot panel the same distance the sign-in block
     * would move.
     */
    View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                slideInForgotLayout();
            }
        }
    };
    /**
     * On Done, the layout is restored before submitting, so the keyboard and lift are gone while
     * the presenter works. Any other IME action returns false and keeps the default handling.
     */
    TextView.OnEditorActionListener passwordEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean processed = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                resetLoginLayout();
                onSignInButtonPressed(null);
                processed = true;
            }
            return processed;
        }
    };
    /**
     * Done in the email field only lowers the panel. Submitting the reset goes through
     * onLostPasswordSubmitted.
     */
    TextView.OnEditorActionListener emailEditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean processed = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                slideBackFromForgot();
                processed = true;
            }
            return processed;
        }
    };

    /**
     * Set when one of the alert-building methods shows its dialog and cleared by that dialog's
     * buttons. While it is true, further requests are dropped.
     */
    private boolean dialogShowing = false;

    /**
     * Returns the EXTRA_LOGIN_WAS_FINISHED flag captured in onCreate, not the state of any dialog.
     */
    @Override
    public boolean isShowing() {
        return loginWasFinished;
    }

    /**
     * Passes the flag to the application's vehicle service as its demo-mode state.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        JLRApplication application = (JLRApplication) getApplication();
        application.getVehicleService().setDemoModeActive(cancelable);
    }

    /**
     * Opens the privacy-policy screen for the given destination and waits for its result under
     * REQUEST_PRIVACY_POLICY.
     */
    @Override
    public void showDialog(@NonNull String baseDestination) {
        startActivityForResult(PrivacyPolicyActivity.createIntentWithDestination(this, baseDestination), REQUEST_PRIVACY_POLICY);
    }

    /**
     * RESULT_OK clears the presenter's pending-privacy state and then replays the interrupted flow
     * named in the result. Any other result code, including a cancel, marks privacy as pending
     * again. For example, a flow of EXTRA_PRIVACY_POLICY_LOSTPASSWORD maps to code 1 and
     * re-requests a reset with the current email text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PRIVACY_POLICY) {
            if (resultCode == RESULT_OK) {
                presenter.clearPrivacyPending();
                if (data != null) {
                    String flow = data.getStringExtra(EXTRA_PRIVACY_POLICY_FLOW);
                    if (flow != null) {
                        // Two-step mapping: a string with no matching case keeps -1, and the
                        // second switch then has no case for it, so nothing is replayed.
                        int flowCodeResult = -1;
                        switch (flow) {
                            case EXTRA_PRIVACY_POLICY_LOGIN:
                                flowCodeResult = 0;
                                break;
                            case EXTRA_PRIVACY_POLICY_LOSTPASSWORD:
                                flowCodeResult = 1;
                                break;
                            case EXTRA_PRIVACY_POLICY_MAIN:
                                flowCodeResult = 2;
                                break;
                        }
                        switch (flowCodeResult) {
                            case 0:
                                presenter.performLogin(usernameEdit.getText().toString(),
                                        passwordEdit.getText().toString());
                                break;
                            case 1:
                                presenter.requestPasswordReset(passwordEmail.getText().toString());
                                break;
                            case 2:
                                presenter.launchMainActivity();
                                break;
                        }
                    }
                }
            } else {
                presenter.setPrivacyPending();
            }
        }
    }

    /**
     * Builds the intent other screens use to return here, always with animation off and the two
     * given flags.
     */
    public static Intent createLoginIntent(@NonNull Context context,
                                           boolean loginWasFinished, boolean showLockedAccount) {
        Intent loginIntent = new Intent(context, LoginActivity.class);
        loginIntent.putExtra(EXTRA_ANIMATE, false);
        loginIntent.putExtra(EXTRA_LOGIN_WAS_FINISHED, loginWasFinished);
        loginIntent.putExtra(EXTRA_SHOW_LOCKED_ACCOUNT, showLockedAccount);
        return loginIntent;
    }

    /**
     * setContentView comes first because the RoboGuice view fields are usable only once the layout
     * exists. measureScreen runs before presenter.initLoginScreen, so screen sizes are already set
     * if the presenter calls back into the positioning methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginWasFinished = getIntent().getBooleanExtra(EXTRA_LOGIN_WAS_FINISHED, false);
        PushStarter.startPush(getApplicationContext());
        measureScreen();
        presenter.initLoginScreen();

        if("PRODUnsigned".equalsIgnoreCase("MOCK")) {
            logoImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    presenter.showTargetSwitch();
                    return true;
                }
            });
        }
        // Both credential fields share one focus listener and one back listener, and only the
        // password field submits on Done.
        usernameEdit.setOnFocusChangeListener(editFocusListener);
        usernameEdit.setOnBackListener(editBackListener);
        passwordEdit.setOnFocusChangeListener(editFocusListener);
        passwordEdit.setOnEditorActionListener(passwordEditorListener);
        passwordEdit.setOnBackListener(editBackListener);

        // The email field gets its own trio of listeners, which move the forgot panel instead of
        // the sign-in block.
        passwordEmail.setOnFocusChangeListener(emailFocusListener);
        passwordEmail.setOnBackListener(passwordBackListener);
        passwordEmail.setOnEditorActionListener(emailEditorListener);

        // keep the default typeface while the password is masked
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        // Fine-location permission is requested only when no Dexter request is already pending. A
        // rationale prompt just continues the request without explaining, and grant or denial
        // needs no action here.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            }, android.Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            Timber.e("Dexter permissions request is ongoing! This is memory leak. See https://github.com/Karumi/Dexter/issues/197");
        }
    }

    /**
     * The presenter is told the screen resumed only when this launch did not follow a finished
     * login.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!loginWasFinished) {
            presenter.onViewResumed();
        }
    }

    /**
     * Lifts the container so that it ends up above its resting spot by 30% of the space below it.
     * For example, with availableHeight 1800 and a container at y 1200, delta is 600 × 0.3 = 180
     * and the shift is 1020. Translating by -1020 puts the container at y 180. getY includes any
     * current translation, so the result is correct only while the block is at rest.
     */
    private void computeSignInOffset() {
        float pos = signInContainer.getY();
        float delta = availableHeight - pos;
        delta *= 0.3f;
        signInShiftY = pos - delta;
    }

    /**
     * Reads the default display metrics. The results feed the panel slide distance and all
     * vertical placements.
     */
    private void measureScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        availableHeight = dm.heightPixels - getStatusBarHeight();
    }

    /**
     * Looks up the platform's status_bar_height dimension. Returns 0 when the identifier is
     * missing, so availableHeight falls back to the full display height.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * With animateIn, the logo is centred vertically and faded in over 400 ms after 200 ms. Its
     * end either opens the main screen and finishes, or chains fadeOutVideoBackground. Without it,
     * the final state is applied at once. With availableHeight 1800 and a 200 px logo, the centred
     * y is 900 - 100 = 800 and the final y is 360 - 100 = 260. Integer division truncates both.
     */
    @Override
    public void setButtonsEnabled(final boolean animateIn, final boolean finishAfter) {
        Drawable logoDrawable = getResources().getDrawable(R.drawable.logo);
        int logoHeight = logoDrawable.getIntrinsicHeight();
        if (animateIn) {
            logoImage.setAlpha(0.0f);
            loginContainer.setAlpha(0.0f);
            loginContainer.setVisibility(View.VISIBLE);
            logoImage.setY((availableHeight / 2 - logoHeight / 2));
            logoImage.animate().setDuration(400).setStartDelay(200).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finishAfter) {
                        openMainScreen(false);
                        finish();
                    } else {
                        fadeOutVideoBackground();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } else {
            // Same resting spot and 0.8 scale that the animated path reaches through
            // fadeOutVideoBackground.
            float newY = availableHeight / 5 - logoHeight / 2;
            loginContainer.setAlpha(1.0f);
            videoBackground.setVisibility(View.GONE);
            usernameEdit.setFocusableInTouchMode(true);
            passwordEdit.setFocusableInTouchMode(true);
            logoImage.setImageResource(R.drawable.logo);
            logoImage.setY(newY);
            logoImage.setScaleType(ImageView.ScaleType.CENTER);
            logoImage.setScaleX(0.8f);
            logoImage.setScaleY(0.8f);
        }
    }

    /**
     * After a 1500 ms delay, the background fades out and the login container fades in over 800 ms
     * in parallel. The logo moves and shrinks while they fade.
     */
    private void fadeOutVideoBackground() {
        videoBackground.animate().setDuration(800).alpha(0.0f).setStartDelay(1500).setListener(null);
        loginContainer.animate().setDuration(800).setStartDelay(1500).alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                float newY = availableHeight / 5 - logoImage.getHeight() / 2;
                logoImage.setImageResource(R.drawable.logo);
                // scaleXBy and scaleYBy(-0.2) take the logo from scale 1.0 to 0.8, matching the
                // non-animated branch of setButtonsEnabled.
                logoImage.animate().setDuration(800).setStartDelay(0).translationY(newY).scaleXBy(-0.2f).scaleYBy(-0.2f).setListener(null).start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A ViewPropertyAnimator keeps its listener for later animate() calls on the same
                // view. Clearing it stops this handler from running again, and the other
                // animations pass setListener(null) for the same reason.
                loginContainer.animate().setListener(null);
                videoBackground.setVisibility(View.GONE);
                // The credential fields become focusable by touch only here, once the intro has
                // finished.
                usernameEdit.setFocusableInTouchMode(true);
                passwordEdit.setFocusableInTouchMode(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Fades the logo out and lifts the sign-in block by the computed offset. The animating guard
     * keeps the offset from being recomputed while the block is already displaced.
     */
    private void moveLogoUp() {
        if (!animating) {
            animating = true;
            computeSignInOffset();
            logoImage.animate().setDuration(animDuration).alpha(0.0f).setStartDelay(0).setListener(null);
            // Brought to the front so the lifted block draws over the logo and siblings it passes.
            signInContainer.bringToFront();
            signInContainer.animate().setDuration(animDuration).setStartDelay(0).translationY(-signInShiftY).setListener(null);
        }
    }

    /**
     * Clears focus from both fields, fades the logo back and returns the block to translation 0.
     * animating is reset only when that return animation ends, so back presses stay ignored until
     * the layout has settled.
     */
    private void resetLoginLayout() {
        usernameEdit.clearFocus();
        passwordEdit.clearFocus();
        logoImage.animate().setDuration(animDuration).alpha(1.0f).setListener(null).setStartDelay(0);
        signInContainer.animate().setDuration(animDuration).translationY(0).setStartDelay(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The logo goes back on top of the block once the block is back in place, undoing
                // the bringToFront in moveLogoUp.
                logoImage.bringToFront();
                animating = false;

                signInContainer.animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Both fields share the window token, so hiding the keyboard through the password field
        // covers the username field too.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    /**
     * Unlike moveLogoUp, this has no animating guard. The offset is measured from the sign-in
     * block but applied to the forgot panel. The success container is placed at the lifted
     * position at once, so it lines up if it is revealed while the panel is up.
     */
    private void slideInForgotLayout() {
        animating = true;
        logoImage.animate().setDuration(animDuration).alpha(0.0f).setStartDelay(0).setListener(null);
        forgotContainer1.bringToFront();
        computeSignInOffset();
        forgotContainer1.animate().setDuration(animDuration).setStartDelay(0).translationY(-signInShiftY).setListener(null);
        forgotContainerSuccess.setY(-signInShiftY);
    }

    /**
     * Reverses slideInForgotLayout. A hidden success container is snapped back to 0 at once, and a
     * visible one is animated back with the panel. animating clears and the logo returns to the
     * front only after the panel animation ends.
     */
    private void slideBackFromForgot() {
        passwordEmail.clearFocus();
        logoImage.animate().setDuration(animDuration).alpha(1.0f).setStartDelay(0).setListener(null);
        if (forgotContainerSuccess.getVisibility() == View.GONE) {
            forgotContainerSuccess.setY(0);
        } else {
            forgotContainerSuccess.animate().setDuration(animDuration).setStartDelay(0).translationY(0);
        }
            forgotContainer1.animate().setDuration(animDuration).setStartDelay(0).translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                    logoImage.bringToFront();
                    signInContainer.animate().setListener(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEmail.getWindowToken(), 0);
    }

    // Login back pressed dispatcher
    @Override
    public void onBackPressed() {
        if (forgotMode && !animating) {
            onBackSignInButtonClicked(null);
        } else if (!animating) {
            finish();
        }
    }

    /**
     * Acts only when the feature flag reads false, with false as the default. The panel is reset
     * to an empty entry form before it shows. Panel 1 slides left by the screen width while panel
     * 2 starts one screen width to the right and slides to 0, both over 250 ms.
     */
    public void onForgotButtonClicked(View v) {
        if (!preferences.getFeuFeatureFlag(false)) {
            presenter.onForgotPasswordClicked();
            forgotMode = true;
            forgotContainerMain.setVisibility(View.VISIBLE);
            forgotContainerSuccess.setVisibility(View.GONE);
            passwordEmail.setText("");

            loginContainer1.animate().translationX(-screenWidth).setStartDelay(0).setDuration(250).setListener(null);
            loginContainer2.setX(screenWidth);
            loginContainer2.setVisibility(View.VISIBLE);
            loginContainer2.animate().translationX(0).setStartDelay(0).setDuration(250).setListener(null);
        }
    }

    /**
     * Slides both panels back to their start positions. Panel 2 stays visible, just off screen.
     */
    public void onBackSignInButtonClicked(View v) {
        forgotMode = false;
        loginContainer1.animate().translationX(0).setStartDelay(0).setDuration(250).setListener(null);
        loginContainer2.animate().translationX(screenWidth).setStartDelay(0).setDuration(250).setListener(null);
    }

    /**
     * Gated by the same feature flag. Opens the account-request address stored in preferences,
     * falling back to the built-in default, with an ACTION_VIEW intent.
     */
    public void onCreateAccountClicked(View v) {
        if (!preferences.getFeuFeatureFlag(false)) {
            String defaultUrl = "https://owner-portal.example/request-account";
            String url = preferences.getCreateAccountUrlAddress(defaultUrl);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The email text goes to the presenter unchanged, with no validation here.
     */
    public void onLostPasswordSubmitted(View v) {
        presenter.onLostPasswordSubmitted(passwordEmail.getText().toString());
    }

    /**
     * Called with the email a reset was sent to. slideBackFromForgot runs while the success
     * container is still hidden, so it snaps to 0 instead of animating. The form is then made
     * INVISIBLE, keeping its space, and the success view shows the address.
     */
    @Override
    public void showToast(String email) {
        slideBackFromForgot();
        forgotContainerMain.setVisibility(View.INVISIBLE);
        forgotContainerSuccess.setVisibility(View.VISIBLE);
        successEmailText.setText(email);
    }

    public void onDemoButtonPressed(View v) {
        presenter.loginAsDemo();
    }

    public boolean isSigningIn() {
        return signingIn;
    }

    /**
     * v may be null when called from the password Done action. An active lift is reversed before
     * the credentials go to the presenter.
     */
    public void onSignInButtonPressed(View v) {
        if (animating) {
            resetLoginLayout();
        }

        signingIn = true;
        presenter.onLogin(usernameEdit.getText().toString(), passwordEdit.getText().toString());
    }


    /**
     * Same dialog as showConfirmDialog, but OK never finishes the activity.
     */
    @Override
    public void showMessageDialog(String title, String message) {
        showConfirmDialog(title, message, false);
    }

    /**
     * The dialog cannot be cancelled, so only OK clears dialogShowing. When finishAfter is set, OK
     * also closes the activity. A request made while another dialog is up is dropped.
     */
    @Override
    public void showConfirmDialog(String title, String message, final boolean finishAfter) {
        if (!dialogShowing) {
            dialogShowing = true;
            AlertDialog.Builder builder = com.prireto.jaguar.widget.dialog.DialogFactory.createBuilder(this);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialogShowing = false;
                    if (finishAfter) {
                        finish();
                    }
                }
            });

            // No dialog is shown on a finishing activity. The message is logged instead.
            if (!isFinishing()) {
                builder.show();
            } else {
                Timber.e("Unable to showAlertBox '" + message + "' activity is finishing");
            }
        }
    }

    /**
     * Shows the subscription notice. When expired, it offers renewal and continue, and otherwise
     * only continue. Every button clears dialogShowing, empties both credential fields and logs
     * out through preferences. Renewal also opens the renewal flow for the given model-year code,
     * holding this activity through a WeakReference.
     */
    @Override
    public void showProgress(boolean isExpired, final String modelYrCode) {
        if (!dialogShowing) {
            dialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.subscription_expiry_title);
            builder.setMessage(R.string.subscription_expired_message);
            builder.setCancelable(false);
            if (isExpired) {
                builder.setPositiveButton(R.string.subscription_expired_cta,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogShowing = false;
                                usernameEdit.setText("");
                                passwordEdit.setText("");
                                preferences.logout();
                                CountryUtils.openSubscriptionRenewal(new WeakReference<Context>(LoginActivity.this),
                                        preferences,
                                        modelYrCode);
                            }
                        });
                builder.setNegativeButton(R.string.subscription_expiring_continue_cta,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogShowing = false;
                                usernameEdit.setText("");
                                passwordEdit.setText("");
                                preferences.logout();
                            }
                        });
            } else {
                builder.setPositiveButton(R.string.subscription_expiring_continue_cta,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialogShowing = false;
                                usernameEdit.setText("");
                                passwordEdit.setText("");
                                preferences.logout();
                            }
                        });
            }

            if (!isFinishing()) {
                builder.show();
            } else {
                Timber.e("Unable to showSubscriptionsExpiredAlertBox activity is finishing");
            }
        }
    }

    /**
     * Lets the user pick a server environment. The pre-checked row is selected.ordinal(), so
     * options must list the enum constants in declaration order for the check to land on selected.
     */
    @Override
    public void showSelectionDialog(String title,
                                    final List<ServerEnvironment> options,
                                    final ServerEnvironment selected) {
        if (!dialogShowing) {
            dialogShowing = true;
            AlertDialog.Builder tb = new AlertDialog.Builder(this);

            CharSequence[] items = new CharSequence[options.size()];
            for (int i = 0; i < options.size(); i++) {
                items[i] = getString(options.get(i).getTitleRes());
            }

            // One-element holder that the anonymous listeners can update. It starts with selected,
            // so pressing OK without tapping a row keeps the current target.
            final List<ServerEnvironment> selection = new ArrayList<>(1);
            int checked = selected.ordinal();
            selection.add(selected);
            tb.setSingleChoiceItems(items, checked, new DialogInterface
                    .OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selection.clear();
                    selection.add(options.get(which));
                }
            });
            tb.setTitle(title);
            tb.setCancelable(false);
            tb.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // LOCAL_MOCK first prompts for a host and port. dialogShowing is
                            // cleared before that prompt, so the prompt is outside the one-dialog
                            // gate.
                            if (ServerEnvironment.LOCAL_MOCK == selection.get(0)) {
                                dialogShowing = false;
                                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                                alert.setTitle("Local MOCK");
                                alert.setMessage("Enter host IP and port " +
                                        "(example: 192.168.65.62:9292)");

                                final EditText input = new EditText(LoginActivity.this);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                input.setLayoutParams(lp);
                                alert.setView(input);

                                alert.setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                String host = input.getText().toString();
                                                ServerEnvironment server = selection.get(0);
                                                String url = "http://" + host + "/";
                                                server.setRequestUrl(url);
                                                server.setOauthUrl(url);
                                                server.setRegisterUrl(url);
                                                presenter.switchTargetServer(selected, server);
                                                if ("PRODUnsigned".equals("MOCK")) {
                                                    JLRApplication application = (JLRApplication)
                                                            getApplicationContext();
                                                    application.resetNetworking();
                                                }
                                                dialog.cancel();
                                            }
                                        });
                                alert.setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                dialog.cancel();
                                            }
                                        });
                                alert.show();
                            } else {
                                // Any other environment is passed straight to the presenter along
                                // with the previous selection.
                                dialogShowing = false;
                                presenter.switchTargetServer(selected, selection.get(0));
                                if ("PRODUnsigned".equals("MOCK")) {
                                    JLRApplication application = (JLRApplication)
                                            getApplicationContext();
                                    application.resetNetworking();
                                }
                            }
                        }
                    }
            );

            // Cancel restores the holder to the original selection and switches nothing.
            tb.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialogShowing = false;
                            selection.clear();
                            selection.add(selected);
                        }
                    });
            if (!isFinishing()) {
                tb.show();
            } else {
                Timber.e("Unable to showSelectTargetDialog activity is finishing");
            }
        }
    }

    /**
     * CLEAR_TOP removes activities above any existing main screen in the task. The tour is started
     * after the main screen, so it opens on top of it. This method does not finish the login
     * screen itself.
     */
    @Override
    public void openMainScreen(boolean showTour) {
        Intent main = new Intent(this, MainActivity.class);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        main.putExtra("LOGIN_ACTIVITY_FINISHED", true);
        startActivity(main);

        if (showTour) {
            startActivity(new Intent(this, TourActivity.class));
        }
    }

    /**
     * A lifted layout is reversed when the screen is paused but not finishing, so it comes back at
     * rest. Which reversal runs depends on forgotMode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing() && animating) {
            if (forgotMode) {
                slideBackFromForgot();
            } else {
                resetLoginLayout();
            }
        }
    }

    /**
     * Exposes the injected presenter through its ApiPresenter type.
     */
    public ApiPresenter getPresenter() {
        return presenter;
    }

    /**
     * A null intent is replaced with an empty Intent before it is passed to the superclass.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            intent = new Intent();
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the loading bar, makes the sign-in button unclickable with loading text, and announces
     * that loading started by posting LoginEvent(true) on the default EventBus.
     */
    @Override
    public void dismissDialog() {
        loadingBar.setVisibility(View.VISIBLE);
        signInButton.setClickable(false);
        signInButton.setText(getString(R.string.login_sign_in_loading));

        EventBus.getDefault().post(new LoginEvent(true));
    }

    /**
     * Exact reverse of dismissDialog. It hides the bar, restores the button and posts
     * LoginEvent(false).
     */
    @Override
    public void hideProgress() {
        loadingBar.setVisibility(View.INVISIBLE);
        signInButton.setText(getString(R.string.login_sign_in));
        signInButton.setClickable(true);

        EventBus.getDefault().post(new LoginEvent(false));
    }
}
