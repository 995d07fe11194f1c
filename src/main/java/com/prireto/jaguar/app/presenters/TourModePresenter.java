/*
 * Marks tour mode as shown in preferences as soon as the screen's create event fires.
 */
package com.prireto.jaguar.app.presenters;

import com.prireto.jaguar.app.views.contracts.ErrorView;

import roboguice.activity.event.OnCreateEvent;
import roboguice.event.Observes;

public class TourModePresenter extends NavigationPresenter<ErrorView> {
	public void onScreenCreated(@Observes OnCreateEvent event) {
		preferences.setTourModeShown();
	}
}
