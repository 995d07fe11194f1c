/*
 * Compound view holding an icon and an AnimatingBorder. It turns an ElectricVehicleInfo into the
 * icon, border colour and pulse state, and passes progress mode on to the border. The border is
 * held weakly, and each use checks that it is still there.
 */
package com.prireto.jaguar.widget.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.ev.ElectricVehicleInfo;

import java.lang.ref.WeakReference;

public class ChargeView extends RelativeLayout {

    private WeakReference<AnimatingBorder> borderRef;
    private ImageView icon;

    public ChargeView(Context context) {
        this(context, null);
    }

    public ChargeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChargeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    @TargetApi(21)
    public ChargeView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_charge, this);
        // The reference is to a child of this view, so the parent also holds it while it stays in
        // the hierarchy.
        borderRef = new WeakReference<>((AnimatingBorder) findViewById(R.id.border));
        icon = (ImageView) findViewById(R.id.image);
    }

    /**
     * Colour is set before animating, and setBorderColor rebuilds the border's bitmaps on each
     * call. electricVehicleInfo must not be null.
     */
    public void setElectricVehicleStatus(ElectricVehicleInfo electricVehicleInfo) {
        icon.setImageDrawable(electricVehicleInfo.getIcon(getContext()));
        final int color = electricVehicleInfo.getColor();
        final AnimatingBorder border = borderRef.get();
        if (border != null) {
            border.setBorderColor(color);
            border.setAnimating(electricVehicleInfo.isAnimating());
        }
    }

    /**
     * True switches the border to its rotating progress image; false returns it to the ring.
     */
    public void setProgress(boolean progress) {
        final AnimatingBorder border = borderRef.get();
        if (border != null) {
            border.setProgress(progress);
        }
    }
}
