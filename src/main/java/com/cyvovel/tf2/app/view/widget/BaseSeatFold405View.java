/*
 * Shows one seat as a seat image plus a border image that can pulse, and keeps both in step with a
 * RightSeatStatus. The constructor reads drawable ids and a starting activation flag from styled
 * attributes, then inflates the layout and shows the first image. bindSeat asks the subclass hooks
 * resolveSeatImages, shouldPulse and isSeatEnabled what to show for a seat, then applies the
 * images, the pulse, the selection and the enabled state. The view is activated only while both
 * the interface flag and the seat-derived enabled flag are true, and activate recomputes that from
 * the two.
 */
package com.cyvovel.tf2.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppStyleables;
import com.prireto.jaguar.widget.view.IdStoringImageView;
import com.cyvovel.tf2.app.view.Activatable;
import com.cyvovel.tf2.app.remote.RightSeatStatus;

import java.lang.ref.WeakReference;

public abstract class BaseSeatFold405View extends RelativeLayout implements Activatable {

    /**
     * Drawable ids read from the styled attributes, where 0 means the attribute was absent;
     * subclasses pick among them in resolveSeatImages.
     */
    @DrawableRes protected int defaultImageRes;
    @DrawableRes protected int reclinedImageRes;
    @DrawableRes protected int occupiedImageRes;
    @DrawableRes protected int emptyImageRes;
    @DrawableRes
    protected int specialImageRes;

    @DrawableRes protected int defaultBorderRes;
    @DrawableRes protected int reclinedBorderRes;

    @DrawableRes protected int occupiedBorderRes;

    private IdStoringImageView seatImage;
    private ImageView seatBorderImage;

    /**
     * Read from attribute index 0; when non-zero it replaces defaultImageRes, but only for the
     * image shown at construction.
     */
    @DrawableRes private int imageResOverride;

    WeakReference<Context> contextRef;

    /**
     * Both flags start from attribute index 9, which defaults to true, so a view starts activated
     * unless the layout says otherwise.
     */
    private boolean interfaceActivated;
    private boolean enabled;
    
    /**
     * One animation instance per view, attached and cleared again by startPulse and stopPulse.
     */
    private final PulseAnimation pulseAnimation = new PulseAnimation();

    public BaseSeatFold405View(Context context) {
        this(context, null);
    }

