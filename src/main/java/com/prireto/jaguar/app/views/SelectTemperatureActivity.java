/*
 * Lets the user pick a target climate temperature on a number wheel and saves the choice in
 * preferences. onCreate fills the wheel with labels in Celsius or Fahrenheit and restores the
 * saved position. OK stores the position and its value from temperatureValues, posts a
 * TemperatureChangedEvent, and finishes; Cancel only finishes. A VehicleUpdatePresenter is
 * registered sticky only between onResume and onPause and updates the last-updated text through
 * onDataUpdated.
 */
package com.prireto.jaguar.app.views;

import de.greenrobot.event.EventBus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.inject.Inject;
import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.models.UserPreferences;
import com.prireto.jaguar.app.presenters.NavigationPresenter;
import com.prireto.jaguar.app.services.JLRAnalytics;
import com.prireto.jaguar.util.CountryUtils;
import com.prireto.jaguar.util.DateUtils2;
import com.cyvovel.tf2.app.vehicle.TemperatureChangedEvent;
import com.cyvovel.tf2.app.view.DataUpdateListener;
import com.cyvovel.tf2.app.error.VehicleUpdatePresenter;

import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.ContextSingleton;

@ContentView(R.layout.activity_temperature)
@ContextSingleton
public class SelectTemperatureActivity extends NavigationActivity implements DataUpdateListener {

	private NumberPicker temperaturePicker;
	private TextView lastUpdatedText;
	private VehicleUpdatePresenter climatePresenter;

	@Inject
	JLRAnalytics analytics;

	/**
	 * 27 values from 15.5 to 28.5 in steps of 0.5; the wheel position indexes this array directly,
	 * so position 9 saves 20.0. saveSelectedTemperature needs the label list to have at most 27
	 * entries.
	 */
	private float temperatureValues[] = {
			15.5f, 16.0f, 16.5f, 17.0f, 
			17.5f, 18.0f, 18.5f, 19.0f, 
			19.5f, 20.0f, 20.5f, 21.0f,
			21.5f, 22.0f, 22.5f, 23.0f, 
			23.5f, 24.0f, 24.5f, 25.0f, 
			25.5f, 26.0f, 26.5f, 27.0f,
			27.5f, 28.0f, 28.5f
		};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		analytics.trackPage(JLRAnalytics.PageName.TARGET_TEMPERATURE);

		lastUpdatedText = (TextView)findViewById(R.id.security_last_updated);
		temperaturePicker = (NumberPicker)findViewById(R.id.temperature_picker);
		Button okButton = (Button)findViewById(R.id.temp_ok);
		Button cancelButton = (Button)findViewById(R.id.temp_cancel);
		TextView title = (TextView)findViewById(R.id.header_title);
		title.setText(getResources().getString(R.string.remote_climate_target_temperature));

		// A stored unit of "F" selects Fahrenheit labels, and the wheel's range is 0 to one less
		// than the label count.
		String[] labels = CountryUtils.getTemperatureLabels(UserPreferences.getTemperatureUnitFormat().equals("F"), this);
		temperaturePicker.setMaxValue(labels.length-1);
		temperaturePicker.setMinValue(0);
		temperaturePicker.setDisplayedValues(labels);
		temperaturePicker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the wheel's text field from taking focus, so values are
		// only picked and never typed.
		temperaturePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		Bitmap tempBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.target_temperature_icon);
		// let's resize image and add some spacing : 
		Bitmap resizedBitmap=Bitmap.createScaledBitmap(tempBitmap, 
				(tempBitmap.getWidth() + 15), 
				(tempBitmap.getHeight() + 30), 
				false);

		// create drawable from resized image
		BitmapDrawable drawable = new BitmapDrawable(getResources(), resizedBitmap);

		// and finally, set icon on your imageView
		ImageView iv=(ImageView)findViewById(R.id.temperature_icon);
		iv.setImageDrawable(drawable);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSelectedTemperature();
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The saved index is applied after setMaxValue, so it falls inside the wheel's range.
		restoreSelectedTemperature();
		climatePresenter = new VehicleUpdatePresenter(this, preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().registerSticky(climatePresenter);
		climatePresenter.refresh();
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(climatePresenter);
		super.onPause();
	}

	public void restoreSelectedTemperature() {
		temperaturePicker.setValue(preferences.getSelectedTargetTemperatureIndex());
	}

	public void saveSelectedTemperature() {
		// The index and its value are stored together, and the event is posted only after both are
		// saved.
		Integer temperatureValueIndex = temperaturePicker.getValue();
		preferences.setSelectedTemperatureValueAndIndex(temperatureValueIndex, temperatureValues[temperatureValueIndex]);
		EventBus.getDefault().post(new TemperatureChangedEvent());
	}

	@Override
	public void showProgress() {
		finish();
	}

	@Override
	public NavigationPresenter<?> getPresenter() {
		return null;
	}


	@Override
	public void onDataUpdated(boolean updating, Date lastUpdated) {
		// Shows the updating text while an update runs, and the formatted last-update time
		// otherwise.
		lastUpdatedText.setText(updating
				? getString(R.string.last_updated_updating)
						: DateUtils2.lastUpdatedText(this, lastUpdated));
	}
}
