package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvovel.tf2.app.notify.NotificationListener;
import com.jaguar.incontrolremote.ch.R;

/**
 * The red panel that tells of an error: a title, a message and, as the caller asks, a button
 * that dismisses the panel and one that opens the settings that can fix the error.
 */
public class ErrorPanelContainer extends FrameLayout implements NotificationListener {

    private final TextView titleView;
    private final TextView messageView;
    private final View settingsButton;
    private final View dismissButton;
    private Intent settingsIntent;

    public ErrorPanelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.error_panel, this, true);
        titleView = (TextView) findViewById(R.id.error_panel_title);
        messageView = (TextView) findViewById(R.id.error_panel_message);
        settingsButton = findViewById(R.id.error_button_settings);
        dismissButton = findViewById(R.id.error_button_dismiss);
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel hides before the settings open, so it is gone when the user comes
                // back.
                setVisibility(GONE);
                if (settingsIntent != null) {
                    getContext().startActivity(settingsIntent);
                }
            }
        });
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
            }
        });
    }

    public void show(String title, String message, boolean dismissible) {
        // No icon and no settings button.
        show(title, message, 0, dismissible, false, null);
    }

    /**
     * Shows the panel; the icon, when given, stands before the title, and the settings button
     * opens the intent.
     */
    public void show(String title, String message, int iconRes, boolean dismissible, boolean showSettings, Intent intent) {
        titleView.setText(title);
        // An empty title hides its line, so it takes no room.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        // An icon resource of 0 clears the icon from an earlier show.
        titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        messageView.setText(message);
        dismissButton.setVisibility(dismissible ? VISIBLE : GONE);
        settingsIntent = intent;
        // The settings button shows only when it is asked for and there is an intent to open.
        settingsButton.setVisibility(showSettings && intent != null ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    @Override
    public void showMessage(String title, String message, boolean withSound) {
        // Notification messages always get a dismiss button. The sound flag has no effect here.
        show(title, message, true);
    }
}
