/*
 * Shows a name, a value and an arrow in one inflated row, and ties the enabled look of all three
 * to two flags, enabled and active. The labels are enabled and the arrow visible only when both
 * are true, and setEnabledAndActive can keep an active row itself enabled while its labels show
 * disabled.
 */
package com.cyvovel.tf2.app.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;

/**
 * Used to display a setting with a status and an arrow.
 *
 */
public class SettingsStatusElement extends RelativeLayout {
    private TextView nameText;
    private TextView valueText;
    private ImageView arrowImage;

    /**
     * Defaults to true, so a plain setEnabled call alone decides the look.
     */
    private boolean active = true;

    /**
     * Passes null attrs, so no styled attributes are read.
     */
    public SettingsStatusElement(final Context context) {
        super(context);

        initViews(context, null);
    }

    public SettingsStatusElement(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsStatusElement(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingsStatusElement(final Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs);
    }

    private void initViews(final Context context, final AttributeSet attrs) {
        // Inflates with this as the root, so the children are attached here and found by the
        // findViewById calls on this view.
        inflate(context, R.layout.settings_status_element, this);

        nameText = (TextView) findViewById(R.id.name_text);
        valueText = (TextView) findViewById(R.id.value_text);
        arrowImage = (ImageView) findViewById(R.id.arrow);

        if (attrs != null) {
            applyAttributes(context.getTheme().obtainStyledAttributes(attrs,
                    AppStyleables.Attrs.SettingsStatusElement, 0, 0));
        }
    }

    /**
     * Index 0 is the name string; an unset attribute leaves the name empty.
     */
    private void applyAttributes(final TypedArray styleable) {
        // Recycled right after the one read; the TypedArray must not be used afterwards.
        setText(styleable.getString(0));
        styleable.recycle();
    }

    public void setText(final String text) {
        nameText.setText(text);
    }

    public void setText(@StringRes final int textResId) {
        nameText.setText(textResId);
    }

    public void setValue(final String text) {
        valueText.setText(text);
    }

    public void setValue(@StringRes final int textResId) {
        valueText.setText(textResId);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        updateEnabledState(enabled);
    }

    /**
     * Example: enabled false with active true skips super.setEnabled, so the row keeps taking
     * input while its labels turn disabled and the arrow hides. Enabled false with active false
     * disables the row as well.
     */
    public void setEnabledAndActive(final boolean enabled, final boolean active) {
        this.active = active;

        if (enabled || !active) {
            // An active view stays enabled; only the labels and arrow reflect the disabled state.

            super.setEnabled(enabled);
        }

        updateEnabledState(enabled);
    }

    /**
     * Marks the view as active, which means it will show an arrow when enabled.
     *
     * @param active <code>true</code> if the settings status is active,
     *            <code>false</code> if it is not.
     */
    public void setActive(final boolean active) {
        // Only stores the flag; the labels and arrow change at the next setEnabled or
        // setEnabledAndActive call.
        this.active = active;
    }

    private void updateEnabledState(final boolean enabled) {
        nameText.setEnabled(active && enabled);
        valueText.setEnabled(active && enabled);

        // INVISIBLE keeps the arrow's space, so the text layout does not shift when it hides.
        arrowImage.setVisibility(active && enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
