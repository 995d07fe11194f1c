/*
 * A compound view that shows a vehicle status: it inflates a layout holding a status text, an
 * updating text, a description text and an icon, then colours the status text from an XML
 * attribute. Every constructor funnels into initViews. initViews must run before any setter,
 * because the setters use the child views it looks up. Callers change the status with setText,
 * setIcon and setStatusColor. They switch between the status and updating texts with
 * setStateUpdating.
 */
package com.cyvovel.tf2.app.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;

public class VehicleStatusElement extends RelativeLayout {

    /**
     * Protected, so subclasses can reach these children directly once initViews has filled them
     * in.
     */
    protected TextView descriptionText;
    protected TextView statusText;
    protected TextView updatingText;
    private ImageView iconView;

    public VehicleStatusElement(Context context) {
        this(context, null);
    }

    public VehicleStatusElement(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VehicleStatusElement(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VehicleStatusElement(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this view as parent attaches the layout's children to this
        // RelativeLayout, which is what lets the findViewById calls below find them.
        inflate(context, R.layout.vehicle_status_element, this);

        statusText = (TextView) findViewById(R.id.status_text);
        updatingText = (TextView) findViewById(R.id.status_updating);
        descriptionText = (TextView) findViewById(R.id.description_text);
        iconView = (ImageView) findViewById(R.id.icon);

        applyStyledAttributes(context.obtainStyledAttributes(attrs, AppStyleables.Attrs.VehicleStatusElement));
    }

    private void applyStyledAttributes(TypedArray ta) {
        // Index 0 is the first attribute of the styleable array. When the attribute is absent, the
        // status text defaults to opaque white, 0xffffffff in ARGB.
        int statusColor = ta.getColor(0, 0xffffffff);
        setStatusColor(statusColor);
        // The TypedArray is recycled only after the colour has been read; reading it afterwards is
        // not allowed.
        ta.recycle();
    }

    public void setStatusColor(@ColorInt int color) {
        statusText.setTextColor(color);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setIcon(@DrawableRes int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public void setText(String text) {
        statusText.setText(text);
    }

    public void setText(@StringRes int stringId) {
        statusText.setText(stringId);
    }

    /**
     * Exactly one of the two texts is visible at a time. GONE rather than INVISIBLE means the
     * hidden text takes no layout space.
     */
    public void setStateUpdating(boolean updating) {
        statusText.setVisibility(updating ? View.GONE : View.VISIBLE);
        updatingText.setVisibility(updating ? View.VISIBLE : View.GONE);
    }
}
