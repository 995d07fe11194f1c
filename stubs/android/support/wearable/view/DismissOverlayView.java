/* Stand-in for the wearable UI library (not served here): an overlay over a full-screen activity. Its intro text shows once per app; once shown,
 * a tap on it finishes the activity, and a tap while only the intro shows hides it. */
package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DismissOverlayView extends FrameLayout {
    private static final String PREFS = "android.support.wearable.view.DismissOverlayView";
    private final TextView text;
    private boolean dismissShown;

    public DismissOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (dismissShown && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
            setVisibility(GONE);
        });
    }

    public void setIntroText(int resId) {
        text.setText(resId);
    }

    public void showIntroIfNecessary() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean("introShown", false)) {
            prefs.edit().putBoolean("introShown", true).apply();
            dismissShown = false;
            setVisibility(VISIBLE);
        }
    }

    public void show() {
        dismissShown = true;
        text.setText(android.R.string.cancel);
        setVisibility(VISIBLE);
        bringToFront();
    }
}
