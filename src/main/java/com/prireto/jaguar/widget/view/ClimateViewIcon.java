/*
 * Compound view with an icon and a line image, whose icon drawable comes from a styled attribute
 * read at construction. A boolean setVisibility overload maps true to VISIBLE and false to GONE.
 */
package com.prireto.jaguar.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;

public class ClimateViewIcon extends LinearLayout {

    private ImageView icon;
    private ImageView line;

    public ClimateViewIcon(Context context) {
        this(context, null);
    }

    public ClimateViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClimateViewIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(21)
    public ClimateViewIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        // inflate with a non-null root returns that root, so view is this layout.
        final View view = inflate(context, R.layout.view_climate_icon, this);

        icon = (ImageView) view.findViewById(R.id.icon_climate);
        line = (ImageView) view.findViewById(R.id.icon_line);

        final TypedArray styled =
                context.obtainStyledAttributes(attrs, AppStyleables.Attrs.ClimateViewIcon);

        // A missing attribute gives a null drawable and clears the image. Any RuntimeException
        // while reading is swallowed and leaves the icon unset, and recycle in finally releases
        // the array either way.
        try {
            // index 0: icon drawable
            final Drawable drawable = styled.getDrawable(0);

            icon.setImageDrawable(drawable);
        } catch (RuntimeException e) {
            // Leave the icon unset when the drawable attribute cannot be read.
        } finally {
            styled.recycle();
        }
    }

    /**
     * This overloads rather than overrides setVisibility(int), which still works. False maps to
     * GONE, so the view also gives up its layout space.
     */
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
