package com.prireto.jaguar.widget.assistance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Holds its message and listener in fields, not arguments, so they are not restored when the
 * system recreates the dialog.
 */
public class ConfirmDialogFragment extends DialogFragment
{
    private int message;
    private ConfirmListener listener;

    /**
     * message is a string resource id passed to setMessage.
     */
    public static ConfirmDialogFragment newInstance(int message, ConfirmListener listener)
    {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.message = message;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Cancelable, so back or an outside tap can dismiss it without calling either listener
        // method.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // listener is dereferenced directly, so a null listener fails when a
                        // button is pressed.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

}
