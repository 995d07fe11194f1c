/* Stand-in for the wearable UI library (not served here): a page with one large CircularButton over a label; a click on the page or its button
 * goes to the page's click listener. */
package android.support.wearable.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionPage extends LinearLayout {
    private final CircularButton button;
    private final TextView label;

    public ActionPage(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        button = new CircularButton(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(v -> performClick());
    }

    public CircularButton getButton() {
        return button;
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void setImageResource(int resId) {
        button.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable) {
        button.setImageDrawable(drawable);
    }

    public void setColor(int color) {
        button.setColor(color);
    }
}
