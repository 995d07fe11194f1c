/*
 * Builds its whole layout in code rather than inflating one: a weighted column of subheader, title
 * and description fills the free width, and the switch and the radio button follow it. The row's
 * type, title and description come from styled attributes in the constructor, through the same
 * setters callers use. All three click listeners go through notifyListener, so taps report nothing
 * until a listener has been set.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

/**
 * One row of a settings screen: a title, a description under it and, by its type, nothing, an
 * on/off switch or a radio button at its end. Taps are reported to the listener: on the switch as
 * SWITCH_ON or SWITCH_OFF, on the radio button as RADIO_ON, elsewhere on the row as ROW_CLICK.
 */
public class SettingsItem extends LinearLayout {

    public enum SettingInteraction {
        ROW_CLICK, RADIO_ON, SWITCH_ON, SWITCH_OFF
    }

    public interface OnSettingInteractionListener {
        void onSettingInteraction(SettingsItem item, SettingInteraction interaction);
    }

    /**
     * Values of the settingType attribute; any other value, 0 by default, gives a row with neither
     * control.
     */
    private static final int TYPE_TOGGLE = 1;
    private static final int TYPE_RADIO = 2;

    private final TextView subheaderView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final Switch switchView;
    private final RadioButton radioView;
    private OnSettingInteractionListener listener;

    public SettingsItem(Context context) {
        this(context, null);
    }

    public SettingsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.screens_margin);
        setPadding(padding, padding, padding, padding);

        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        subheaderView = new TextView(context);
        subheaderView.setVisibility(GONE);
        titleView = new TextView(context);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(getResources().getColor(R.color.settings_sub_text_blue));
        texts.addView(subheaderView);
        texts.addView(titleView);
        texts.addView(descriptionView);
        // Width 0 with weight 1 lets the texts take all the width the controls leave, so a long
        // title wraps instead of pushing the control off the row.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        switchView = new Switch(context);
        switchView.setVisibility(GONE);
        addView(switchView);
        radioView = new RadioButton(context);
        radioView.setVisibility(GONE);
        addView(radioView);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem);
        setTitle(a.getString(R.styleable.SettingsItem_settingTitle));
        setDescription(a.getString(R.styleable.SettingsItem_settingDescription));
        final int type = a.getInt(R.styleable.SettingsItem_settingType, 0);
        // Recycled once all three attributes are read; the typed array must not be used after
        // this.
        a.recycle();
        // Runs after the attributes are read, so the type decides which control shows; setRadio
        // also hides the switch for a radio row.
        switchView.setVisibility(type == TYPE_TOGGLE ? VISIBLE : GONE);
        setRadio(type == TYPE_RADIO);

        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has already toggled itself when its click listener runs, so isChecked
                // gives the new state.
                notifyListener(switchView.isChecked() ? SettingInteraction.SWITCH_ON : SettingInteraction.SWITCH_OFF);
            }
        });
        radioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap never unchecks a RadioButton, so the listener hears RADIO_ON on each tap,
                // even when the button was already on.
                radioView.setChecked(true);
                notifyListener(SettingInteraction.RADIO_ON);
            }
        });
        // Taps on the switch or the radio button go to their own listeners and do not also report
        // ROW_CLICK.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyListener(SettingInteraction.ROW_CLICK);
            }
        });
    }

    public void setOnSettingIteractionListener(OnSettingInteractionListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleResource(int titleRes) {
        titleView.setText(titleRes);
    }

    /** Sets the title, in the highlight colour when highlighted. */
    public void setTitleAnimated(String title, boolean highlighted) {
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(highlighted ? R.color.settings_sub_text_blue : R.color.remote_text_white));
    }

    public String getDescription() {
        return descriptionView.getText().toString();
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        // Hidden when null or empty, so a row without a description takes no space for it.
        descriptionView.setVisibility(description == null || description.isEmpty() ? GONE : VISIBLE);
    }

    /** Sets the description, in the highlight colour when highlighted. */
    public void setDescriptionAnimated(String description, boolean highlighted) {
        setDescription(description);
        // Not highlighted uses the disabled text colour, unlike the title, which turns white.
        descriptionView.setTextColor(getResources().getColor(highlighted ? R.color.settings_sub_text_blue : R.color.text_standard_disabled));
    }

    public void setDescriptionResAnimated(int descriptionRes, boolean highlighted) {
        setDescriptionAnimated(getResources().getString(descriptionRes), highlighted);
    }

    public void setDescriptionColor(int color) {
        descriptionView.setTextColor(color);
    }

    public void setSubheader(String subheader, boolean visible) {
        subheaderView.setText(subheader);
        subheaderView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubTextEnabled(boolean enabled) {
        descriptionView.setEnabled(enabled);
        // Disabling also dims the description to half opacity.
        descriptionView.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setIcon(Drawable icon) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /** Shows the title in the brand font. */
    public void setUseSpecialFont(boolean useSpecialFont) {
        // Loads the font from the assets again each time it is turned on.
        titleView.setTypeface(useSpecialFont ? Typeface.createFromAsset(getContext().getAssets(), "fonts/brandfont_bold.otf") : Typeface.DEFAULT);
    }

    /** A radio row shows a radio button in place of the switch. */
    public void setRadio(boolean radio) {
        radioView.setVisibility(radio ? VISIBLE : GONE);
        // Turning the radio off hides only the radio button; the switch stays hidden, since only
        // the settingType attribute shows it.
        if (radio) {
            switchView.setVisibility(GONE);
        }
    }

    public RadioButton getRadio() {
        return radioView;
    }

    public boolean isRadioEnabled() {
        // A row counts as a radio row while its radio button is visible, so isChecked reads
        // whichever control is shown.
        return radioView.getVisibility() == VISIBLE;
    }

    public boolean isChecked() {
        return isRadioEnabled() ? radioView.isChecked() : switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        // Sets both controls whichever one shows; setChecked does not go through the click
        // listeners, so nothing is reported to the listener.
        radioView.setChecked(checked);
        switchView.setChecked(checked);
    }

    public void setSwitchEnabled(boolean enabled) {
        switchView.setEnabled(enabled);
    }

    private void notifyListener(SettingInteraction interaction) {
        if (listener != null) {
            listener.onSettingInteraction(this, interaction);
        }
    }
}
