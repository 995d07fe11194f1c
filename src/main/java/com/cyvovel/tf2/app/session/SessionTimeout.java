/*
 * After an active VehicleHealthEvent, schedules a status check 45000 ms later. The check requests
 * the selected vehicle's status through the bound API client, then posts a sticky inactive
 * VehicleHealthEvent for the stored VIN. An inactive event or cancel drops anything pending.
 */
package com.cyvovel.tf2.app.session;

import android.content.Context;
import android.os.Handler;

import com.cyvovel.tf2.events.VehicleHealthEvent;
import com.cyvovel.tf2.service.ServiceBinder;

import de.greenrobot.event.EventBus;

public class SessionTimeout extends ServiceBinder {
	
	private String pendingVin;
		
	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
            getApiClient().getSelectedVehicleStatus();

            if (pendingVin != null)
                EventBus.getDefault().postSticky(new VehicleHealthEvent(false, pendingVin));
		}
	};

	private Handler handler;
	public SessionTimeout(Context context) {
		super(context);
		
		handler = new Handler();
	}

	/**
	 * Drops a pending timeout and lets go of the services; the instance is not used again.
	 */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
		unbind();
	}

	public void onEvent(VehicleHealthEvent event) {
		if (event.isActive()) {
			pendingVin = event.getData();
			// Each active event adds another run rather than replacing the earlier one. pendingVin
			// keeps only the latest VIN, which every pending run uses.
			handler.postDelayed(timeoutTask, 45000);
		}
		else {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
