/* Stand-in for the wearable UI library (not served here): a round image button whose colour and ripple colour can be set. */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CircularButton extends ImageButton {
    private final GradientDrawable circle = new GradientDrawable();
    private int rippleColor;

    public CircularButton(Context context) {
        this(context, null);
    }

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        ColorStateList tint = getBackgroundTintList();
        circle.setColor(tint != null ? tint.getDefaultColor() : 0xFF3C6E9E);
        setBackground(circle);
    }

    public void setColor(int color) {
        circle.setColor(color);
    }

    /**
     * Only stores the colour, which this stub never uses, so no ripple is drawn, unlike the
     * library's button, which shows a ripple in this colour when pressed.
     */
    public void setRippleColor(int color) {
        rippleColor = color;
    }

    public Drawable getImageDrawable() {
        return getDrawable();
    }
}
