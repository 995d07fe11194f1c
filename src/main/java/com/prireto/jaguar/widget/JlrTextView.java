package com.prireto.jaguar.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The watch's text faces by weight name ("light", "medium"), from the system's sans-serif family.
 */
public final class JlrTextView {
    private JlrTextView() {
    }

    public static Typeface getTypeface(Context context, String weight) {
        // The weight "light" asks for the "sans-serif-light" family.
        return Typeface.create("sans-serif-" + weight, Typeface.NORMAL);
    }
}
