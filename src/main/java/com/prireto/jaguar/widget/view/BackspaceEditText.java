package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field of the prompt dialogs.
 */
public class BackspaceEditText extends EditText {

    /**
     * Only the context constructor exists, so this field is made in code and cannot be inflated
     * from a layout.
     */
    public BackspaceEditText(Context context) {
        super(context);
    }
}
