/*
 * Base class for prompts with a single text field. The constructors build a themed builder around
 * a BackspaceEditText, with an optional title, message and hint. create keeps the resulting
 * AlertDialog so subclasses and listeners can reach it. OK passes the text to the subclass's
 * onSubmit and closes the dialog only when that returns true. Cancel, the back key and other
 * buttons just dismiss.
 */
package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.widget.view.BackspaceEditText;

/*
 * Custom implementation of {@link Builder} for creating dialogs that prompt
 * for a text.
 */
public abstract class PromptDialog extends AlertDialog.Builder
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    /**
     * Null until create runs; the builder's show calls create, so it is set before any listener
     * below fires.
     */
    AlertDialog dialog;
    BackspaceEditText input;

    public PromptDialog(Context context, int title, int message, String value) {
        this(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle),
                title, message, value, InputType.TYPE_CLASS_TEXT);
    }

    public PromptDialog(Context context, int title, int inputType, int hint) {
        this(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle),
                title, 0, null, inputType, hint);
    }

    public PromptDialog(Context context, int title, int message, String value, int inputType) {
        this(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle),
                title, message, value, inputType, 0);
    }

    /**
     * The three shorter constructors wrap the context in the alert theme before delegating here,
     * while this one passes its context on unchanged. A value of 0 for title, message or hint
     * leaves that part out.
     */
    public PromptDialog(Context context, int title, int message, String value, int inputType, int hint) {
        super(context);

        if (title > 0) {
            setTitle(title);
        }

        if (message > 0) {
            setMessage(message);
        }

        input = new BackspaceEditText(context);
        input.setId(R.id.promt_alert_dialog_edittext);
        input.setText(value);
        input.setSingleLine();
        input.setInputType(inputType);
        // A hint also shrinks the text to size 15; without a hint the default text size stays.
        if (hint > 0) {
            input.setHint(hint);
            input.setTextSize(15);
        }

        setView(input);

        setPositiveButton(R.string.ok, this);
        setNegativeButton(R.string.cancel, this);
        setOnCancelListener(this);
    }

    public void dismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    public abstract boolean onSubmit(String value);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A false result keeps the dialog open so the value can be corrected.
            if (onSubmit(input.getText().toString())) {
                dialog.dismiss();
            }
        } else {
            dismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dismiss(dialog);
    }

    @Override
    public AlertDialog create() {
        dialog = super.create();

        // Prevent the dialog from being cancelled by touching outside it.
        dialog.setCanceledOnTouchOutside(false);

        // Route the positive button through onClick so the dialog stays open when onSubmit fails.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // getButton only returns the button once the dialog is shown, so the listener is
                // replaced here. The replacement bypasses AlertDialog's automatic dismiss.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PromptDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
            }
        });

        // Force the keyboard to appear when the edit text gains focus.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Applied on every focus gain; the window's soft input mode then asks for the
                    // keyboard to stay visible.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        return dialog;
    }
}
