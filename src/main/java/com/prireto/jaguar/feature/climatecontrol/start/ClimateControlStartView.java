/*
 * Shows the climate-control start screen: a round start button, a title, a subtitle and the target
 * temperature. Start taps are exposed as an Rx observable. setView adapts text sizes and scale to
 * round or square screens.
 */
package com.prireto.jaguar.feature.climatecontrol.start;

import rx.Observable;

import android.content.Context;
import android.support.wearable.view.CircularButton;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.widget.TextSpanBuilder;

public class ClimateControlStartView extends LinearLayout {

    @Bind(R.id.climate_control_start_button_start)
    CircularButton startButton;

    @Bind(R.id.climate_control_start_textview_title)
    TextView titleTextView;

    @Bind(R.id.climate_control_start_textview_subtitle)
    TextView subtitleTextView;

    @Bind(R.id.climate_control_start_textview_temperature)
    TextView temperatureTextView;

    public ClimateControlStartView(Context context) {
        this(context, null);
    }

    public ClimateControlStartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClimateControlStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.climate_control_start, this);
        ButterKnife.bind(this);
    }

    public Observable<Void> startClicks() {
        return com.jakewharton.rxbinding.view.RxView.clicks(startButton);
    }

    /**
     * Splits at the first space: the part from that space to the end is passed to TextSpanBuilder
     * with the grayish colour. For "21 °C" that part is " °C". Text without a space is shown
     * unstyled, and null text throws.
     */
    public void setTargetTemperature(String text) {

        int offset = text.indexOf(" ");
        if (offset >= 0) {
            // substring(offset) keeps the space itself at the start of the secondary part.
            String textSeconday = text.substring(offset);
            int color = getResources().getColor(R.color.grayish);
            Spannable span = TextSpanBuilder.of(text, textSeconday).color(color).build();
            temperatureTextView.setText(span);
        } else {
            temperatureTextView.setText(text);
        }
    }

    public void setView(boolean isRound) {

        // Sizes come from the screen shape, and square screens are also scaled down to 95%.
        StartTextSizes sizes = StartTextSizes.Sizes.of(isRound);

        if(!isRound)
        {
            setScaleX(0.95f);
            setScaleY(0.95f);
        }

        // The one-argument setTextSize treats each value as scaled pixels (sp).
        titleTextView.setTextSize(sizes.titleSize);
        subtitleTextView.setTextSize(sizes.subtitleSize);
        temperatureTextView.setTextSize(sizes.temperatureSize);
    }
}
