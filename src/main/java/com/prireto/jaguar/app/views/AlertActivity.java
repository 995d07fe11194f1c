/*
 * Shows one vehicle alert in full, with a tinted icon, a coloured title and a description, above a
 * row of up to five small icons for the active alerts. Tapping an icon shows that alert in the
 * detail area. showAlert and showAlerts both rebuild the icon row. A VehicleUpdatePresenter,
 * subscribed to sticky EventBus events and refreshed on each resume, feeds the last-updated text
 * through onDataUpdated.
 */
package com.prireto.jaguar.app.views;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.interfaces.IAlert;
import com.prireto.jaguar.app.presenters.AlertPresenter;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.app.views.contracts.AlertsView;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;
import com.cyvovel.tf2.app.view.DataUpdateListener;

import java.util.Date;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;
import roboguice.inject.InjectView;

/**
 Vehicle alert view.
 */

@ContentView(R.layout.activity_alert)
@ContextSingleton
public class AlertActivity extends NavigationActivity implements AlertsView, DataUpdateListener {

	/**
	 * Bundle key under which the alert being shown is saved.
	 */
	public static final String EXTRA_ALERT = "AlertActivity.alert";
	/**
	 * Cap on the number of icons in the active-alerts row; later alerts in the list are not shown.
	 */
	public static final int MAX_VISIBLE_ALERTS = 5;

	@InjectView(R.id.alert_title) TextView alertTitle;
	@InjectView(R.id.alert_icon) ImageView alertIcon;
	@InjectView(R.id.alert_description) TextView alertDescription;
	@InjectView(R.id.alert_active_alerts_1) LinearLayout activeAlertsContainer;
	@InjectView(R.id.alert_status_last_updated) TextView lastUpdatedText;


	@Inject AlertPresenter presenter;
	@Inject JLRAnalytics analytics;

	/**
	 * Set by showAlerts; while it is null, the icon row stays empty.
	 */
	private List<IAlert> alertList;

	private IAlert currentAlert;
	private VehicleUpdatePresenter alertViewModel;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alertViewModel = new VehicleUpdatePresenter(this, preferences);
		EventBus.getDefault().registerSticky(alertViewModel);
		analytics.trackPage(JLRAnalytics.PageName.VEHICLE_WARNING_ALERT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		alertViewModel.refresh();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(alertViewModel);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved if no alert has been shown yet. putParcelable needs a Parcelable, so
		// IAlert values must be one.
		if (currentAlert != null) {
			outState.putParcelable(EXTRA_ALERT, currentAlert);
		}
	}

	@Override
	public void navigateBack() {
		finish();
	}

	@Override
	public void showAlert(final IAlert alert) {
		currentAlert = alert;

		final Drawable icon = alert.getBigIcon(this);
		final int color = alert.getIconColor(this);
		// MULTIPLY tints the icon with the alert's colour, and the same colour is applied to the
		// title so the two match.
		icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		alertIcon.setImageDrawable(icon);

		alertTitle.setText(alert.getTitle(this));
		alertTitle.setTextColor(color);
		alertDescription.setText(alert.getDescription(this));

		showActiveAlerts();
	}

	@Override
	public void showAlerts(List<IAlert> alerts) {
		alertList = alerts;
		showActiveAlerts();
	}

	private View.OnClickListener alertClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the alert that createAlertView stored as the view's tag.
			final IAlert alert = (IAlert) v.getTag();
			showAlert(alert);
		}
	};

	/**
	 * Static so the same icon can be built outside this activity. It adds horizontal margins from
	 * screens_margin and a background colour, and stores the alert as the tag that the click
	 * listener reads back.
	 */
	@NonNull
	public static ImageView createAlertView(@NonNull Context context, @NonNull IAlert alert, @NonNull View.OnClickListener listener) {
		final ImageView imageView = new ImageView(context);
		final Resources r = context.getResources();

		final Drawable icon = alert.getIcon(context);
		icon.setColorFilter(alert.getIconColor(context), PorterDuff.Mode.MULTIPLY);

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int margin = (int) r.getDimension(R.dimen.screens_margin);
		params.setMargins(margin, 0, margin, 0);

		imageView.setLayoutParams(params);
		imageView.setImageDrawable(icon);
		imageView.setBackgroundColor(r.getColor(R.color.vehicle_status_data_background));
		imageView.setTag(alert);
		imageView.setOnClickListener(listener);

		return imageView;
	}

	private void showActiveAlerts() {
		// Clear existing views
		activeAlertsContainer.removeAllViews();

		// Add the new alerts
		if (alertList != null) {
			int i = 0;
			for (IAlert alert : alertList) {
				// i is compared before it is incremented, so alerts 0 to 4 are added. With seven
				// alerts, the sixth makes the method return, leaving five icons.
				if (i++ < MAX_VISIBLE_ALERTS) {
					final ImageView imageView = createAlertView(this, alert, alertClickListener);
					activeAlertsContainer.addView(imageView);
				} else {
					return;
				}
			}
		}
	}

	@Override
	public NavigationPresenter<?> getPresenter() {
		return presenter;
	}

	@Override
	public void onDataUpdated(boolean updating, Date lastUpdated) {
		// While updating, the label shows the updating string; otherwise DateUtils2 builds it from
		// lastUpdated.
		lastUpdatedText.setText(updating ? getString(R.string.last_updated_updating) : DateUtils2.lastUpdatedText(AlertActivity.this, lastUpdated));
	}

}
