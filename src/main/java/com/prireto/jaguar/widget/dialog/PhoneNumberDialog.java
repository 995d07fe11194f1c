/*
 * Builds a dialog that pairs a country spinner with a number field. The constructor picks the
 * country from the given number's calling code, falls back to the locale's country and then to the
 * first entry, and puts the rest of the number in the field. On OK the selected country's calling
 * code and the typed text are joined and passed to onPhoneNumberEntered. Cancel dismisses the
 * dialog.
 */
package com.prireto.jaguar.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.Countries;

/*
 * Custom implementation of {@link Builder} for creating phone number dialogs.
 */
public abstract class PhoneNumberDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    @SuppressWarnings("ConstantConditions")
    LinearLayout layout;
    String locale;

    /**
     * prefix is matched from its second character against each country's calling_code and may be
     * null, in which case only the locale decides the country.
     */
    public PhoneNumberDialog(Context context, int title, String prefix, String locale) {
        super(new ContextThemeWrapper(context, R.style.AppCompatAlertDialogStyle));
        setTitle(title);
        this.layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_phone_number, null);
        this.locale = locale;

        Spinner spinner = (Spinner) layout.findViewById(R.id.prefix);
        EditText number = (EditText) layout.findViewById(R.id.number);

        Countries[] countries = Countries.getCountries(context, true);
        ArrayAdapter<Countries> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, countries);

        int index = findCountryIndex(countries, prefix);

        spinner.setAdapter(adapter);
        spinner.setSelection(index);
        // Removes the leading character and the calling code, e.g. "+441234" with code "44" gives
        // "1234"; a number that does not start with the chosen country's code is shown whole.
        number.setText(prefix != null && prefix.startsWith(countries[index].calling_code, 1)
                ? prefix.substring(countries[index].calling_code.length()+1) : prefix);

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
            Countries country = (Countries) ((Spinner) layout.findViewById(R.id.prefix))
                    .getSelectedItem();
            String prefix = ((EditText) layout.findViewById(R.id.number)).getText().toString();
            // The calling code and the typed text are concatenated with no separator, using
            // getCallingCode rather than the calling_code field read elsewhere in this class.
            onPhoneNumberEntered(country.getCallingCode() + prefix);
        } else {
            dismiss(dialog);
        }
    }

    /**
     * Tries the number first and returns the first country, in array order, whose calling_code
     * appears after the number's first character. Earlier entries therefore win when codes
     * overlap.
     */
    private int findCountryIndex(Countries[] countries, String prefix) {
        if (prefix != null) {
            for (int idx=0; idx < countries.length; ++idx) {
                if (prefix.startsWith(countries[idx].calling_code, 1)) {
                    return idx;
                }
            }
        }
        if (locale != null) {
            try {
                // A locale made only of underscores splits into an empty array. parts[0] then
                // throws, and the catch leads to the default index 0.
                String[] parts = locale.split("_");
                // Takes the part after the first underscore, or the whole string when there is
                // none: "de_CH" gives "CH" and "CH" stays "CH". The match against cca2 is exact
                // and case-sensitive.
                String cca2 = (parts.length > 1) ? parts[1] : parts[0];
                for (int idx=0; idx < countries.length; ++idx) {
                    if (cca2.equals(countries[idx].cca2)) {
                        return idx;
                    }
                }
            } catch(IndexOutOfBoundsException e) {
                // No matching.
            }
        }
        // Default to the first country.
        return 0;
    }

    public abstract void onPhoneNumberEntered(String phoneNumber);
}
