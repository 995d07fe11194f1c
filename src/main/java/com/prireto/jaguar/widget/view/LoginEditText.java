/*
 * An `EditText` that calls a registered `BackKeyListener` whenever a Back key event reaches it
 * before the input method, for example while the soft keyboard is open.
 */
package com.prireto.jaguar.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.prireto.jaguar.widget.view.listeners.BackKeyListener;

public class LoginEditText extends EditText {

    private BackKeyListener backListener;

    public LoginEditText(Context context) {
        super(context);
    }

    public LoginEditText(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginEditText(final Context context, final AttributeSet attrs, final int styleResId) {
        super(context, attrs, styleResId);
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // The key action is not checked, so `onBack` runs for both the key-down and the key-up
        // event of one press. The event is still passed to super afterwards, so normal Back
        // handling continues.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (backListener != null)) {
            backListener.onBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Sets the back key listener for this view.
     * @param backListener BackKeyListener
     */
    public void setOnBackListener(final BackKeyListener backListener) {
        this.backListener = backListener;
    }

}
