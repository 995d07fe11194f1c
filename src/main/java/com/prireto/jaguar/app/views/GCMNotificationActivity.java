/*
 * Shows a header and a body text taken from the launching intent's extras, and a tap on either one
 * opens MainActivity. With no extras the layout stays as inflated and no click listeners are
 * attached.
 */
package com.prireto.jaguar.app.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

public class GCMNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcm_notification);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String header = extras.getString("header");
            String text = extras.getString("text");

            TextView headerView = (TextView) findViewById(R.id.gcm_activity_header);
            TextView textView = (TextView) findViewById(R.id.gcm_activity_text);

            // A null string hides its view instead of leaving an empty line. The hidden view still
            // gets its click listener below.
            if (header != null) {
                headerView.setText(header);
            }
            else {
                headerView.setVisibility(View.GONE);
            }
            if (text != null) {
                textView.setText(text);
            }
            else {
                textView.setVisibility(View.GONE);
            }

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainActivity();
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMainActivity();
                }
            });
        }
    }

    public void openMainActivity() {
        // Starts MainActivity without finishing this screen, so Back returns here.
        startActivity(new Intent(GCMNotificationActivity.this, MainActivity.class));
    }
}