    public BaseSeatFold405View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSeatFold405View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Initialise variables
        this.contextRef = new WeakReference<>(context);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, AppStyleables.Attrs.BaseSeatFold405View, 0, 0);

        // Must run before recycle, because readAttributes reads the array and also inflates the
        // layout, so the child views exist once the constructor returns.
        readAttributes(a);

        a.recycle();
    }

    /**
     * Reads in values from the attribute arrays.
     * @param a The {@link TypedArray} of attributes.
     */
    private void readAttributes(TypedArray a) {
        // Index 0 holds the override, indices 1 to 8 hold the image and border ids, and index 9
        // holds the activation flag.
        imageResOverride = a.getResourceId(0, 0);

        occupiedImageRes = a.getResourceId(1, 0);
        reclinedImageRes = a.getResourceId(2, 0);
        defaultImageRes = a.getResourceId(3, 0);
        emptyImageRes = a.getResourceId(4, 0);
        specialImageRes= a.getResourceId(5, 0);

        defaultBorderRes = a.getResourceId(6, 0);
        reclinedBorderRes = a.getResourceId(7, 0);
        occupiedBorderRes = a.getResourceId(8, 0);

        interfaceActivated = a.getBoolean(9, true);
        enabled = interfaceActivated;

        // Inflate and store layout
        inflate(contextRef.get(), R.layout.seat_fold_view_405, this);
        this.seatImage = (IdStoringImageView) this.findViewById(R.id.seatImage);
        this.seatBorderImage = (ImageView) findViewById(R.id.seatBorderImage);
        // The border starts fully transparent and only becomes visible while a pulse is running.
        seatBorderImage.setAlpha(0f);
        
        // Set the initial image (the override if there is one, otherwise the default one)
        applyInitialImage();
    }

    private void applyInitialImage() {
        this.seatImage.setImageResource(imageResOverride != 0 ? imageResOverride : defaultImageRes);
        // Applies the initial interfaceActivated and enabled values, which are equal here, so the
        // view starts activated exactly when attribute 9 is true.
        activate();
    }
    
    private void startPulse() {
        // A pulse that is already attached is left running, so calling this on every bind does not
        // restart the animation.
        if (seatBorderImage.getAnimation() == null) {
            seatBorderImage.setAlpha(1f);
            seatBorderImage.setAnimation(pulseAnimation);
        }
    }
    
    private void stopPulse() {
        if (seatBorderImage.getAnimation() != null) {
            seatBorderImage.setAlpha(0f);
            seatBorderImage.clearAnimation();
        }
    }

    public IdStoringImageView getSeatImageView() {
        return this.seatImage;
    }

    /**
     * Applies one seat status: border, image, pulse, selection state of the optional tagged
     * container, and finally the enabled flag, which feeds activation.
     */
    public void bindSeat(@NonNull RightSeatStatus seat) {
        final SeatFoldConfig imageSet = resolveSeatImages(seat);
        
        seatBorderImage.setImageResource(imageSet.getBorderRes());
        
        // Setting the image only when the stored id differs avoids reloading the same drawable on
        // repeated binds.
        if(this.seatImage.getResourceId() != imageSet.getImageRes()) {
            this.seatImage.setImageResource(imageSet.getImageRes());
        }

        if (shouldPulse(seat)) {
            startPulse();
        } else {
            stopPulse();
        }
        
        final boolean enableSeat = isSeatEnabled(seat);
        final boolean isSelected = seat.isMoved();

        // The tag has to be a View or null, because any other tag type fails this cast; when it is
        // null, no container visibility is changed.
        final View container = (View) getTag();
        
        if (container != null) {
            container.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        this.seatImage.setSelected(isSelected);
        this.setSelected(isSelected);
        this.seatImage.setEnabled(enableSeat);

        // Re-evaluates activation only when the enabled flag actually changes, which spares a
        // redundant setActivated call.
        if (this.enabled != enableSeat) {
            this.enabled = enableSeat;
            activate();        
        }
    }

    @Override
    public void setActivatedFromInterface(boolean activated) {
        // Activation changes only when the value differs; for example, with enabled false the view
        // stays deactivated whatever value is passed here.
        if (this.interfaceActivated != activated) {
            this.interfaceActivated = activated;
            activate();
        }
    }

    @Override
    public void activate() {
        this.setActivated(interfaceActivated && enabled);
    }

    /**
     * Gets the image resources to use for the seat given the specified seat status.
     * @param seat The seat status to check.
     * @return The seat images to use.
     */
    @NonNull
    protected abstract SeatFoldConfig resolveSeatImages(RightSeatStatus seat);

    protected abstract boolean isSeatEnabled(@NonNull RightSeatStatus seat);
    
    protected abstract boolean shouldPulse(@NonNull RightSeatStatus seat);
    
    /**
     * Fades linearly from 0.2 to 0.9 alpha in 1300 ms and then back again, forever, so one full
     * bright-and-dim cycle takes 2600 ms.
     */
    private static final class PulseAnimation extends AlphaAnimation {
        private static final long PULSE_DURATION_MS = 1300;

        PulseAnimation() {
            super(0.2f, 0.9f);
            
            setInterpolator(new LinearInterpolator());
            setDuration(PULSE_DURATION_MS);
            setRepeatMode(AlphaAnimation.REVERSE);
            setRepeatCount(AlphaAnimation.INFINITE);
        }
    }

    /**
     * Simple DTO used for indicating which images should be used with a seat view.
     */
    protected static class SeatFoldConfig {
        @DrawableRes private int imageRes = 0;
        @DrawableRes private int borderRes = 0;

        /**
         * The constructor and setters are private, but the enclosing class and SeatImagesBuilder
         * can still reach them, so configs are built only through the builder.
         */
        private SeatFoldConfig() {
        }

        /**
         * Image resource.
         */
        private void setImageRes(@DrawableRes int imageRes) {
            this.imageRes = imageRes;
        }

        /**
         * Border image resource
         */
        private void setBorderRes(@DrawableRes int borderRes) {
            this.borderRes = borderRes;
        }
        private int getImageRes() {
            return imageRes;
        }

        private int getBorderRes() {
            return borderRes;
        }
    }

    /**
     * Simple builder for {@link SeatFoldConfig}
     */
    protected static class SeatImagesBuilder {
        /**
         * build returns this same instance rather than a copy, so calling a with method after
         * build changes the config already returned; any field never set stays 0.
         */
        private final SeatFoldConfig images = new SeatFoldConfig();

        /**
         * Image resource.
         */
        @NonNull
        public SeatImagesBuilder withImageRes(@DrawableRes int imageRes) {
            images.setImageRes(imageRes);
            return this;
        }
        
        /**
         * Border image resource
         */
        @NonNull
        public SeatImagesBuilder withBorderRes(@DrawableRes int borderRes) {
            images.setBorderRes(borderRes);
            return this;
        }
        
        @NonNull
        public SeatFoldConfig build() {
            return images;
        }
    }
}
