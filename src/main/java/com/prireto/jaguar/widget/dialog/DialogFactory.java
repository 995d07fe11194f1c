package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.jaguar.incontrolremote.ch.R;

/**
 * Central place to build plain alert dialogs with the same style used by the custom dialogs in
 * this package.
 */
public class DialogFactory {

    /**
     * Create an {@link AlertDialog.Builder} applying the AppCompat alert dialog style.
     * 
     * @param context UI context for this dialog.
     * @return An {@link AlertDialog.Builder} that can be configured as it would regularly.
     */
    public static AlertDialog.Builder createBuilder(Context context) {
        // Without the themed wrapper the builder would use the theme of the caller's context.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle);
        return new AlertDialog.Builder(themedContext);
    }
}
