/*
 * Defines the unit settings a user can choose and turns a space-separated units string into typed
 * values. Each unit enum picks a constant by looking for that constant's format token through
 * contains, falling back to an enum-specific default. UnitHolder runs all six parsers on one
 * string to build a full set, and its toString joins the six tokens with the same separator, so a
 * holder rebuilt from that text gets the same values back. The static unitHolder, chargingRate and
 * selectedDateFormat are shared mutable settings, and the static format getters read unitHolder,
 * so replacing it changes every label they return.
 */
package com.prireto.jaguar.app.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import timber.log.Timber;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserPreferences {

	/**
	 * Used by contains for splitting and by UnitHolder.toString for joining; both sides must use
	 * the same value or parsed strings stop matching.
	 */
	private static String separator = " ";

	/**
	 * Serves only as a holder of string constants; METRIC and IMPERIAL have the same text as the
	 * "Metric" and "Imperial" literals that several fromString methods compare against.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface UnitsOfMeasurement {
		public static final String METRIC = "Metric";
		public static final String IMPERIAL = "Imperial";
		public static final String US_CUSTOMARY = "US CUSTOMARY";
	}

	public static enum Consumption {
		VolPerDist("VolPerDist"),
		DistPerVol("DistPerVol");

		@NonNull
		private final String format;

		private Consumption(@NonNull String format) {
			this.format = format;
		}

		@NonNull
		public String getFormat() {
			return this.format;
		}

		@NonNull
		public static Consumption fromString(@Nullable String units) {

			Consumption result;

			// Null, and any string without a VolPerDist token, both give DistPerVol, so the Metric
			// string yields DistPerVol.
			if (units == null) {
				result = DistPerVol;

			} else if (contains(units, VolPerDist.format)) {
				result = VolPerDist;

			} else {
				result = DistPerVol;
			}

			return result;
		}
	}

	public static enum EnergyRegenerated {

		Wh("Wh"),
		kWh("kWh");

		@NonNull
		private final String format;

		private EnergyRegenerated(@NonNull String format) {
			this.format = format;
		}

		@NonNull
		public String getFormat() {
			return this.format;
		}

		@NonNull
		public static EnergyRegenerated getDefault() {
			return kWh;
		}

		@NonNull
		public static EnergyRegenerated fromString(@Nullable String units) {

			EnergyRegenerated result;

			if (units == null) {
				result = getDefault();

			} else if (contains(units, Wh.format)) {
				result = Wh;

			} else {
				result = getDefault();
			}

			return result;
		}
	}

	public static enum EnergyConsumption {

		DistPerkWh("DistPerkWh"),
		kWhPer100Dist("kWhPer100Dist"),
		WhPerDist("WhPerDist");

		@NonNull
		private final String format;

		private EnergyConsumption(@NonNull String format) {
			this.format = format;
		}

		@NonNull
		public String getFormat() {
			return this.format;
		}

		@NonNull
		public static EnergyConsumption getDefault() {
			return DistPerkWh;
		}

		@NonNull
		public static EnergyConsumption fromString(@Nullable String units) {

			EnergyConsumption result;

			if (units == null) {
				result = getDefault();

			} else if (contains(units, kWhPer100Dist.format)) {
				result = kWhPer100Dist;
			} else if (contains(units, WhPerDist.format)) {
				result = WhPerDist;
			} else {
				result = getDefault();
			}

			return result;
		}
	}

	public enum Distance {
		Km("Km"),
		Miles("Miles");

		@NonNull
		private final String format;

		private Distance(@NonNull String format) {
			this.format = format;
		}

		@NonNull
		public String getFormat() {
			return this.format;
		}

		@NonNull
		public static Distance fromString(@Nullable String units) {

			Distance result;

			// Null gives Miles, but UnitHolder never passes null, so through UnitHolder a missing
			// preference becomes Km via the Metric branch. Miles is checked before Km, so "Km
			// Miles" gives Miles, and "Metric" must equal the whole string rather than be one of
			// its tokens.
			if (units == null) {
				result = Miles;

			} else if (contains(units, Miles.format)) {
				result = Miles;

			} else if (contains(units, Km.format)) {
				result = Km;

			} else if ("Metric".equals(units)) {
				result = Km;
			} else {
				result = Miles;
			}

			return result;
		}
	}

	public enum Fuel {
		Litre("Litre"),
		UkGallons("UkGallons"),
		UsGallons("UsGallons");

		@NonNull
		private final String format;

		private Fuel(@NonNull String format) {
			this.format = format;
		}

		@NonNull
		public String getFormat() {
			return this.format;
		}

		@NonNull
		public static Fuel fromString(@Nullable String units) {

			Fuel result;

			// Checks run in the order UsGallons, Litre, Metric, UkGallons, Imperial: "Imperial"
			// gives UkGallons and "Metric" gives Litre, a string holding both UsGallons and Litre
			// tokens gives UsGallons, and unrecognised text gives Litre while null gives
			// UsGallons.
			if (units == null) {
				result = UsGallons;

			} else if (contains(units, UsGallons.format)) {
				result = UsGallons;

			} else if (contains(units, Litre.format)) {
				result = Litre;
			} else if ("Metric".equals(units)) {
				result = Litre;

			} else if (contains(units, UkGallons.format)) {
				result = UkGallons;

			} else if ("Imperial".equals(units)) {
				result = UkGallons;

			} else {
				result = Litre;
			}

			return result;
		}
	}

	public enum Temperature {
		Celsius("Celsius"),
		Fahrenheit("Fahrenheit");

		@NonNull
		private final String format;

		private Temperature(@NonNull String format) {
			this.format = format;
		}

		@NonNull
		public String getFormat() {
			return this.format;
		}

		@NonNull
		public static Temperature fromString(@Nullable String units) {

			Temperature result;

			// Null gives Fahrenheit; a non-null string gives Fahrenheit only if it has a
			// Fahrenheit token and no Celsius token, and Celsius otherwise.
			if (units == null) {
				result = Fahrenheit;

			} else if (contains(units, Celsius.format)) {
				result = Celsius;

			} else if (contains(units, Fahrenheit.format)) {
				result = Fahrenheit;

			} else if ("Metric".equals(units)) {
				result = Celsius;

			} else if ("Imperial".equals(units)) {
				result = Celsius;
			} else {
				result = Celsius;
			}

			return result;
		}
	}

	/**
	 * <p>
	 * Holds reference to all unit formats.
	 * <p>
	 * Allows to keep refs of objects, and no need to build "units" string.
	 */
	public static class UnitHolder {
		/**
		 * These initial values never survive construction, because every constructor assigns all
		 * six fields.
		 */
		@NonNull
		private Distance distance = Distance.Km;
		@NonNull
		private Fuel fuel = Fuel.Litre;
		@NonNull
		private Temperature temperature = Temperature.Celsius;
		@NonNull
		private Consumption consumption = Consumption.VolPerDist;
		@NonNull
		private EnergyRegenerated energyRegenerated = EnergyRegenerated.kWh;
		@NonNull
		private EnergyConsumption energyConsumption = EnergyConsumption.DistPerkWh;

		public UnitHolder() {
			this(UnitsOfMeasurement.METRIC);
		}

		/**
		 * Null or empty input is logged as an error and replaced by Metric, giving Km, Litre,
		 * Celsius, DistPerVol, kWh and DistPerkWh.
		 */
		public UnitHolder(@Nullable String units) {

			if (units == null || units.length() == 0) {
				Timber.e("Unknown UnitsOfMeasurement: Set default METRIC.");
				units = UnitsOfMeasurement.METRIC;
			}

			this.distance = Distance.fromString(units);
			this.fuel = Fuel.fromString(units);
			this.temperature = Temperature.fromString(units);
			this.consumption = Consumption.fromString(units);
			this.energyRegenerated = EnergyRegenerated.fromString(units);
			this.energyConsumption = EnergyConsumption.fromString(units);
		}

		public UnitHolder(@Nullable UnitHolder unitHolder) {

			// A null source gives the Metric defaults; the copied fields are enum constants, so
			// the two holders share nothing that can change independently.
			if (unitHolder == null) {
				unitHolder = new UnitHolder(UnitsOfMeasurement.METRIC);
			}

			this.distance = unitHolder.distance;
			this.fuel = unitHolder.fuel;
			this.temperature = unitHolder.temperature;
			this.consumption = unitHolder.consumption;
			this.energyRegenerated = unitHolder.energyRegenerated;
			this.energyConsumption = unitHolder.energyConsumption;
		}

		public UnitHolder(@NonNull Distance distance, @NonNull Fuel fuel, @NonNull Temperature temperature, @NonNull Consumption consumption, @NonNull EnergyRegenerated energyRegenerated, @NonNull EnergyConsumption energyConsumption) {

			// No null checks are made here; a null argument would surface later as a
			// NullPointerException in toString.
			this.distance = distance;
			this.fuel = fuel;
			this.temperature = temperature;
			this.consumption = consumption;
			this.energyRegenerated = energyRegenerated;
			this.energyConsumption = energyConsumption;
		}

		@Override
		@NonNull
		public String toString() {
			// For the Metric defaults this gives "Km Litre Celsius DistPerVol kWh DistPerkWh";
			// passing that back to the String constructor restores the same six values, since each
			// parser finds its own token.
			StringBuilder sb = new StringBuilder();
			sb.append(distance.format);
			sb.append(separator).append(fuel.format);
			sb.append(separator).append(temperature.format);
			sb.append(separator).append(consumption.format);
			sb.append(separator).append(energyRegenerated.format);
			sb.append(separator).append(energyConsumption.format);
			return sb.toString();
		}

		@NonNull
		public Distance getDistance() {
			return distance;
		}

		@NonNull
		public Fuel getFuel() {
			return fuel;
		}

		@NonNull
		public Temperature getTemperature() {
			return temperature;
		}

		@NonNull
		public Consumption getConsumption() {
			return consumption;
		}

		@NonNull
		public EnergyRegenerated getEnergyRegenerated() {
			return energyRegenerated;
		}

		@NonNull
		public EnergyConsumption getEnergyConsumption() {
			return energyConsumption;
		}

		public void setDistance(@NonNull Distance distance) {
			this.distance = distance;
		}

		public void setFuel(@NonNull Fuel fuel) {
			this.fuel = fuel;
		}

		public void setTemperature(@NonNull Temperature temperature) {
			this.temperature = temperature;
		}

		public void setConsumption(@NonNull Consumption consumption) {
			this.consumption = consumption;
		}

		public void setEnergyRegenerated(@NonNull EnergyRegenerated energyRegenerated) {
			this.energyRegenerated = energyRegenerated;
		}

		public void setEnergyConsumption(@NonNull EnergyConsumption energyConsumption) {
			this.energyConsumption = energyConsumption;
		}
	}

	public UserPreferences(){
		super();

	}

	public String language;
	public String dateFormat;
	public String unitsOfMeasurement;
	public String timeZone;

	/**
	 * A shared, mutable default date format kept separately from the per-instance dateFormat
	 * field.
	 */
	public static String selectedDateFormat = "DD/MM/YYYY";

	/**
	 * Compares whole space-separated tokens, case-sensitively: "Km Litre" contains "Km", but "Kms
	 * Litre" does not, and neither does "km"; consecutive spaces yield empty tokens, which never
	 * match a non-empty search.
	 */
	public static boolean contains(@NonNull String key, @NonNull String search) {
		String[] tokens = key.split(separator);
		for (String token : tokens) {
			if (search.equals(token)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Kilometres in one mile, so dividing a kilometre value by it gives miles.
	 */
	public final static float K_KM_TO_MILES = 1.609344f;

	/**
	 * The current units for the whole process, starting from Metric; the static getters below read
	 * it, so reassigning it or calling its setters changes their results for every caller.
	 */
	public static UnitHolder unitHolder = new UnitHolder();

	public static Distance getDistanceUnit() {
		return unitHolder.distance;
	}

	public static String getDistanceUnitFormat() {
		return getDistanceUnit().getFormat();
	}

	@NonNull
	public static String getFuelUnitFormat() {

		String result;

		// Maps to display labels: Litre gives "Litre", UkGallons "Gal" and UsGallons "US Gal";
		// none of the three current constants reaches the default branch.
		switch (unitHolder.fuel) {
			case Litre: {
				result = "Litre";
				break;
			}

			case UkGallons: {
				result = "Gal";
				break;
			}

			case UsGallons: {
				result = "US Gal";
				break;
			}

			default: {
				result = "Litre";
				break;
			}
		}

		return result;
	}

	@NonNull
	public static String getTemperatureUnitFormat() {

		String result;

		// Gives the one-letter labels "C" and "F".
		switch (unitHolder.temperature) {

			case Celsius: {
				result = "C";
				break;
			}

			case Fahrenheit: {
				result = "F";
				break;
			}

			default: {
				result = "C";
				break;
			}
		}

		return result;
	}

	public static EnergyRegenerated getEnergyRegeneratedUnit() {
		return unitHolder.energyRegenerated;
	}

	public static EnergyConsumption getEnergyConsumptionUnit() {
		return unitHolder.energyConsumption;
	}

	public enum ChargingRate {

		Percent("Percent"),
		Distance("Distance");

		@NonNull
		private final String format;

		private ChargingRate(@NonNull String format) {
			this.format = format;
		}

		@NonNull
		public String getFormat() {
			return this.format;
		}

		@NonNull
		public static ChargingRate getDefault() {
			return Percent;
		}

		@NonNull
		public static ChargingRate fromString(@Nullable String units) {

			ChargingRate result;

			if (units == null) {
				result = getDefault();

			} else if (contains(units, Percent.format)) {
				result = Percent;

			} else if (contains(units, Distance.format)) {
				result = Distance;

			} else {
				result = getDefault();
			}

			return result;
		}
	}

	/**
	 * A shared charging-rate choice starting at Percent; nothing in this class sets it from the
	 * units string.
	 */
	public static ChargingRate chargingRate = ChargingRate.getDefault();


}
