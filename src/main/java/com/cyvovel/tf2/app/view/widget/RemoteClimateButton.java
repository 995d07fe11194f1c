/*
 * Renders a remote climate button whose texts, colours, progress wheel, remaining-time label and
 * spinner are derived from a ClimateState plus several boolean flags. Each flag setter and
 * setState store the value and call refreshViews, which recomputes every sub-view from the current
 * fields. setProgress, setRemainingText and setEvPreconditionState do not call refreshViews. The
 * stored progress affects wheel visibility on the next refresh, and the precondition state affects
 * the type label on the next refresh. Electric vehicles follow separate branches that ignore the
 * heater and engine flags.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.widget.view.ProgressWheel;

import java.util.Arrays;

public class RemoteClimateButton extends RelativeLayout {

    // Widgets
    private TextView onOffText;
    private TextView centerStateText;
    private TextView typeText;
    private TextView stateText;
    private ProgressWheel progressWheel;
    private ImageView spinnerImage;
    private TextView remainingText;

    /**
     * Precondition mode used for electric vehicles. Only the value ENGINEHEAT changes the type
     * label, and updateRemainingText replaces null with an empty string.
     */
    private String evPreconditionState;

    // Button "status"
    public ClimateState state;
    /**
     * Drives the button's own enabled styling. It is set through setEnableState, not setEnabled,
     * which only updates the View.
     */
    private boolean enabled;
    private boolean onlyHeater;
    private boolean ventingOn;
    private boolean heaterOn;
    private boolean engineOn;
    private boolean engineHeaterOn;
    private boolean electric;

    /**
     * Lists every state except RUNNING. Membership decides whether the remaining-time label shows
     * for an electric vehicle and whether setRemainingText makes it visible.
     */
    private ClimateState[] nonRunningStates = {ClimateState.STARTING, ClimateState.CONTACTING, ClimateState.CONTACTING_STOPPING,
            ClimateState.STOPPING, ClimateState.OFF, ClimateState.UNKNOWN, ClimateState.ERROR};

    /**
     * Each constructor starts from OFF with every flag false. No refresh runs until the first
     * setter is called, so the initial look comes from the layout and initViews.
     */
    public RemoteClimateButton(Context context) {
        super(context);
        state = ClimateState.OFF;
        enabled = false;
        onlyHeater = false;
        ventingOn = false;
        heaterOn = false;
        engineOn = false;
        engineHeaterOn = false;
        electric = false;

        initViews();
    }

    public RemoteClimateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = ClimateState.OFF;
        enabled = false;
        onlyHeater = false;
        ventingOn = false;
        heaterOn = false;
        engineOn = false;
        engineHeaterOn = false;
        electric = false;

        initViews();
    }

    public RemoteClimateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        state = ClimateState.OFF;
        enabled = false;
        onlyHeater = false;
        ventingOn = false;
        heaterOn = false;
        engineOn = false;
        engineHeaterOn = false;
        electric = false;

        initViews();
    }

    /**
     * Inflates the layout into this view, caches the child views, and sets an empty state text, a
     * white type colour and a white progress bar.
     */
    private void initViews() {
        // Setup layout
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.remote_climate_button, this, true);

        // Get references to all widgets
        this.onOffText = (TextView) this.findViewById(R.id.climate_button_on_off_text);
        this.centerStateText = (TextView) this.findViewById(R.id.climate_center_state_text);
        this.typeText = (TextView) this.findViewById(R.id.climate_button_type_text);
        this.stateText = (TextView) this.findViewById(R.id.climate_button_state_text);
        this.progressWheel = (ProgressWheel) this.findViewById(R.id.climate_progress);
        this.spinnerImage = (ImageView) this.findViewById(R.id.climate_spinner);
        this.remainingText = (TextView) this.findViewById(R.id.remote_remaining_text);
        this.onOffText = (TextView) this.findViewById(R.id.climate_button_on_off_text);

        // Initialize widget states
        stateText.setText("");
        typeText.setTextColor(this.getResources().getColor(R.color.remote_text_white));
        progressWheel.setBarColor(this.getResources().getColor(R.color.remote_progress_white));

    }

    /**
     * Only forwards to View; the enabled field used for styling is unaffected.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setEvPreconditionState(String evPreconditionState) {
        this.evPreconditionState = evPreconditionState;
    }

    public void setState(final ClimateState newState) {
        state = newState;
        refreshViews();
    }

    public void setEnableState(final boolean enabled) {
        this.enabled = enabled;
        refreshViews();
    }

    public void setOnlyHeater(final boolean onlyHeater) {
        this.onlyHeater = onlyHeater;
        refreshViews();
    }

    public void hideRemainingText() {
        remainingText.setVisibility(View.INVISIBLE);
    }

    public void showRemainingText() {
        remainingText.setVisibility(View.VISIBLE);
    }

    /**
     * The text "0" hides the label. Any other text that parses as an integer gets a space and the
     * minute word appended, for example "15" becomes "15 " plus remote_climate_minute_only. Text
     * that is not an integer is shown as is. The label is then made visible for electric vehicles
     * or when the state is RUNNING; otherwise its visibility is left as it was.
     */
    public void setRemainingText(final String text) {
        if ("0".equalsIgnoreCase(text)) {
            remainingText.setVisibility(View.INVISIBLE);
        } else {
            // Only plain numbers get the minute suffix
            boolean textIsNotNumber = false;
            try {
                Integer.parseInt(text);
            } catch (NumberFormatException e) {
                textIsNotNumber = true;
            }
            remainingText.setText(text + (textIsNotNumber ? "" : (" " + getResources().getString(R.string.remote_climate_minute_only))));
            if (electric) {
                remainingText.setVisibility(View.VISIBLE);
            } else if (Arrays.asList(nonRunningStates).contains(state) == false) {
                remainingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clamps the wheel value. Anything below 0, or at or above 360, becomes 0, and values 1 to 4
     * are raised to 5. Examples: -3 and 400 give 0, 2 gives 5, 0 stays 0 and 120 stays 120. The
     * next refresh hides the wheel while its progress is 0 and the state is not RUNNING.
     */
    public void setProgress(final int progress) {
        if (progress < 0 || progress >= 360) {
            progressWheel.setProgress(0);
        } else {
            progressWheel.setProgress(progress < 5 ? (progress > 0 ? 5 : progress) : progress);
        }
    }

    public void setVentingOn(final boolean ventingOn) {
        this.ventingOn = ventingOn;
        refreshViews();
    }

    public void setHeaterOn(final boolean heaterOn) {
        this.heaterOn = heaterOn;
        refreshViews();
    }

    public void setEngineOn(final boolean engineOn) {
        this.engineOn = engineOn;
        refreshViews();
    }

    public void setEngineHeaterOn(final boolean engineHeaterOn) {
        this.engineHeaterOn = engineHeaterOn;
        refreshViews();
    }

    public void setElectric(final boolean electric) {
        this.electric = electric;
        updateTypeface();
        refreshViews();
    }

    /**
     * Only switches the on/off text to a normal typeface when electric is true.
     */
    private void updateTypeface() {
        if (electric) {
            onOffText.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Sets the engine state text, then updates the on/off button, progress wheel, remaining label,
     * type label and spinner from the current fields.
     */
    private void refreshViews() {

        // Electric cars show no running text
        if (electric) {
            stateText.setText("");
        } else {
            // Update the engine running text
            if (engineHeaterOn) {
                // The engine heater replaces the state text with a fixed label whatever the state.
                stateText.setText("HEATING");
            } else {
                // CONTACTING_STOPPING and ERROR match no case here, so the state text keeps its
                // previous value for them.
                switch (state) {
                    case RUNNING:
                        stateText.setText(R.string.remote_button_running);
                        break;
                    case STOPPING:
                        stateText.setText(R.string.remote_button_stopping);
                        break;
                    case STARTING:
                        stateText.setText(R.string.remote_button_starting);
                        break;
                    case CONTACTING:
                    case OFF:
                    case UNKNOWN:
                        stateText.setText("");
                        break;
                }
            }
        }

        // Update the On/Off Button
        updateOnOffButton();

        // Update the progress wheel
        updateProgressWheel();

        // Update remaining text
        updateRemainingText();

        // Update the engine air button info
        updateTypeText();

        // Update the spinning animation for contacting states
        updateSpinnerAnimation();
    }

    /**
     * For electric vehicles the label shows only while RUNNING. Its colour is still set for every
     * state, so a later setRemainingText shows it with that colour: translucent yellow for
     * CONTACTING_STOPPING, yellow for RUNNING and white otherwise. For other vehicles it shows
     * only when enabled, not heater-only, and in state OFF.
     */
    private void updateRemainingText() {
        if (electric) {
            if (evPreconditionState == null) {
                evPreconditionState = "";
            }
            boolean isNotFinalState = Arrays.asList(nonRunningStates).contains(state) == false;
            remainingText.setVisibility(isNotFinalState == false ? View.INVISIBLE : View.VISIBLE);
            remainingText.setTextColor(this.getResources().getColor(ClimateState.CONTACTING_STOPPING == state ? R.color.remote_text_yellow_trans :
                                        ClimateState.RUNNING == state ? R.color.remote_progress_yellow : R.color.remote_progress_white));
        } else {
            // Handle only heater, disabled
            if (onlyHeater || !enabled) {
                remainingText.setVisibility(View.INVISIBLE);
            } else {
                if (state == ClimateState.OFF) {
                    remainingText.setVisibility(View.VISIBLE);
                } else {
                    remainingText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * For electric vehicles the wheel is visible and yellow only while RUNNING. Otherwise it is
     * hidden and white when the engine heater is on, the button is heater-only or disabled, or
     * progress is 0 outside RUNNING. In the remaining cases OFF shows it white, RUNNING shows it
     * yellow, and any other state hides it. Example: enabled, not heater-only and OFF with
     * progress 90 shows a white wheel; the same with progress 0 hides it.
     */
    private void updateProgressWheel() {
        if (electric) {
            progressWheel.setVisibility(ClimateState.RUNNING != state ? INVISIBLE : VISIBLE);
            progressWheel.setBarColor(this.getResources().getColor(R.color.remote_progress_yellow));
        } else {

            // Handle only heater, engine heat, disabled and off
            if (engineHeaterOn || onlyHeater || !enabled || (progressWheel.getProgress() == 0 && state != ClimateState.RUNNING)) {
                progressWheel.setVisibility(INVISIBLE);
                progressWheel.setBarColor(this.getResources().getColor(R.color.remote_progress_white));
            } else {
                if (state == ClimateState.OFF) {
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setBarColor(this.getResources().getColor(R.color.remote_progress_white));
                } else if (state == ClimateState.RUNNING) {
                    progressWheel.setVisibility(View.VISIBLE);
                    progressWheel.setBarColor(this.getResources().getColor(R.color.remote_progress_yellow));
                } else {
                    progressWheel.setVisibility(INVISIBLE);
                    progressWheel.setBarColor(this.getResources().getColor(R.color.remote_progress_white));
                }
            }
        }

    }

    /**
     * STOPPING, STARTING and CONTACTING_STOPPING share the stop label with RUNNING, while
     * CONTACTING, OFF and ERROR get the start label. UNKNOWN blanks the button text and shows the
     * centre status text, which is hidden for every other state. The text is white only for an
     * enabled button in RUNNING or OFF; otherwise it is gray.
     */
    private void updateOnOffButton() {

        switch (state) {
            case RUNNING:
            case STOPPING:
            case STARTING:
            case CONTACTING_STOPPING:
                onOffText.setText(R.string.remote_button_stop);
                break;
            case OFF:
                onOffText.setText(R.string.remote_button_start);
                break;
            case CONTACTING:
                onOffText.setText(R.string.remote_button_start);
                break;
            case UNKNOWN:
                onOffText.setText("");
                centerStateText.setText(R.string.ev_climate_label_text_unknown_status);
                break;
            default:
                onOffText.setText(R.string.remote_button_start);
                break;
        }

        centerStateText.setVisibility(state != ClimateState.UNKNOWN ? View.GONE : View.VISIBLE);

        if (state == ClimateState.RUNNING || state == ClimateState.OFF) {
            if (enabled) {
                onOffText.setTextColor(this.getResources().getColor(R.color.remote_text_white));
            } else {
                onOffText.setTextColor(this.getResources().getColor(R.color.remote_text_gray));
            }
        } else {
            onOffText.setTextColor(this.getResources().getColor(R.color.remote_text_gray));
        }

    }

    /**
     * For electric vehicles the type label shows the engine text in yellow only when the
     * precondition state is ENGINEHEAT, and is hidden otherwise. For other vehicles the colour is
     * gray when contacting or disabled, yellow in the active states, and white otherwise. The
     * later steps then overwrite visibility and text in order, so the last matching step wins. A
     * button that is not heater-only, or has the engine heater on, gets a visible engine label.
     * For a heater-only button, heater on sets HEATING, or else venting on sets VENTING. Without
     * the engine heater, such a button shows the label only while RUNNING.
     */
    private void updateTypeText() {
        
        if (electric) {
            if ("ENGINEHEAT".equals(this.evPreconditionState)) {
                typeText.setTextColor(this.getResources().getColor(R.color.remote_text_yellow));
                typeText.setText(R.string.remote_button_engine);
                typeText.setVisibility(View.VISIBLE);
            } else {
                typeText.setVisibility(INVISIBLE);
            }
        } else {
            if (state == ClimateState.CONTACTING || !enabled) {
                typeText.setTextColor(this.getResources().getColor(R.color.remote_text_gray));
            } else if (state == ClimateState.STARTING || state == ClimateState.STOPPING || state == ClimateState.RUNNING || state == ClimateState.CONTACTING_STOPPING) {
                typeText.setTextColor(this.getResources().getColor(R.color.remote_text_yellow));
            } else {
                typeText.setTextColor(this.getResources().getColor(R.color.remote_text_white));
            }

            // Handle engine on/off
            if (onlyHeater) {
                typeText.setVisibility(INVISIBLE);
            }

            if (onlyHeater && state == ClimateState.RUNNING) {
                typeText.setVisibility(View.VISIBLE);
            }

            // Handle engine heat ongoing
            if (engineHeaterOn || !onlyHeater) {
                typeText.setText(R.string.remote_button_engine);
                typeText.setVisibility(View.VISIBLE);
            } else if (!engineHeaterOn && state != ClimateState.RUNNING) {
                typeText.setVisibility(INVISIBLE);
            }

            // Handle heater on/venting ongoing
            if (heaterOn && onlyHeater) {
                typeText.setText("HEATING");
            } else if (ventingOn && onlyHeater) {
                typeText.setText("VENTING");
            }
        }

    }

    /**
     * Shows or hides spinner animation based on the climate state.
     */
    private void updateSpinnerAnimation() {
        if (state == ClimateState.CONTACTING || state == ClimateState.CONTACTING_STOPPING) {
            final Animation anim = spinnerImage.getAnimation();
            // A spin that is still running is left alone, so repeated refreshes during a
            // contacting state do not restart it.
            if (anim == null || anim.hasEnded()) { // start animation
                Animation newAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.rotate_spinner);
                newAnim.setInterpolator(new Interpolator() {
                    @Override
                    public float getInterpolation(final float input) {
                        // Rounds time down to steps of 1/16. For example, input 0.1 gives
                        // floor(1.6) = 1, which returns 0.0625. The rotation therefore moves in 16
                        // discrete steps instead of turning smoothly.
                        return (float) (0.0625F * Math.floor(input / 0.0625F));
                    }
                });
                spinnerImage.setVisibility(View.VISIBLE);
                spinnerImage.startAnimation(newAnim);
            }
        } else { // stop animation
            spinnerImage.setVisibility(INVISIBLE);
            spinnerImage.clearAnimation();
        }
    }

    public enum ClimateState {
        STARTING, RUNNING, CONTACTING, CONTACTING_STOPPING, STOPPING, OFF, UNKNOWN, ERROR
    }
}
