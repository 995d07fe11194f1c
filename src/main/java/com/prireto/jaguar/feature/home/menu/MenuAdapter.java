/*
 * Feeds the home-menu tiles to a WearableListView. Each MenuItem subclass builds its label, alert
 * level and icons from vehicle state or resources, and its open method launches that feature's
 * screen with the round-screen flag. The adapter inflates one MenuItemViewHolder per row and binds
 * the item at each position to it. The holder sizes its tile and icon from MenuDimens once, when
 * it is created. On every bind it stores the item as the row's tag and tints the title, icon and
 * tile according to the alert level. setItems swaps in a new array and redraws every row.
 */
package com.prireto.jaguar.feature.home.menu;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppFlags;
import com.prireto.jaguar.feature.carinfo.CarInfoActivity;
import com.prireto.jaguar.feature.climatecontrol.ClimateControlActivity;
import com.prireto.jaguar.feature.fuel.FuelActivity;
import com.prireto.jaguar.feature.location.LocationActivity;
import com.prireto.jaguar.feature.security.SecurityActivity;
import com.prireto.jaguar.widget.JlrTextView;
import com.prireto.jaguar.widget.TextSpanBuilder;

import jlr.sharedlib.model.VehicleSecurityState;
import jlr.sharedlib.model.VehicleState;

public final class MenuAdapter extends WearableListView.Adapter {
    
    private final LayoutInflater   inflater;
    /**
     * Replaced as a whole by setItems. It must not be null, because getItemCount reads its length.
     */
    private       MenuItem[]       items;
    /**
     * The same sizing is applied to every holder when it is created.
     */
    private final MenuDimens dimens;
    
