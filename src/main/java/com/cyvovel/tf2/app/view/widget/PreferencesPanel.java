/*
 * Implements a panel that slides down from under the header. It holds a message, an optional
 * cancel button that hides the panel, and a go-to-account button that runs the caller's action and
 * then hides it. showWithOptions sets all three and shows the panel. There is no shown flag, so
 * every show call replays the slide-in animation.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

public class PreferencesPanel extends LinearLayout {

    public PreferencesPanel(Context context) {
        super(context);
        initViews();
    }

    public PreferencesPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PreferencesPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private OnClickListener dismissListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            hide();
        }
    };

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.preferences_panel, this, true);
    }


    /**
     * Starts one panel height above the header's bottom edge and animates down by its height over
     * 350 ms, ending with its top at header_height.
     */
    public void show() {
        setY(getResources().getDimension(R.dimen.header_height) - getHeight());
        animate().yBy(getHeight()).setDuration(350).setInterpolator(new DecelerateInterpolator()).start();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void setMessage(int resId) {
        TextView text = (TextView) this.findViewById(R.id.preferences_panel_description);
        text.setText(resId);
    }

    public void setCancelButton(boolean visible) {
        TextView text = (TextView) this.findViewById(R.id.preferences_panel_cancel_button);
        // dismissListener only hides the panel, so cancel carries no caller action.
        text.setOnClickListener(dismissListener);
        text.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The caller's listener runs before the panel hides. It is dereferenced without a null check,
     * so it must not be null.
     */
    public void setOnGoToAccountClickListener(final OnClickListener listener) {
        View view = this.findViewById(R.id.preferences_panel_go_to_account_button);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                hide();
            }
        });
    }


    /**
     * Sets the message, cancel visibility and account action before the slide-in starts.
     */
    public void showWithOptions(int messageRes, boolean cancelButtonVisible, final OnClickListener listener) {
        setMessage(messageRes);
        setCancelButton(cancelButtonVisible);
        setOnGoToAccountClickListener(listener);
        show();
    }


}
