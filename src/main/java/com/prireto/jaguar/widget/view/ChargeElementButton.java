/*
 * Row-like button with a title, a value and a forward arrow, laid out horizontally or vertically
 * depending on a styled attribute read at construction. initViews reads the attributes, inflates
 * the chosen layout and finds the children, then applyAttributes fills in the text and colour and
 * recycles the TypedArray. setEnabled swaps the arrow image, and the setters hide empty text.
 */
package com.prireto.jaguar.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;

public class ChargeElementButton extends RelativeLayout {

    protected TextView title;
    protected TextView value;
    protected ImageView arrow;

    public ChargeElementButton(Context context) {
        this(context, null);
    }

    public ChargeElementButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeElementButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Delegates to the three-argument constructor, so defStyleRes is ignored.
     */
    @TargetApi(21)
    public ChargeElementButton(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet set) {
        final TypedArray styled =
                context.obtainStyledAttributes(set, AppStyleables.Attrs.ChargeElementButton);

        // index 0: orientation
        final int layout = styled.getInt(
                0,
                Orientation.VERTICAL.getCode());

        // Any value other than the HORIZONTAL code, including a missing attribute (which defaults
        // to VERTICAL), selects the vertical layout.
        if (layout == Orientation.HORIZONTAL.getCode()) {
            inflate(context, R.layout.view_charge_element_button_h, this);
        } else {
            inflate(context, R.layout.view_charge_element_button_v, this);
        }

        title = (TextView) findViewById(R.id.title);
        value = (TextView) findViewById(R.id.value);
        arrow = (ImageView) findViewById(R.id.arrow);

        applyAttributes(styled);
    }

    /**
     * recycle sits in finally so the TypedArray is released even if a setter throws; it must not
     * be used after this method.
     */
    private void applyAttributes(TypedArray styled) {
        try {
            // indices 1-3: title, value, value text color
            setTitle(styled.getString(1));
            setValue(styled.getString(2));
            // Integer.MAX_VALUE marks a missing colour, so a colour that equals it is also left
            // unapplied.
            final int valueTextColor = styled.getColor(
                    3, Integer.MAX_VALUE);
            if (valueTextColor != Integer.MAX_VALUE) {
                setValueTextColor(valueTextColor);
            }
        } finally {
            styled.recycle();
        }
    }

    private void setValueTextColor(int color) {
        value.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // arrow must already be found; an enabled button gets the normal arrow, a disabled one the
        // disabled arrow.
        arrow.setImageResource(enabled ? R.drawable.ic_forward : R.drawable.ic_forward_disabled);
    }

    /**
     * A null view is skipped. Null or empty text hides the view with GONE rather than showing it
     * blank.
     */
    private void bindText(TextView view, String text) {
        if (view != null) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(GONE);
            } else {
                view.setText(text);
                view.setVisibility(VISIBLE);
            }
        }
    }

    public void setTitle(String title) {
        bindText(this.title, title);
    }

    public void setValue(String value) {
        bindText(this.value, value);
    }

    /**
     * Unlike the String overload, this always shows the view; the id must refer to an existing
     * string.
     */
    public void setValue(@StringRes int stringResId) {
        value.setVisibility(VISIBLE);
        value.setText(stringResId);
    }

    /**
     * The codes are compared with the integer read from attribute index 0.
     */
    private enum Orientation {
        VERTICAL(1), HORIZONTAL(2);

        private final int code;

        Orientation(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
