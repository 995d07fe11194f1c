/*
 * Gathers the R.styleable arrays of this program's custom views into one nested holder, Attrs, so
 * each is reached as AppStyleables.Attrs.Name. Each field refers to the very array R holds, not a
 * copy.
 */
package com.prireto.jaguar;

import com.jaguar.incontrolremote.ch.R;

/**
 * The attribute sets of the app's own views, as the views read them.
 */
public final class AppStyleables {

    /**
     * Private here and in Attrs, so neither class is instantiated.
     */
    private AppStyleables() {
    }

    public static final class Attrs {
        /**
         * Because the array is shared with R.styleable, writing into one of its elements would
         * change it there as well.
         */
        public static final int[] BaseSeatFold405View = R.styleable.BaseSeatFold405View;
        public static final int[] ChargeElementButton = R.styleable.ChargeElementButton;
        public static final int[] ClimateViewIcon = R.styleable.ClimateViewIcon;
        public static final int[] MetricView = R.styleable.MetricView;
        public static final int[] RaisedButton = R.styleable.RaisedButton;
        public static final int[] SeatBtn405View = R.styleable.SeatBtn405View;
        public static final int[] SeatFoldView = R.styleable.SeatFoldView;
        public static final int[] SettingsContainer = R.styleable.SettingsContainer;
        public static final int[] SettingsStatusElement = R.styleable.SettingsStatusElement;
        public static final int[] VehicleStatusElement = R.styleable.VehicleStatusElement;

        private Attrs() {
        }
    }
}
