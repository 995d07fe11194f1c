package com.prireto.jaguar.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jaguar.incontrolremote.ch.R;

/**
 * Stands in front of the app while the server does not allow this version: the only way on is
 * to update it from the store.
 */
public class RequiredUpdateActivity extends Activity {

    /** Started from the application's context, so it opens in a task of its own. */
    public static Intent createIntent(Context context) {
        // CLEAR_TASK together with NEW_TASK removes the app's existing task, so Back cannot return
        // to the screens behind this one.
        return new Intent(context, RequiredUpdateActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_required_update);
        findViewById(R.id.required_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store address is formatted with the package name. If no app can open it,
                // startActivity throws ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.appVersionUpdate_url, getPackageName()))));
            }
        });
    }
}
