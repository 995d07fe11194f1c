/*
 * Shows a cancelable OK/Cancel alert for a string resource message and forwards the two button
 * taps to a ConfirmListener.
 */
package com.prireto.jaguar.widget.assistance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Keeps its message in arguments so it is restored when the system recreates the dialog; the
 * listener is held in a field and is not restored.
 */
public class ConfirmDialogFragment extends DialogFragment
{
    private static final String ARG_MESSAGE = "message";

    private int message;
    private ConfirmListener listener;

    public static ConfirmDialogFragment newInstance(int message, ConfirmListener listener)
    {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        // The field copy serves the first creation; the argument copy survives recreation.
        fragment.message = message;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (getArguments() != null) {
            // The field value is the fallback when the key is missing; after recreation the field
            // is back to 0 and the argument supplies the message.
            message = getArguments().getInt(ARG_MESSAGE, message);
        }
        // setMessage with an int takes a string resource id, so message must be one. Dismissing by
        // back press or an outside tap calls neither listener method, because only the button
        // clicks are wired.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // listener is not restored after recreation, so it may be null here.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Same null check as OK: after recreation, a Cancel tap only closes the
                        // dialog.
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

}
