package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;

import com.jaguar.incontrolremote.ch.R;

/**
 * Represents a status element on the vehicle Status screen.
 * <p>
 * The element represents a metric reading about the vehicle. For instance, the
 * engine temperature or current mpg reading. It should consist of:
 * <ul>
 * <li>A <strong>title</strong>, e.g. 'Engine Temperature'</li>
 * <li>A <strong>value</strong>, e.g. '86.72F'</li>
 * <li>An <strong>updated at</strong> time, e.g. 'Updated on 01/01/2001 at 0:00</li>
 * </ul>
 */
public class ElectricVehicleStatusElement extends VehicleStatusElement {
    /**
     * Empty acts like DEFAULT, so the base text shows until a starting state arrives.
     */
    private String startingState = "";
    private String baseText = "";


    public ElectricVehicleStatusElement(Context context) {
        this(context, null);
    }

    public ElectricVehicleStatusElement(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    };

    public ElectricVehicleStatusElement(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public ElectricVehicleStatusElement(Context context, AttributeSet attrs,
                                int defStyleAttr,int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    /**
     * <p>
     * {@inheritDoc}
     * <p>
     * The title text will be used to represent the content of the element
     */
    @Override
    public void setText(@StringRes int resid) {
        // Goes through setText(String) so the resolved string becomes the base text.
        setText(getContext().getResources().getString(resid));
    }

    @Override
    public void setText(String text) {
        baseText = text;
        // Reapplies the current state so a FORCE_ON or FORCE_OFF label is not replaced by the new
        // base text.
        setStarting(startingState);
    }

    public void setStarting(String newState) {
        // A null state is ignored and the previous state is kept, so the UNKNOWN fallback below
        // never runs.
        if(newState == null) {
            return;
        }

        startingState = newState;
        if(startingState == null) {
            startingState = "UNKNOWN";
        }

        // Any other string matches no case and leaves the displayed text unchanged.
        switch(startingState) {
            case "":
            case "UNKNOWN":
            case "DEFAULT":
                super.setText(baseText);
                break;
            case "FORCE_ON":
                super.setText(R.string.ev_charge_label_text_starting);
                break;
            case "FORCE_OFF":
                super.setText(R.string.ev_charge_label_text_stopping);
                break;
        }
    }

    /**
     * Updates the 'more info' section with information about when the element was updated.
     *
     * @param description The date and time the element was updated
     */
    public void setDescription(@Nullable String description) {
        // An empty string counts as a description and shows the view with no text; only null hides
        // it.
        final boolean hasDescription = description != null;
        descriptionText.setVisibility(hasDescription ? View.VISIBLE : View.GONE);

        if (hasDescription) {
            // Set visible and refresh text
            descriptionText.setText(description);
        }
    }

    @Override
    public void setStateUpdating(final boolean isUpdating) {
    }
}
