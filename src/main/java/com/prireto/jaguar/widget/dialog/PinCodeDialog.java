/*
 * Specializes the text prompt for a four-digit PIN. The field is numeric, masked and capped at
 * PIN_LENGTH, and OK stays disabled until exactly four characters are present. The keyboard's done
 * action presses OK once that length is reached. When few tries remain, a warning label built from
 * the stored try count is placed above the field.
 */
package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IPreferences;

import java.util.UnknownFormatConversionException;

/*
 * Custom implementation of {@link PromptDialog} for creating dialogs that prompt
 * for a PIN number.
 */
public abstract class PinCodeDialog extends PromptDialog {

    private static final int PIN_LENGTH = 4;

    public PinCodeDialog(Context context, IPreferences preferences) {
        // Uses title pin_code with no message and no starting text. The five-argument PromptDialog
        // constructor wraps this already themed context in the theme again.
        super(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle),
                R.string.pin_code, 0, null, InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(PIN_LENGTH);

        input.setFilters(FilterArray);

        // Read as the number of remaining attempts. A value of 1 shows the last-try and lockout
        // text; other values up to 3, including 0 or negatives, show the count; anything above 3
        // adds no label.
        int pinTry = preferences.numberOfPinTries();

        if(pinTry <= 3) {
            String pinText;
            TextView label = new TextView(context);
            if (pinTry == 1) {
                pinText = context.getString(R.string.error_pin_last_try) + "\n"
                        + context.getString(R.string.error_pin_locked_out);
            } else {
                try {
                    pinText = context.getString(R.string.error_pin_tries_left, pinTry);
                } catch(UnknownFormatConversionException e) {
                    // If formatting with the int throws UnknownFormatConversionException, the same
                    // string is formatted again with the number as text.
                    pinText = context.getString(R.string.error_pin_tries_left, Integer.toString(pinTry));
                }
            }
            label.setText(pinText);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(label);
            layout.addView(input);
            // Replaces the bare input that PromptDialog set as the view with a layout that holds
            // the label above the input.
            setView(layout);
        }

        input.setImeActionLabel(context.getResources().getString(R.string.ok), EditorInfo.IME_ACTION_DONE);

        // This listener and the text watcher both use dialog, which PromptDialog assigns only in
        // create. They therefore depend on firing after the dialog is built.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    if (v.getText().length() == PIN_LENGTH) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    }
                    break;
                }

                // Returns true for every action, so the editor's default handling never runs, even
                // when fewer than four characters block the click.
                return true;
            }
        });

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().length();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(length == PIN_LENGTH);
            }
        });
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = super.show();
        // The builder's show calls create, which assigns this.dialog. OK starts disabled because
        // the field begins empty and the text watcher only reacts to later edits.
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        return dialog;
    }

    public interface PinEntryListener {
        void onPinEntered(String pin);
        void onPinCancelled();
    }
}
