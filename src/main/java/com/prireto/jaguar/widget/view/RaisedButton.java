/*
 * Builds a button-like `FrameLayout` from an inflated layout holding a text view and a card view,
 * and takes its label from XML or from `setText`. Every constructor runs `init`. `init` inflates
 * the layout, caches the text view and zeroes the card's margins below API 21. It then reads the
 * label from the first `RaisedButton` styleable attribute.
 */
package com.prireto.jaguar.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;

public class RaisedButton extends FrameLayout {

    TextView textView;

    public RaisedButton(Context context) {
        super(context);
        init(context,null,0);
    }

    public RaisedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs,0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RaisedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    void init(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_raised_button, this);
        textView = (TextView) findViewById(R.id.text);
        // Below API 21 the card view's existing layout params are changed in place, which takes
        // effect because layout has not run yet. The cast assumes the card's parent is a
        // `FrameLayout`, and the null check covers a layout without a card.
        if (Build.VERSION.SDK_INT < 21) {
            View cardView = findViewById(R.id.card_view);
            if (cardView != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }
        // apply the button text from XML attributes, if any
        if (attrs != null) {
            // Index 0 of this styleable array is the label. Passing `defStyleAttr` lets a theme
            // style supply it, and the `TypedArray` is recycled once read.
            TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.Attrs.RaisedButton, defStyleAttr, 0);

            String text = a.getString(0);
            setText(text);
            a.recycle();
        }


    }

    public void setText(String text) {
        // A null text leaves the current label as it is rather than clearing it. So when the XML
        // attribute is absent and `getString` returns null, the layout's own text stays.
        if(textView != null && text != null) {
            textView.setText(text);
        }
    }

}