    public MenuAdapter(Context context, MenuItem[] items, MenuDimens dimens) {
        this.items = items;
        this.dimens = dimens;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getItemCount() {
        return items.length;
    }
    
    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType never changes which holder is built.
        return inflateViewHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position) {
        // This cast holds because this adapter creates only MenuItemViewHolder instances.
        MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) viewHolder;
        MenuItem            item               = items[position];
        menuItemViewHolder.bindItem(item);
    }
    
    public void setItems(MenuItem[] items) {
        this.items = items;
        // No per-item change is worked out, so every visible row is rebound, even when the new
        // array differs in only one entry.
        notifyDataSetChanged();
    }
    
    public WearableListView.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the list adds the row to parent itself. parent is still passed
        // so the row's layout params are resolved against it.
        return new MenuItemViewHolder(inflater.inflate(R.layout.item_list, parent, false), dimens);
    }
    
    /**
     * Immutable description of one tile. Subclasses choose the label, alert level and icons in
     * their constructors and define what open launches.
     */
    public abstract static class MenuItem {
        
        public enum AlertLevel {
            WARNING,
            ERROR,
            NONE
        }
        
        private final CharSequence label;
        private final AlertLevel   alertLevel;
        private final int          iconRes;
        /**
         * When bound, a value of 0 clears the title's compound drawables, and any negative value
         * leaves them as the recycled view had them.
         */
        private final int          trailingIconRes;
        
        MenuItem(CharSequence label, AlertLevel alertLevel, int iconRes, boolean keepCase) {
            // Items built through this constructor get trailing icon 0, which removes any trailing
            // icon left over from an earlier bind.
            this(label, alertLevel, iconRes, keepCase, 0);
        }
        
        MenuItem(CharSequence label, AlertLevel alertLevel, int iconRes, boolean keepCase, int trailingIconRes) {
            // With keepCase the label, including any spans, is kept as given. Otherwise it is
            // flattened to a plain String and upper-cased in the default locale, so "Security"
            // becomes "SECURITY" and any styling is lost. The subclasses that pass styled text set
            // keepCase to true.
            if (keepCase) {
                this.label = label;
            } else {
                this.label = label.toString().toUpperCase();
            }
            
            this.alertLevel = alertLevel;
            this.iconRes = iconRes;
            this.trailingIconRes = trailingIconRes;
        }
        
        CharSequence getLabel() {
            return label;
        }
        
        /**
         * Each subclass starts its own feature activity and passes isRound through to it.
         */
        public abstract void open(Context context, boolean isRound);
        
        AlertLevel getAlertLevel() {
            return alertLevel;
        }
        
        int getIconRes() {
            return iconRes;
        }
        
        public int getTrailingIconRes() {
            return trailingIconRes;
        }
    }
    
    public static final class ClimateMenuItem extends MenuItem {
        
        public ClimateMenuItem(Resources resources, boolean isClimateOn) {
            // The on or off wording is chosen by isClimateOn. keepCase is false, so the label is
            // upper-cased.
            super(isClimateOn? resources.getString(R.string.watch_home_climate_control_on) : resources.getString(R.string.watch_home_climate_control_off), MenuItem.AlertLevel.NONE, R.drawable.icon_home_climate,
                false);
        }
        
        @Override
        public void open(Context context, boolean isRound) {
             ClimateControlActivity.start(context, isRound);
        }
    }
    
    public static class FuelMenuItem extends MenuItem {
        
        public FuelMenuItem(boolean isElectric, VehicleState vehicleState, AlertLevel alertLevel, AssetManager assets, Context context) {
            // Builds a two-part styled label: the range at size 52, then a space and the distance
            // unit at size 22, both upper-cased, so a range of "310" with unit "mi" becomes "310"
            // and " MI". AppFlags.useLightFont picks the system condensed-light face; otherwise a
            // font file is loaded from assets. keepCase is true so these spans survive. The icon
            // depends on isElectric, and the alert level is passed straight through.
            super(TextSpanBuilder.of(vehicleState.getRange()
                                                 .toUpperCase(), " " + vehicleState.getDistanceUnit()
                                                                                   .toUpperCase())
                                  .setFirstSize(52)
                                  .setSecondSize(22)
                                  .setTypeface(AppFlags.useLightFont? Typeface.create("sans-serif-condensed-light", Typeface.NORMAL): Typeface.createFromAsset(assets, "fonts/LandRoverWeb-Medium.ttf"))
                                  .setColor(ContextCompat.getColor(context, R.color.grayish))
                                  .build(), alertLevel, isElectric? R.drawable.icon_home_fuel_ev : R.drawable.icon_home_fuel,
                true);
        }
        
        @Override
        public void open(Context context, boolean isRound) {
             FuelActivity.start(context, isRound);
        }
    }
    
    public static final class LocationMenuItem extends MenuItem {
        
        public LocationMenuItem(Context context, int estimatedDrivingTimeMinutes) {
            // If the minutes are valid, the label is the styled time and the trailing icon is the
            // walking icon. Otherwise the label is the upper-cased screen name and the trailing
            // value is -1, which leaves the title's compound drawables untouched when bound.
            // keepCase is true in both cases, so the label is used exactly as built here.
            super(isValidMinute(estimatedDrivingTimeMinutes)? buildLabel(context, estimatedDrivingTimeMinutes) : context
                .getResources().getString(R.string.watch_location_screen_name)
                .toUpperCase(), AlertLevel.NONE, R.drawable.icon_home_location, true, isValidMinute(estimatedDrivingTimeMinutes)? R.drawable.icon_location_walking
                                                                                                                              : -1);
        }
        
        /**
         * Formats the minutes through a string resource. The second part is the text from the
         * first space to the end, so "12 min" gives " min". The formatted text must contain a
         * space, because indexOf would return -1 and substring would then throw.
         */
        private static CharSequence buildLabel(Context context, int minutes) {
            String timeMinutes =
                context.getResources().getString(R.string.watch_location_time_minutes, minutes);
            return TextSpanBuilder.of(timeMinutes, timeMinutes.substring(timeMinutes.indexOf(" ")))
                                  .setFirstSize(52)
                                  .setSecondSize(22)
                                  .setTypeface(JlrTextView.getTypeface(context, AppFlags.useLightFont? "light" : "medium"))
                                  .setColor(ContextCompat.getColor(context, R.color.grayish))
                                  .build();
        }
        
        /**
         * The valid range is 0 to 59 inclusive: 0 and 59 pass, while 60 and any negative value
         * fall back to the plain title.
         */
        private static boolean isValidMinute(int minutes) {
            //must have minutes available to display other than the standard location title
            return minutes >= 0 && minutes < 60;
        }
        
        @Override
        public void open(Context context, boolean isRound) {
             LocationActivity.start(context, isRound);
        }
    }
    
    public static final class SecurityMenuItem extends MenuItem {
        
        public SecurityMenuItem(Resources resources, VehicleSecurityState vehicleSecurityState) {
            // The status text and tile icon both come from the security state. Only an unlocked
            // vehicle is marked ERROR; every other state shows no alert.
            super(resources.getString(vehicleSecurityState.getStatusStringId()), vehicleSecurityState.isUnlocked()? AlertLevel.ERROR : AlertLevel.NONE,
                vehicleSecurityState.getHomeScreenDrawableId(), false);
        }
        
        @Override
        public void open(Context context, boolean isRound) {
            SecurityActivity.start(context, isRound);
        }
    }
    
    public static class InfoMenuItem extends MenuItem {
        
        public InfoMenuItem(Resources resources, MenuItem.AlertLevel alertLevel) {
            // The label and icon are fixed; only the alert level varies, and the caller supplies
            // it.
            super(resources.getString(R.string.watch_maintenance_screen_name), alertLevel, R.drawable.icon_home_info, false);
        }
        
        @Override
        public void open(Context context, boolean isRound) {
            CarInfoActivity.launch(context, isRound);
        }
    }
    
    public static final class MenuItemViewHolder extends WearableListView.ViewHolder {
        
        @Bind(R.id.menu_item_title) TextView  title;
        @Bind(R.id.menu_item_icon) ImageView icon;
        @Bind(R.id.menu_item_background) ImageView background;
        
        /**
         * These colours are resolved once per holder, when the view fields are bound, and are
         * reused on every bind.
         */
        @BindColor(R.color.menu_background_normal) int normalColour;
        @BindColor(R.color.menu_background_error) int errorColour;
        @BindColor(R.color.menu_warning) int warningColour;
        
        MenuItemViewHolder(View itemView, MenuDimens dimens) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // mutate gives this tile its own drawable state, so the colour filter set in bindItem
            // tints only this row and not every tile loaded from the same resource.
            Drawable backgroundDrawable = ContextCompat.getDrawable(background.getContext(), R.drawable.icon_home_tile)
                .mutate();
            background.setImageDrawable(backgroundDrawable);
            ViewGroup.LayoutParams backgroundLayoutParams = background.getLayoutParams();
            // The cast drops any fractional part of tileSize, so 95.7 becomes 95 px. The same
            // value is used for width and height, which keeps the tile square.
            backgroundLayoutParams.width = (int) dimens.tileSize;
            backgroundLayoutParams.height = (int) dimens.tileSize;
            background.setLayoutParams(backgroundLayoutParams);
            ViewGroup.LayoutParams iconLayoutParams = icon.getLayoutParams();
            // The icon's size comes from MenuDimens, not from the image's own size.
            iconLayoutParams.width = dimens.iconWidth;
            iconLayoutParams.height = dimens.iconHeight;
            icon.setLayoutParams(iconLayoutParams);
        }
        
        void bindItem(MenuItem item) {
            // Tagging the row with its item lets code that only holds the row view reach the bound
            // MenuItem.
            itemView.setTag(item);
            // The icon is set before the switch so that icon.getDrawable() below tints the new
            // item's image, not the previous one's.
            icon.setImageResource(item.getIconRes());
            title.setText(item.getLabel());
    
            // WARNING gives a warning-coloured title and icon on a normal tile, ERROR gives white
            // on the error-coloured tile, and NONE gives white on a normal tile. Each case also
            // sets its own content description. A null alert level throws NullPointerException
            // here.
            switch (item.getAlertLevel()) {
                case WARNING:
                    title.setTextColor(warningColour);
                    icon.getDrawable()
                        .setColorFilter(warningColour, PorterDuff.Mode.SRC_IN);
                    background.getDrawable().setColorFilter(normalColour, PorterDuff.Mode.SRC_IN);
                    background.setContentDescription(itemView.getResources().getString(R.string.test_automation_strings_warning));
                    break;
                case ERROR:
                    title.setTextColor(Color.WHITE);
                    icon.getDrawable()
                        .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    background.getDrawable()
                              .setColorFilter(errorColour, PorterDuff.Mode.SRC_IN);
                    background.setContentDescription(itemView.getResources().getString(R.string.test_automation_strings_error));
                    break;
                case NONE:
                    title.setTextColor(Color.WHITE);
                    icon.getDrawable()
                        .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    background.getDrawable()
                        .setColorFilter(normalColour, PorterDuff.Mode.SRC_IN);
                    background.setContentDescription(itemView.getResources().getString(R.string.test_automation_strings_normal));
                    break;
            }
    
            // A trailing value of 0 passes this check and clears the drawables, while -1 skips it.
            if (item.getTrailingIconRes() >= 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.getTrailingIconRes(), 0);
            }
        }
    }
}
