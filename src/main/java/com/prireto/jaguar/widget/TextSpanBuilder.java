/*
 * Builds a styled two-part text: the setters only record sizes, faces and a colour, and build
 * joins the parts and lays one span for each set style over each part's range. A style left unset
 * adds no span, so that part keeps the view's own style.
 */
package com.prireto.jaguar.widget;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

/**
 * Joins a value and its unit into one text, each part with its own size (in pixels) and face, the
 * unit in its own colour. The screens name the same settings in three ways: first/second,
 * plain/secondary and prefix/suffix.
 */
public final class TextSpanBuilder {
    private final String first;
    private final String second;
    private int firstSize;
    private int secondSize;
    private Typeface firstTypeface;
    private Typeface secondTypeface;
    /**
     * Boxed so that null can mean no colour was set; build passes it for the second part only and
     * null for the first.
     */
    private Integer secondColor;

    private TextSpanBuilder(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public static TextSpanBuilder of(String first, String second) {
        return new TextSpanBuilder(first, second);
    }

    public static TextSpanBuilder create(String first, String second) {
        return new TextSpanBuilder(first, second);
    }

    public TextSpanBuilder setFirstSize(float size) {
        // The cast truncates toward zero, so 13.7 becomes 13; anything below 1 leaves the size at
        // 0, and build then sets no size span.
        firstSize = (int) size;
        return this;
    }

    public TextSpanBuilder textSize(float size) {
        return setFirstSize(size);
    }

    public TextSpanBuilder prefixSize(float size) {
        return setFirstSize(size);
    }

    public TextSpanBuilder setSecondSize(float size) {
        secondSize = (int) size;
        return this;
    }

    public TextSpanBuilder secondaryTextSize(float size) {
        return setSecondSize(size);
    }

    public TextSpanBuilder suffixSize(float size) {
        return setSecondSize(size);
    }

    /** One face for both parts. */
    public TextSpanBuilder setTypeface(Typeface typeface) {
        firstTypeface = typeface;
        secondTypeface = typeface;
        return this;
    }

    /**
     * Unlike setTypeface, this sets the first part's face only.
     */
    public TextSpanBuilder typeface(Typeface typeface) {
        firstTypeface = typeface;
        return this;
    }

    public TextSpanBuilder prefixTypeface(Typeface typeface) {
        return typeface(typeface);
    }

    public TextSpanBuilder secondaryTypeface(Typeface typeface) {
        secondTypeface = typeface;
        return this;
    }

    public TextSpanBuilder suffixTypeface(Typeface typeface) {
        return secondaryTypeface(typeface);
    }

    public TextSpanBuilder setColor(int color) {
        secondColor = color;
        return this;
    }

    public TextSpanBuilder color(int color) {
        return setColor(color);
    }

    public TextSpanBuilder textColor(int color) {
        return setColor(color);
    }

    public TextSpanBuilder suffixColor(int color) {
        return setColor(color);
    }

    /** The first part is the text before the second part, which the callers cut from the end. */
    public Spannable build() {
        // Example: first "20km" and second "km" already ends with the unit and is used as is,
        // while first "20" and second "km" are joined to "20km"; either way split is 4 - 2 = 2, so
        // 0..2 styles the value and 2..4 the unit.
        String text = first.endsWith(second) ? first : first + second;
        int split = text.length() - second.length();
        SpannableString span = new SpannableString(text);
        style(span, 0, split, firstSize, firstTypeface, null);
        style(span, split, text.length(), secondSize, secondTypeface, secondColor);
        return span;
    }

    private static void style(SpannableString span, int start, int end, int size, Typeface typeface, Integer color) {
        // An empty second string makes endsWith true and leaves the second range empty, so that
        // part gets no spans.
        if (start == end) {
            return;
        }
        if (size > 0) {
            span.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (typeface != null) {
            span.setSpan(new TypefaceSpan(typeface), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != null) {
            span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
