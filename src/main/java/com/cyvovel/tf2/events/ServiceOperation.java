/*
 * Models one remote service operation: its type, a status string, an error message code, a request
 * id, a timestamp, parameters keyed by name, and values indexed by parameter ordinal. Instances
 * come only from the nested Builder, which normalizes status and message, and can then be changed
 * through the public setters. Status strings fall into coarse codes that the query and comparison
 * methods use. withStatus derives a new instance from an existing one.
 */
package com.cyvovel.tf2.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.prireto.jaguar.app.models.Operation;
import com.prireto.jaguar.app.models.ServiceParameterKey;
import com.prireto.jaguar.app.models.ServiceParameters;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOperation {
	@NonNull
	private Operation.Type type;
	@NonNull
	private String status;
	@Nullable
	String requestId;
	/**
	 * Starts empty; the Builder replaces it with a listed error code, "" or "genericError".
	 */
	@NonNull
	private String message = "";
	private boolean responseExpected;
	private boolean finished = false;
	private Date timestamp;
	private SparseArray<Object> values;
	/**
	 * Created lazily; null means no parameters, which getParameterKey reports as UNKNOWN.
	 */
	private Map<String, String> parameterMap;

	/**
	 * Only the Builder constructs instances, so type and status stay null until withType and
	 * withStatus are called.
	 */
	private ServiceOperation() {

	}

	public void markFinished() {
		this.finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public @NonNull Operation.Type getType() {
		return type;
	}

	public @NonNull String getStatus() {
		return status;
	}

	public @NonNull String getMessage() {
		return message;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * Compares coarse codes only, so "Started" to "Running" (both 1) is no change, while "Running"
	 * to "Timeout" (1 to 3) is a change; a null newOp counts as changed.
	 */
	public boolean isStatusChanged(@Nullable ServiceOperation newOp) {
		return newOp == null || statusCodeOf(status) != statusCodeOf(newOp.status);
	}

	public boolean hasChangedFrom(@Nullable ServiceOperation other) {
		if (other == null) return true;

		// A null id here compares as "", but a null id on other never equals it, so it fails both
		// id checks below.
		String thisRequestId = requestId != null ? requestId : "";

		// Simple equality of essential fields.
		if (other.status.equals(status) && thisRequestId.equals(other.requestId)) {
			return false;
		} else

		// A timeout is no change while this one timed out too or still runs the same request
		if ("Timeout".equals(other.status)) {
			if ("Timeout".equals(status)) return false;
			if ("Running".equals(status) && thisRequestId.equals(other.requestId)) return false;
		}

		return true;
	}

	public @NonNull int getStatusCode() {
		return statusCodeOf(status);
	}

	/**
	 * Returns 1 for in progress, 2 for success, 3 for failure, and 0 for anything else, including
	 * "TimeoutOnSubscribe" and "Unknown".
	 */
	private static @NonNull int statusCodeOf(@NonNull String status) {
		switch (status) {
			case "Started":
			case "RecievedByVehicle":
			case "Running":
				return 1;

			case "Successful":
				return 2;

			case "Failed":
			case "AuthError":
			case "Timeout":
				return 3;
		}

		return 0;
	}

	/**
	 * Keeps the eight listed statuses unchanged and turns null or any other text into "Unknown";
	 * for example, lower-case "running" becomes "Unknown".
	 */
	private static @NonNull String normalizeStatus(@Nullable String status) {
		if (status != null)
			switch (status) {
				case "Started":
				case "RecievedByVehicle":
				case "Running":
				case "Successful":
				case "Failed":
				case "AuthError":
				case "Timeout":
				case "TimeoutOnSubscribe":
					return status;
			}
		return "Unknown";
	}

	/**
	 * Null becomes "", a listed error code is kept, and any other text, "" included, becomes
	 * "genericError".
	 */
	private static @NonNull String normalizeErrorMessage(@Nullable String message) {
		if (message == null)
			return "";
		switch (message) {
			case "parameterOutOfRange":
			case "parameterAlreadyInRequestedState":
			case "incorrectState":
			case "conditionsNotCorrect":
			case "conflictWithOnboardChange":
			case "notAllowed":
			case "executionFailure":
			case "genericError":
			case "timeout":
			case "StartTimeout":
			case "fake_timeout":
				return message;
		}
		return "genericError";
	}

	public boolean isInProgress() {
		switch (status) {
			case "Started":
			case "RecievedByVehicle":
			case "Running":
				return true;
		}
		return false;
	}

	public boolean isStarted() {
		switch (status) {
			case "Started":
			case "RecievedByVehicle":
			case "Running":
				return true;
		}
		return false;
	}

	/**
	 * Only "Failed" counts; "AuthError" and "Timeout" return false here, although statusCodeOf
	 * gives them code 3.
	 */
	public boolean isFailed() {
		switch (status) {
			case "Failed":
				return true;
		}
		return false;
	}

	public boolean isSuccessful() {
		return "Successful".equals(status);
	}

	public @NonNull ServiceParameterKey getParameterKey() {
		if (parameterMap == null)
			return ServiceParameterKey.UNKNOWN;

		// First key, in declaration order, that the parameter map contains
		for (ServiceParameterKey key : ServiceParameterKey.values())
			if (parameterMap.containsKey(key.name())) return key;

		// Reached when no enum name is a key, such as a map filled only from JSON keys that match
		// no constant.
		return ServiceParameterKey.UNKNOWN;
	}

	public @Nullable String getRequestId() {
		return requestId;
	}

	public void setMessage(@NonNull String message) {
		this.message = message;
	}

	public boolean isResponseExpected() {
		return responseExpected;
	}

	private void setValues(SparseArray<Object> values) {
		if (values != null) {
			this.values = values;
		}
	}

	public SparseArray<Object> getValues() {
		return values;
	}

	/**
	 * Creates the map on first use; a repeated key overwrites the earlier value.
	 */
	public void addParameter(ServiceParameters parameter) {
		if (parameterMap == null) parameterMap = new HashMap<>();
		parameterMap.put(parameter.key, parameter.value);
	}

	/**
	 * Replaces any earlier map and drops parameters added before; a null array leaves the map
	 * unchanged.
	 */
	public void setParameters(ServiceParameters[] parameters) {
		if (parameters != null) {
			parameterMap = new HashMap<>();
			for (ServiceParameters parameter : parameters)
				parameterMap.put(parameter.key, parameter.value);
		}
	}

	public Map<String, String> getParameterMap() {
		return parameterMap;
	}

	/**
	 * Keeps the given map itself, so later changes made by the caller show here.
	 */
	public void setParameterMap(Map<String, String> map) {
		parameterMap = map;
	}

	/**
	 * Copies only parameters and values, not type, status or other fields. Entries with null
	 * values are dropped, a null map or values on other leaves this one's own in place, and other
	 * must not be null.
	 */
	public void copyFrom(ServiceOperation other) {
		if (other.parameterMap != null) {
			parameterMap = new HashMap<>(other.parameterMap.size());
			for (String key : other.parameterMap.keySet()) {
				String value = other.parameterMap.get(key);
				if (value != null) parameterMap.put(key, value);
			}
		}

		if (other.values != null)
			this.values = other.values.clone();
	}

	/**
	 * Reads the key that getParameterKey picks, so when several known keys are present only the
	 * first in enum order is read.
	 */
	public @Nullable String getParameterValue() {
		return getParameterValue(getParameterKey());
	}

	public @Nullable String getParameterValue(@NonNull ServiceParameterKey key) {
		return getParameterValueByName(key.name());
	}

	public @Nullable String getParameterValueByName(@NonNull String key) {
		return parameterMap == null ? null : parameterMap.get(key);
	}

	public @Nullable Object getValue(Operation.Parameter param) {
		return values == null ? null : values.get(param.ordinal());
	}

	public void setStatus(@NonNull String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "{ type: " + type
			+ ", key: " + getParameterKey()
			+ ", status = " + getStatus()
			+ ", parameterValue = " + getParameterValue()
			+ "\", status: \"" + getStatus()
			+ ", time = " + getTimestamp().toLocaleString() + " }";
	}

	/**
	 * Builds a new instance that shares this one's values and parameter map instead of copying
	 * them. It sets responseExpected to true and starts unfinished. The message goes through
	 * normalizeErrorMessage again, so an empty message comes out as "genericError".
	 */
	public ServiceOperation withStatus(final String status) {
		return new Builder()
			.withResponseExpected(true)
			.withRequestId(this.getRequestId())
			.withMessage(this.getMessage())
			.withStatus(status)
			.withTimestamp(this.getTimestamp())
			.withType(this.getType())
			.withValues(this.getValues())
			.withParameterMap(this.getParameterMap())
			.build();
	}

	/**
	 * Fills one instance in place; build returns that same instance, so with* calls made after
	 * build still change it.
	 */
	static public class Builder {
		private final ServiceOperation operation;

		public Builder() {
			operation = new ServiceOperation();
		}

		public Builder withType(@NonNull Operation.Type type) {
			operation.type = type;
			return this;
		}

		public Builder withStatus(final String status) {
			operation.status = normalizeStatus(status);
			return this;
		}

		public Builder withMessage(@Nullable String message) {
			operation.message = normalizeErrorMessage(message);
			return this;
		}

		public Builder withTimestamp(@Nullable Date timestamp) {
			operation.timestamp = timestamp == null ? DateTime.now().toDate() : timestamp;
			return this;
		}

		public Builder withRequestId(@Nullable String requestId) {
			// A null id is ignored and keeps any id set before.
			if (requestId != null) operation.requestId = requestId;
			return this;
		}

		public Builder withParameter(final ServiceParameters parameter) {
			operation.addParameter(parameter);
			return this;
		}

		public Builder withParameters(final ServiceParameters[] parameters) {
			operation.setParameters(parameters);
			return this;
		}

		public Builder withParameterMap(final Map<String, String> map) {
			operation.setParameterMap(map);
			return this;
		}

		/**
		 * Reads a "serviceParameters" array of objects with "key" and "value" and adds each one
		 * through addParameter. A null object or a missing array changes nothing. A JSONException
		 * stops the loop but keeps entries already added, and the builder is still returned.
		 */
		public Builder fromJson(final JSONObject jsonResult) {
			try {
				if (jsonResult != null && jsonResult.has("serviceParameters")) {
					JSONArray parameters = jsonResult.getJSONArray("serviceParameters");
					if (parameters != null) {
						for (int i = 0; i < parameters.length(); ++i) {
							JSONObject element = parameters.getJSONObject(i);
							String key = element.getString("key");
							String value = element.getString("value");
							if (key != null && value != null) {
								ServiceParameters sp = new ServiceParameters();
								sp.key = key;
								sp.value = value;
								operation.addParameter(sp);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public Builder withValues(SparseArray<Object> values) {
			operation.setValues(values);
			return this;
		}

		public @NonNull ServiceOperation build() {
			return operation;
		}

		public Builder withResponseExpected(boolean expected) {
			operation.responseExpected = expected;
			return this;
		}
	}
}
