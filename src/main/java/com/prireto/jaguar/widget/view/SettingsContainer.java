/*
 * Lays out settings rows vertically, optionally starting with a 1dp divider, and keeps
 * radio-enabled `SettingsItem` children mutually exclusive. It registers itself as each
 * `SettingsItem` child's listener after inflation or insertion. Every interaction is forwarded to
 * the hosting Context, if it implements the listener, and then to an optional external listener.
 * When an item turns on, the other radio-enabled items are unchecked. Helper methods report the
 * checked item by view id or by child index.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;

/**
 * A LinearLayout which handles the radio button behaviour. e.g. only one SettingsItem (inner View) can be checked at
 * any one time
 */
public class SettingsContainer extends LinearLayout implements SettingsItem.OnSettingInteractionListener {

    /**
     * Optional extra receiver of interactions, called after the Context.
     */
    private SettingsItem.OnSettingInteractionListener listener;
    /**
     * Read from the first `SettingsContainer` attribute (default true) before `setup`, since
     * `setup` adds the divider only when this is true. The one-argument constructor keeps true.
     */
    private boolean showDividers = true;

    public SettingsContainer(Context context) {
        super(context);
        setup();
    }

    public SettingsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, AppStyleables.Attrs.SettingsContainer, 0, 0);
        showDividers = typedArray.getBoolean(0, true);
        setup();
    }

    public SettingsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, AppStyleables.Attrs.SettingsContainer, 0, 0);
        showDividers = typedArray.getBoolean(0, true);
        setup();
    }

    private void setup() {
        setOrientation(VERTICAL);
        // Every instance gets the same fixed id, so a `findViewById` for that id in a hierarchy
        // with two containers returns whichever it reaches first.
        setId(R.id.settings_items_container);
        // The divider is added before XML children are inflated into the container, so it becomes
        // child 0 and shifts every child index by one.
        addDivider();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present at inflation are wired here. Views added later through plain
        // `addView` get no listener unless they go through `insertViewBefore`.
        bindChildListeners();
    }

    private void bindChildListeners() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SettingsItem) {
                ((SettingsItem) child).setOnSettingIteractionListener(this);
            }
        }
    }

    @Override
    public void onSettingInteraction(SettingsItem settingsItem, SettingsItem.SettingInteraction interaction) {
        // The Context is notified first, then the external listener, and the radio unchecking runs
        // only after both have returned.
        if (getContext() instanceof SettingsItem.OnSettingInteractionListener) {
            ((SettingsItem.OnSettingInteractionListener) getContext()).onSettingInteraction(settingsItem, interaction);
        }

        if (listener != null) {
            listener.onSettingInteraction(settingsItem, interaction);
        }

        // handle radio-button like functionality
        if (interaction == SettingsItem.SettingInteraction.RADIO_ON) {
            for (int j = 0; j < getChildCount(); j++) {
                View v = getChildAt(j);

                // only SettingsItems
                if (v instanceof SettingsItem) {
                    // all but that selected
                    if (v != settingsItem) {
                        SettingsItem child = (SettingsItem) v;
                        // only those that are radio-like
                        if (child.isRadioEnabled()) {
                            child.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    public void setonSettingInteractionListener(SettingsItem.OnSettingInteractionListener l) {
        listener = l;
    }

    public void insertViewBefore(View view, int beforeId) {
        // `findViewById` also searches nested views, but the loop matches only direct children. If
        // `beforeId` is missing or nested, nothing is added, yet `requestLayout` still runs.
        View beforeThis = this.findViewById(beforeId);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (beforeThis == getChildAt(i)) {
                addView(view, i);
                if (view instanceof SettingsItem) {
                    ((SettingsItem) view).setOnSettingIteractionListener(this);
                }
                break;
            }
        }
        requestLayout();
    }

    public SettingsItem getSettingsItem(int itemId) {
        // Returns null when no view has that id, and throws `ClassCastException` if the id belongs
        // to a view that is not a `SettingsItem`.
        return (SettingsItem) findViewById(itemId);
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Example: at density 2.0, 1dp becomes 2px and 10dp becomes 20px. At density 0.75, 1dp
        // rounds to 1px.
        return Math.round((float) dp * density);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Re-adds the divider, so a cleared container still starts with one when dividers are on.
        addDivider();
    }

    private void addDivider() {
        if (showDividers) {
            View divider = new View(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(1));
            layoutParams.bottomMargin = dpToPx(10);
            divider.setLayoutParams(layoutParams);
            divider.setBackgroundColor(getResources().getColor(R.color.settings_divider));
            addView(divider);
        }
    }

    public int getCheckedSettingsItemViewId() {
        // Gives the id of the first checked `SettingsItem`, or -1 when none is checked. An item
        // with no id also yields -1, because `View.NO_ID` is -1.
        int checkedViewId = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SettingsItem && ((SettingsItem) getChildAt(i)).isChecked()) {
                checkedViewId = ((SettingsItem) getChildAt(i)).getId();
                break;
            }
        }
        return checkedViewId;
    }

    public int getCheckedItem() {
        // Same scan, but it returns the child index, which counts the divider and any views that
        // are not items. Example: with a divider and items at indexes 1 and 2, a checked second
        // item gives 2.
        int checkedViewId = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SettingsItem && ((SettingsItem) getChildAt(i)).isChecked()) {
                checkedViewId = i;
                break;
            }
        }
        return checkedViewId;
    }

}
