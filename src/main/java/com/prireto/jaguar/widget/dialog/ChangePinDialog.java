/*
 * Shows a dialog with a new-PIN field and a confirm-PIN field, each limited to PIN_LENGTH
 * characters. On OK it sorts the entry into invalid, matching or mismatched and calls the abstract
 * callback for that case. Cancel dismisses the dialog.
 */
package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaguar.incontrolremote.ch.R;

/*
 * Custom implementation of {@link Builder} for creating dialogs that handle changing PINs.
 */
public abstract class ChangePinDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    /**
     * Used both for the input filters and to build the digit pattern in onClick, so changing it
     * changes both.
     */
    private static final int PIN_LENGTH = 4;

    @SuppressWarnings("ConstantConditions")
    LinearLayout layout;


    public ChangePinDialog(Context context) {

        super(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));

        setTitle(R.string.settings_change_pin);

        layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm_pin, null);

        setView(layout);

		// Both fields share one LengthFilter array, so typing stops at four characters in each.
		// Shorter input is still possible and is caught by the format check in onClick.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(PIN_LENGTH);
		
        ((EditText)layout.findViewById(R.id.new_pin)).setFilters(FilterArray);
        ((EditText)layout.findViewById(R.id.confirm_pin)).setFilters(FilterArray);

        setPositiveButton(R.string.ok, this);
        setNegativeButton(R.string.cancel, this);
    }

    public void dismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String pin = getText(R.id.new_pin);
            String confirm = getText(R.id.confirm_pin);
            // The format check runs before the comparison and only looks at the first field. "123"
            // reports onInvalidPin even if confirm is also "123", while "1234" with confirm "1243"
            // reaches onPinMismatch.
            if (!pin.matches("[0-9]{"+PIN_LENGTH+"}")) {
                onInvalidPin(pin, confirm);
            } else if (pin.equals(confirm)) {
                onPinChanged(pin);
            } else {
                onPinMismatch(pin, confirm);
            }
        } else {
            dismiss(dialog);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private String getText(int resource) {
        return ((EditText) layout.findViewById(resource)).getText().toString();
    }

    public abstract void onPinChanged(String pin);

    public abstract void onInvalidPin(String pin, String confirm);

    public abstract void onPinMismatch(String pin, String confirm);
}
