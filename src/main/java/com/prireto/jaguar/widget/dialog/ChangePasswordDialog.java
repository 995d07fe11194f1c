/*
 * Shows a dialog with two fields for entering and confirming a new password. On OK it checks that
 * the two entries match and that the password fits a pattern. It then reports one of three
 * outcomes through abstract callbacks that a subclass implements. Cancel dismisses the dialog, and
 * field text is read back from the inflated layout on each button press.
 */
package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

/*
 * Custom implementation of {@link Builder} for creating dialogs that handle changing passwords.
 */
public abstract class ChangePasswordDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    @SuppressWarnings("ConstantConditions")
    LinearLayout layout;


    /**
     * firstField and secondField become the starting text of the new-password and confirm fields.
     */
    public ChangePasswordDialog(Context context, String firstField, String secondField) {

        super(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));

        setTitle(R.string.settings_change_password);

        layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm_password, null);


        TextView passwordView = (TextView) layout.findViewById(R.id.new_password);
        passwordView.setText(firstField);

        TextView confirmPasswordView = (TextView) layout.findViewById(R.id.confirm_password);
        confirmPasswordView.setText(secondField);

        setView(layout);

        setPositiveButton(R.string.ok, this);
        setNegativeButton(R.string.cancel, this);
    }

    public void dismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String pass = getText(R.id.new_password);

            String confirm = getText(R.id.confirm_password);

            // Requires 8 to 256 characters, at least one uppercase letter, at least one character
            // that is not an ASCII letter, and no character repeated four times in a row. For
            // example, "Abcdefg1" passes, "abcdefg1" fails for lacking an uppercase letter, and
            // "Aaaaa1bc" fails on its four a's.
            boolean isValidLength =  pass.matches("^(?=.*[\\p{Lu}])(?=.*[^a-zA-Z])(?=(?!.*?(.)\\1{3}).{3,}).{8,256}$");


            // The mismatch check comes first, so two different entries report
            // onPasswordsDoNotMatch even when the pattern also fails.
            if (!pass.equals(getText(R.id.confirm_password))) {
                onPasswordsDoNotMatch(pass, confirm);
            } else if (!isValidLength){
                onPasswordInvalid(pass, confirm);
            } else {
                onPasswordChanged(pass);
            }
        } else {
            dismiss(dialog);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private String getText(int resource) {
        return ((EditText) layout.findViewById(resource)).getText().toString();
    }

    public abstract void onPasswordChanged(String password);

    public abstract void onPasswordsDoNotMatch(String firstValue, String secondValue);

    public abstract void onPasswordInvalid(String firstValue, String secondValue);
}
