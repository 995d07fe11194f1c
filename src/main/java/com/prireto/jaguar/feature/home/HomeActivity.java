/*
 * Runs the wearable home screen: a vehicle header above a scrolling menu, driven by a presenter
 * through HomePresenterCallbacks. onCreate only installs a window-insets listener; the first
 * insets record whether the screen is round, build the views, and then emit createSignal. onResume
 * emits resumeSignal on every resume. Through the callbacks, showVehicle stores the vehicle, fills
 * the header, rebuilds the menu and reveals the list, and setSelectedIndex rebuilds the menu with
 * a new index. HeaderView inflates a round or square header layout and applies fonts and sizes
 * once.
 */
package com.prireto.jaguar.feature.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.AppFlags;
import com.prireto.jaguar.AppLocator;
import com.prireto.jaguar.feature.DateFormatter;
import com.prireto.jaguar.feature.home.HomePresenter.HomePresenterCallbacks;
import com.prireto.jaguar.feature.home.menu.MenuAdapter;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.ClimateMenuItem;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.FuelMenuItem;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.InfoMenuItem;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.LocationMenuItem;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.MenuItem;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.MenuItem.AlertLevel;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.MenuItemViewHolder;
import com.prireto.jaguar.feature.home.menu.MenuAdapter.SecurityMenuItem;
import com.prireto.jaguar.feature.home.menu.MenuItemStyle;
import com.prireto.jaguar.feature.home.menu.MenuItemStyleBuilder;
import com.prireto.jaguar.feature.notsignedin.NotSignedInActivity;
import com.prireto.jaguar.feature.stolenvehicle.StolenVehicleActivity;
import com.prireto.jaguar.util.BaseViewContract;
import com.prireto.jaguar.util.DeviceInfo;
import com.prireto.jaguar.util.TermsLifecycleCallbacks;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jlr.sharedlib.model.CurrentVehicle;
import jlr.sharedlib.model.VehicleAlertState;
import jlr.sharedlib.model.VehicleModelInfo;
import jlr.sharedlib.model.VehicleRemoteClimateControlState;

/**
 * Home screen showing the vehicle header and the main menu.
 */
public class HomeActivity extends DeviceInfo implements WearableListView.ClickListener, HomePresenterCallbacks {

    /**
     * Emitted once at the end of setupViews, so header and adapter exist before any observer
     * reacts; exposed through getCreateSignal.
     */
    private final rx.subjects.PublishSubject<Void> createSignal = rx.subjects.PublishSubject.create();
    private final rx.subjects.PublishSubject<Void> resumeSignal = rx.subjects.PublishSubject.create();
    @Bind(R.id.home_menu_wearablelistview)
    WearableListView menuListView;
    @Bind(R.id.home_menu_container)
    ViewGroup menuContainer;
    @Bind(R.id.home_spinner)
    ImageView progressBar;
    @Bind(R.id.home_root)
    View rootView;
    /**
     * Null until the first window insets arrive, so showVehicle and showLastContacted must only be
     * called after the create signal.
     */
    private HeaderView header;
    private MenuAdapter menuAdapter;
    private boolean isRound;
    /**
     * Insets can be dispatched many times, and this makes setupViews run only for the first.
     */
    private boolean insetsApplied = false;
    /**
     * -1 until setSelectedIndex is called; it is passed to the location menu item on every
     * rebuild.
     */
    private int selectedIndex = -1;

    private final HomePresenter presenter;
    private CurrentVehicle vehicle;
    private final DateFormatter dateFormatter;

    /**
     * The no-argument form uses the factory presenter and the shared date formatter; the other
     * form takes both as arguments.
     */
    public HomeActivity() {
        this(HomePresenterFactory.create(), AppLocator.getDateFormatter());
    }

