/*
 * Parses a JSON error message into a label and a description, and maps the label to a
 * ServiceErrorLabel by case-insensitive match, with UNDEFINED as the fallback.
 */
package com.cyvovel.tf2.errors;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceError {

	private String label;
	private String description;

	public ServiceError() {}
	
	public ServiceError(String message) throws JSONException {
		// A null message is reported as a JSONException, the same type that malformed JSON raises.
		if (message == null) throw new JSONException("Message can not be null");

		JSONObject obj = new JSONObject(message);
		// Throws if "errorLabel" is missing, and a non-string value fails the cast.
		setLabel((String) obj.get("errorLabel"));
		// opt gives null for a missing key, and null fails instanceof, so a missing or non-string
		// description becomes "Unknown".
		if (obj.opt("errorDescription") instanceof String) {
			setDescription((String) obj.get("errorDescription"));
		} else {
			setDescription("Unknown");	
		}
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ServiceErrorLabel getErrorType() {
		return ServiceErrorLabel.fromLabel(label);
	}

	/**
	 * A null label never matches, because equalsIgnoreCase(null) is false.
	 */
	public boolean matchesType(ServiceErrorLabel element) {
		return element.getLabel().equalsIgnoreCase(label);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public static enum ServiceErrorLabel {

		SERVICE_ALREADY_STARTED("ServiceAlreadyStarted"), SERVICE_UNABLE_TO_START("ServiceUnableToStart"),
		INVALID_CREDENTIALS("InvalidCredentials"), INVALID_SUBSCRIPTION("InvalidSubscription"),
		INVALID_USERNAME("InvalidUsername"), SERVICE_TRIGGER_RATE_LIMIT("ServcieTriggerRateLimit"),
		RATE_LIMIT_EXCEDEED("RateLimitExceeded"), USER_DOES_NOT_EXIST("UserDoesNotExist"),
		INVALID_INPUT("InvalidInputCriteria"), UNDEFINED("UNDEFINED");
		
		private String label;

		private ServiceErrorLabel(String label) {
			this.label = label;
		}
		
		/**
		 * Null or unmatched input gives UNDEFINED; for example, "invalidcredentials" gives
		 * INVALID_CREDENTIALS.
		 */
		public static ServiceErrorLabel fromLabel(String input){
			for (ServiceErrorLabel element : ServiceErrorLabel.values()) {
				if (element.getLabel().equalsIgnoreCase(input))
					return element;
			}
			return ServiceErrorLabel.UNDEFINED;
		}
		
		public String getLabel() {
			return label;
		}		
	}
}
