package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

/**
 * A row with a name and an on/off switch. A tap on the switch reports SWITCH_ON or SWITCH_OFF,
 * a tap elsewhere on the row ROW_CLICK. While a change is under way a progress indicator stands
 * in for the switch.
 */
public class SwitcherContainer extends LinearLayout {

    /**
     * ROW_CLICK comes from a tap beside the switch. SWITCH_ON and SWITCH_OFF carry the state the
     * switch holds after the change.
     */
    public enum SwitcherInteraction {
        ROW_CLICK, SWITCH_ON, SWITCH_OFF
    }

    public interface OnSwitcherInteractionListener {
        void onSwitcherInteraction(SwitcherInteraction interaction);
    }

    private final TextView nameView;
    private final CompoundButton switchView;
    private final ProgressBar progressView;
    private OnSwitcherInteractionListener listener;

    public SwitcherContainer(Context context) {
        this(context, null);
    }

    public SwitcherContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.screens_margin);
        setPadding(padding, padding, padding, padding);

        nameView = new TextView(context);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        switchView = new Switch(context);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A click listener rather than a checked-change listener, so only a tap reports. Changes
        // made from code stay silent unless notify is set. By the time it runs the switch has
        // already flipped, so isChecked gives the new state.
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListener(switchView.isChecked() ? SwitcherInteraction.SWITCH_ON : SwitcherInteraction.SWITCH_OFF);
            }
        });
        // Taps on the switch are handled by the switch and never reach this row listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListener(SwitcherInteraction.ROW_CLICK);
            }
        });
    }

    public void setOnSwitcherInteractionListener(OnSwitcherInteractionListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    /** Sets the switch without its animation; the listener hears of it only when notify is set. */
    public void setChecked(boolean checked, boolean notify) {
        switchView.setChecked(checked);
        // Skips the thumb's animation so a state set from code shows at once.
        switchView.jumpDrawablesToCurrentState();
        if (notify) {
            notifyListener(checked ? SwitcherInteraction.SWITCH_ON : SwitcherInteraction.SWITCH_OFF);
        }
    }

    /** Moves the switch to the state as a user would see it move. */
    public void setCheckedAnimated(boolean checked, boolean notify) {
        switchView.setChecked(checked);
        if (notify) {
            notifyListener(checked ? SwitcherInteraction.SWITCH_ON : SwitcherInteraction.SWITCH_OFF);
        }
    }

    /** Flips the switch and reports the new state. */
    public void toggle() {
        // Always notifies, unlike the setters, which leave it to the caller.
        setCheckedAnimated(!isChecked(), true);
    }

    /**
     * Shows an operation's state as its presenter pushes it: the switch at the active state, the
     * progress in its place while the operation runs, and no use of it while the row is disabled
     * or the presenter keeps it so.
     */
    public void updateCheckedState(boolean checked, boolean inProgress, boolean keepDisabled) {
        // Never notifies, so a state pushed by the presenter does not come back to it as a user
        // tap.
        setChecked(checked, false);
        progressView.setVisibility(inProgress ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the switch's width in the row while the progress shows.
        switchView.setVisibility(inProgress ? INVISIBLE : VISIBLE);
        // isEnabled is the row's own flag, so a disabled row keeps its switch disabled whatever
        // the operation does.
        setEnableState(isEnabled() && !inProgress && !keepDisabled);
    }

    public void setEnableState(boolean enabled) {
        switchView.setEnabled(enabled);
    }

    /** While the switch cannot be used, the progress indicator shows in its place. */
    public void setProgress(boolean enabled) {
        // The flag reads inverted: false shows the progress and disables the switch.
        progressView.setVisibility(enabled ? GONE : VISIBLE);
        switchView.setVisibility(enabled ? VISIBLE : INVISIBLE);
        setEnableState(enabled);
    }

    public void showProgress() {
        setProgress(false);
    }

    public void setGrayColor(boolean gray) {
        nameView.setTextColor(getResources().getColor(gray ? R.color.text_standard_disabled : R.color.remote_text_white));
    }

    public void setDrawableLeft(Drawable drawable) {
        nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled parent does not disable its children, so the switch is set here too.
        setEnableState(enabled);
    }

    private void notifyListener(SwitcherInteraction interaction) {
        // Without a listener, interactions are dropped.
        if (listener != null) {
            listener.onSwitcherInteraction(interaction);
        }
    }
}
