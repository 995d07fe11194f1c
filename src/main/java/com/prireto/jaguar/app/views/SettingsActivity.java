/*
 * Base for settings screens: subclasses provide a layout containing the settings container and a
 * presenter that implements RefreshablePresenter.
 */
package com.prireto.jaguar.app.views;

import android.os.Bundle;

import com.jaguar.incontrolremote.ch.R;
import com.prireto.jaguar.app.presenters.RefreshablePresenter;
import com.prireto.jaguar.widget.view.SettingsContainer;
import com.prireto.jaguar.widget.view.SettingsItem;

public abstract class SettingsActivity extends NavigationActivity implements SettingsItem.OnSettingInteractionListener {

	public static final int RESULT_CHANGED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCount(R.drawable.header_settings);
	}

	protected SettingsContainer getSettingsContainer() {
		// The layout should contain a SettingsContainer with this id
		return (SettingsContainer)findViewById(R.id.settings_items_container);
	}

	@Override
	public void showProgress() {
		//Check if there is a refresh
		if (((RefreshablePresenter)getPresenter()).isRefreshRequired()) {
			setResult(RESULT_CHANGED);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Check if there is a refresh
		if (((RefreshablePresenter)getPresenter()).isRefreshRequired()) {
			setResult(RESULT_CHANGED);
		}
		finish();
	}
}
