/*
 * Implements a seat button with an optional icon and a label that switches between an active and
 * an inactive string resource. Its activated look is the AND of two flags. interfaceActivated
 * comes from the XML attributes and setActivatedFromInterface. stateActive comes from the
 * availability of the last bound status. bindState picks the label from a lock, alarm or
 * lock-unlock status and re-applies activation when availability changes. setActivated passes the
 * flag on to the icon and the label.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;
import com.prireto.jaguar.widget.view.IdStoringImageView;
import com.cyvovel.tf2.app.remote.AlarmStatus;
import com.cyvovel.tf2.app.remote.LockStatus;
import com.cyvovel.tf2.app.remote.LockUnlockStatus;
import com.cyvovel.tf2.app.remote.RemoteStatusBase;
import com.cyvovel.tf2.app.view.Activatable;

import java.lang.ref.WeakReference;

public class SeatBtn405View extends LinearLayout implements Activatable {
    /**
     * Weak reference to the constructing context, read once in readAttributes to inflate the
     * layout.
     */
    private WeakReference<Context> contextRef;
    private IdStoringImageView iconImage;
    private TextView labelText;

    private int iconResId;
    private int textResActive;
    private int textResInactive;
    private boolean interfaceActivated;
    private boolean stateActive;

    public SeatBtn405View(final Context context) {
        this(context, null);
    }

    public SeatBtn405View(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeatBtn405View(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.contextRef = new WeakReference<Context>(context);
        this.interfaceActivated = false;
        this.stateActive = false;

        // readAttributes also builds the child views, so it must run here before anything touches
        // iconImage or labelText; the array is recycled right after.
        final TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.Attrs.SeatBtn405View, 0, 0);
        this.readAttributes(a);
        a.recycle();
    }

    private void readAttributes(final TypedArray attributes) {
        // Index 0 holds the icon, 1 the active text, 2 the inactive text, and 3 the interface
        // flag, which defaults to true. stateActive starts equal to that flag, so a button starts
        // activated unless the attribute turns it off.
        iconResId = attributes.getResourceId(0, 0);
        textResActive = attributes.getResourceId(1, 0);
        textResInactive = attributes.getResourceId(2, 0);
        interfaceActivated = attributes.getBoolean(3, true);
        stateActive = interfaceActivated;

        // Inflated without a parent and then added, so the inflated root's XML layout params are
        // not applied to it.
        final LinearLayout container = (LinearLayout) LayoutInflater.from(contextRef.get()).inflate(R.layout.seat_btn_view_405, null);
        iconImage = (IdStoringImageView) container.findViewById(R.id.btnImage);
        labelText = (TextView) container.findViewById(R.id.btnText);
        this.addView(container);

        this.applyViews();
    }

    /**
     * Without an icon, the image is removed and the label centred; with an icon, the label is
     * left-aligned beside it. The label starts with the active text, and activate applies the
     * initial flags.
     */
    private void applyViews() {
        iconImage.setImageResource(iconResId);
        iconImage.setVisibility(iconResId != 0 ? VISIBLE : GONE);

        labelText.setGravity(iconResId != 0 ? Gravity.LEFT : Gravity.CENTER);
        labelText.setText(textResActive);

        activate();
    }

    @Override
    public void setActivated(final boolean value) {
        super.setActivated(value);
        iconImage.setActivated(value);
        labelText.setActivated(value);
    }

    /**
     * For a lock status, unlocked shows the inactive text, locked shows the active text, and
     * neither leaves the text unchanged. For an alarm status, closed shows the active text. For a
     * lock-unlock status, off shows the active text. Other status types keep the text but still
     * update availability. status must not be null, since isAvailable is called on it.
     */
    public void bindState(final RemoteStatusBase status) {

        if (status instanceof LockStatus) {
            if (((LockStatus) status).isUnlocked()) {
                setText(textResInactive);
            } else if (((LockStatus) status).isLocked()) {
                setText(textResActive);
            }
        } else if (status instanceof AlarmStatus) {
            if (((AlarmStatus) status).isClosed()) {
                setText(textResActive);
            } else {
                setText(textResInactive);
            }
        } else if (status instanceof LockUnlockStatus) {
            if (((LockUnlockStatus) status).isOff()) {
                setText(textResActive);
            } else {
                setText(textResInactive);
            }
        }


        if (stateActive != status.isAvailable()) {
            stateActive = status.isAvailable();
            activate();
        }
    }

    /**
     * The line count is only known after layout, so the check is posted. Text running past three
     * lines is shrunk to 15 sp.
     */
    void setText(@StringRes int resourceId) {
        labelText.setText(resourceId);
        labelText.post(new Runnable() {
            @Override
            public void run() {
                if (labelText.getLineCount() > 3) {
                    labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                }
            }
        });
    }

    /**
     * Re-applies activation only when the flag actually changes.
     */
    @Override
    public void setActivatedFromInterface(final boolean value) {
        if (interfaceActivated != value) {
            interfaceActivated = value;
            activate();
        }
    }

    @Override
    public void activate() {
        // Either flag being false shows the button as not activated.
        setActivated(interfaceActivated && stateActive);
    }
}