    public HomeActivity(final HomePresenter presenter, final DateFormatter dateFormatter) {
        this.presenter = presenter;
        this.dateFormatter = dateFormatter;
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Records the screen shape before building views, because the header layout, padding and menu
     * style all depend on isRound. The insets are still passed to the view so its own handling
     * runs.
     */
    final WindowInsets onWindowInsets(final View view, final WindowInsets insets) {
        isRound = insets.isRound();
        view.onApplyWindowInsets(insets);
        if (!insetsApplied) {
            insetsApplied = true;
            setupViews();
        }
        return insets;
    }

    /**
     * Skips fuel alerts. A NEEDS_ATTENTION state gives WARNING, and a NEEDS_IMMEDIATE_ATTENTION
     * state gives ERROR and stops the scan. For example, attention then immediate gives ERROR,
     * attention alone gives WARNING, and an empty list gives NONE. A WARNING is never lowered
     * later.
     */
    private AlertLevel computeAlertLevel(final CurrentVehicle vehicle) {
        AlertLevel alertLevel = AlertLevel.NONE;
        for (VehicleAlertState alertState : vehicle.getVehicleAlertState()) {
            if (alertState.getComponent().equals(VehicleAlertState.Component.FUEL_ALERT)) {
                continue; // fuel alerts are shown on the fuel menu item
            } else if (alertState.getState() == VehicleAlertState.State.NEEDS_ATTENTION) {
                alertLevel = AlertLevel.WARNING;
            } else if (alertState.getState() == VehicleAlertState.State.NEEDS_IMMEDIATE_ATTENTION) {
                alertLevel = AlertLevel.ERROR;
                break;
            }
        }
        return alertLevel;
    }

    private void setupViews() {
        final Drawable progressDrawable = progressBar.getDrawable();
        // Starts the spinner animation when the drawable can animate, then hides it, so a later
        // showLoading shows it already running.
        if (progressDrawable instanceof Animatable) {
            ((Animatable) progressDrawable).start();
        }
        hideLoading();

        if (!isRound) {
            // Square screens get a bottom padding of -5 pixels; round screens keep the layout's
            // padding.
            menuContainer.setPadding(0, 0, 0, -5);
        }
        header = new HeaderView(LayoutInflater.from(this), menuContainer, getResources().getAssets(), getResources().getDisplayMetrics(), isRound, dateFormatter);
        // Index 0 places the header before the list inside the container.
        menuContainer.addView(header.getRootView(), 0);

        menuListView.addOnScrollListener(new WearableListView.OnScrollListener() {
            @Override
            public void onScroll(final int position) {
                // no-op
            }

            @Override
            public void onAbsoluteScrollChange(final int position) {
                // Moves the header up with the list but never down: position 30 gives -30 px, and
                // position -10 gives 0.
                final float scroll = Math.min(-position, 0);
                header.getRootView().setTranslationY(scroll);
            }

            @Override
            public void onScrollStateChanged(final int position) {
                // no-op
            }

            @Override
            public void onCentralPositionChanged(final int position) {
                // no-op
            }
        });
        // Stays hidden until showVehicle has filled the adapter.
        menuListView.setVisibility(View.GONE);
        menuListView.setHasFixedSize(true);
        menuListView.setClickListener(this);
        // The adapter starts empty; its style is built from the screen shape and display metrics.
        menuAdapter = new MenuAdapter(this, new MenuItem[] {}, new MenuItemStyleBuilder.Builder(isRound, getResources().getDisplayMetrics()).build());
        menuListView.setAdapter(menuAdapter);

        // Fired last, after every field the callbacks use has been set.
        createSignal.onNext(null);
    }

    /**
     * Reads the vehicle field, so it needs a prior showVehicle. The order is fixed: fuel,
     * security, info and location, plus climate only when the vehicle has remote climate control,
     * which makes four or five items. Fuel uses the low-fuel flag, while info uses
     * computeAlertLevel, which leaves out fuel alerts.
     */
    private MenuItem[] buildMenuItems() {
        List<MenuItem> menuItems = new ArrayList<>();

        AlertLevel fuelAlertLevel = vehicle.isLowFuelAlertActive() ? AlertLevel.ERROR : AlertLevel.NONE;
        menuItems.add(new FuelMenuItem(vehicle.isBEV(), vehicle.getVehicleState(), fuelAlertLevel, getAssets(), this));
        menuItems.add(new SecurityMenuItem(getResources(), vehicle.getSecurityStatus()));
        menuItems.add(new InfoMenuItem(getResources(), computeAlertLevel(vehicle)));
        menuItems.add(new LocationMenuItem(this, selectedIndex));
        if (vehicle.getVehicleCapabilities().hasRemoteClimateControl()) {
            VehicleRemoteClimateControlState climateControlState = vehicle.getClimateControlState();
            menuItems.add(new ClimateMenuItem(getResources(), climateControlState.isRemoteClimateControlOn()));
        }

        return menuItems.toArray(new MenuItem[menuItems.size()]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public TermsLifecycleCallbacks createPresenter() {
        // Returns the same presenter held in the field rather than a new one.
        return getPresenter();
    }

    @Override
    protected BaseViewContract getViewContract() {
        return getPresenterCallbacks();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is used right after super.onCreate, so it must be bound by then; the rest of
        // the setup waits for the first insets.
        rootView.setOnApplyWindowInsetsListener(this::onWindowInsets);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeSignal.onNext(null);
    }

    public HomePresenter getPresenter() {
        return presenter;
    }

    protected HomePresenterCallbacks getPresenterCallbacks() {
        return this;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showVehicle(final CurrentVehicle vehicle) {
        // Stored first because buildMenuItems reads the field rather than the argument.
        this.vehicle = vehicle;
        header.setVehicle(vehicle);
        menuAdapter.setItems(buildMenuItems());
        menuListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLastContacted(final Date lastContact) {
        header.setLastContacted(lastContact);
    }

    @Override
    public rx.Observable<Void> getCreateSignal() {
        return createSignal;
    }

    @Override
    public rx.Observable<Void> getResumeSignal() {
        return resumeSignal;
    }

    @Override
    public void showNotSignedIn() {
        NotSignedInActivity.start(this);
        // finish closes this screen after starting the next one.
        finish();
    }

    @Override
    public void showStolenVehicle() {
        StolenVehicleActivity.start(this);
        finish();
    }

    @Override
    public void onClick(final WearableListView.ViewHolder centeredHolder) {
        // Each item view carries its MenuItem as a tag; the cast expects the adapter's
        // MenuItemViewHolder.
        final MenuItem item = (MenuItem) ((MenuItemViewHolder) centeredHolder).itemView.getTag();
        item.open(this, isRound);
    }

    @Override
    public void setSelectedIndex(final int i) {
        selectedIndex = i;
        // Rebuilds the whole list so the location item receives the new index; vehicle must
        // already be set.
        menuAdapter.setItems(buildMenuItems());
    }

    @Override
    public void onTopEmptyRegionClick() {
        // no-op
    }

    /**
     * Owns the header views: it inflates the round or square layout, binds three text views into
     * it, and sets fonts and style once in the constructor.
     */
    static final class HeaderView {

        private final View headerView;
        private final DisplayMetrics displayMetrics;
        private final DateFormatter dateFormatter;

        @Bind(R.id.home_vehicle_brand_textview)
        TextView vehicleBrandTextView;
        @Bind(R.id.home_vehicle_type_textview)
        TextView vehicleTypeTextView;
        @Bind(R.id.home_last_contacted_time_textview)
        TextView lastContactedTextView;

        HeaderView(final LayoutInflater layoutInflater, final ViewGroup parent, final AssetManager assetManager, final DisplayMetrics displayMetrics, final boolean isRound, final DateFormatter dateFormatter) {
            this.displayMetrics = displayMetrics;
            this.dateFormatter = dateFormatter;
            // Not attached here; the caller inserts the root at index 0 of the container.
            headerView = isRound ? layoutInflater.inflate(R.layout.menu_header_round, parent, false) : layoutInflater.inflate(R.layout.menu_header_square, parent, false);
            ButterKnife.bind(this, headerView);
            applyFonts(assetManager);
            applyStyle(new MenuItemStyle.MenuItemStyleFactory(isRound).create());
        }

        private View getRootView() {
            return headerView;
        }

        private void applyFonts(final AssetManager assetManager) {
            // With the flag on, brand and type use the bold brand font and the time uses the
            // system condensed light font. Otherwise brand and time use the light font and type
            // uses the medium font. The fonts are loaded from assets each time a header is built.
            if (AppFlags.isBrandFontEnabled) {
                Typeface customBold = Typeface.createFromAsset(assetManager, "fonts/brandfont_bold.otf");
                vehicleBrandTextView.setTypeface(customBold);
                vehicleTypeTextView.setTypeface(customBold);
                Typeface customLight = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
                lastContactedTextView.setTypeface(customLight);
            } else {
                Typeface customLight = Typeface.createFromAsset(assetManager, "fonts/LandRoverWeb-Light.ttf");
                vehicleBrandTextView.setTypeface(customLight);
                lastContactedTextView.setTypeface(customLight);
                Typeface customMedium = Typeface.createFromAsset(assetManager, "fonts/LandRoverWeb-Medium.ttf");
                vehicleTypeTextView.setTypeface(customMedium);
            }
        }

        /**
         * Converts dp to pixels with the display density and truncates: 8 dp at density 1.5 gives
         * 12 px, and 5 dp gives 7 px (from 7.5). The cast requires RelativeLayout parameters.
         */
        private void setTopMarginDp(final View view, final int marginDp) {
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            final int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, displayMetrics);
            layoutParams.topMargin = topMargin;
            view.setLayoutParams(layoutParams);
        }

        /**
         * Same conversion for views whose parameters are LinearLayout ones.
         */
        private void setLinearTopMarginDp(final View view, final int marginDp) {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            final int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, displayMetrics);
            layoutParams.topMargin = topMargin;
            view.setLayoutParams(layoutParams);
        }

        private void applyStyle(final MenuItemStyle style) {
            vehicleTypeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
            vehicleBrandTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
            // The style's isRound picks the layout-params cast, and it must match the inflated
            // layout; both come from the same isRound value in the constructor.
            if (style.isRound) {
                setTopMarginDp(vehicleTypeTextView, style.typeTopMarginDp);
                setTopMarginDp(lastContactedTextView, style.contactedTopMarginDp);
            } else {
                setLinearTopMarginDp(vehicleTypeTextView, style.typeTopMarginDp);
                setLinearTopMarginDp(lastContactedTextView, style.contactedTopMarginDp);
            }
            vehicleTypeTextView.setLetterSpacing(style.typeLetterSpacing);
            vehicleBrandTextView.setLetterSpacing(style.brandLetterSpacing);
            lastContactedTextView.setLetterSpacing(style.contactedLetterSpacing);
        }

        private void setLastContacted(final Date lastContact) {
            final String timeString = dateFormatter.format(lastContact);
            lastContactedTextView.setText(timeString);
        }

        private void setVehicle(final CurrentVehicle vehicle) {
            final VehicleModelInfo vehicleModelInfo = vehicle.getVehicle();
            vehicleTypeTextView.setText(vehicleModelInfo.getType());
            vehicleBrandTextView.setText(vehicleModelInfo.getBrand());
        }
    }
}
