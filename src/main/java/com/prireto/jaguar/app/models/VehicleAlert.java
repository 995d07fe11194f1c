/*
 * Holds one vehicle alert read from JSON: a key, an active flag, a value and a last-update time
 * kept as text. Jackson skips unknown properties when reading and leaves null fields out when
 * writing.
 */
package com.prireto.jaguar.app.models;

import timber.log.Timber;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VehicleAlert {

	public String key;
	public boolean active;
	public String value;
	public String lastUpdatedTime;

	public VehicleAlert() {
	}

	public Date getFormatTriggerDate() {
		Date dateTime = null;
		// Returns null when the time is missing or fails to parse, and a failure is only logged;
		// the pattern expects a numeric offset such as +0100 after the seconds.
		if (lastUpdatedTime != null) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

			try {
				dateTime = sf.parse(lastUpdatedTime);
			}
			catch (ParseException e) {

				Timber.e(String.format("Could not parse triggerDate from alert: %s", lastUpdatedTime == null ? "NULL" : lastUpdatedTime));
			}
		}
		return dateTime;
	}
}
