/*
 * Base activity for screens with a shared header. In onStart it attaches one click listener to the
 * header's back, icon and save views, and taps on back or icon are routed to onHeaderBack, whose
 * default does nothing. It also has setters for the header icon and title, and setTitle(int)
 * writes into the header title view.
 */
package com.cyvovel.tf2.app.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaguar.incontrolremote.ch.R;

public abstract class NavigationActivity extends Activity {

	static final long delayMillis = 5000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.header_icon:
				case R.id.header_back:
					onHeaderBack();
					break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs after onCreate, so a content view set there is already present. Layouts
		// without R.id.header get no listeners.
		if (findViewById(R.id.header) != null) {
			findViewById(R.id.header_back).setOnClickListener(clickListener);
			findViewById(R.id.header_icon).setOnClickListener(clickListener);
			findViewById(R.id.header_save).setOnClickListener(clickListener);
		}
	}

	public void setHeaderIcon(int res) {
		((ImageView) findViewById(R.id.header_icon)).setImageResource(res);
	}

	public void setHeaderTitle(String title) {
		((TextView) findViewById(R.id.header_title)).setText(title);
	}

	@Override
	public void setTitle(int titleId) {

		setHeaderTitle(getString(titleId));
	}

	/**
	 * Subclasses override this to react to taps on the header back or icon views.
	 */
	public void onHeaderBack() {

	};

}
