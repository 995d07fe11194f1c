/*
 * Holds one immutable snapshot of a vehicle: its model, its state, security, open and
 * climate-control states, its alert list, its capabilities and a battery-electric flag, all set
 * once through the constructor. equals and hashCode cover seven of these fields but not isBEV, so
 * two snapshots that differ only in that flag compare equal and share a hash code.
 * isLowFuelAlertActive derives a single answer from the alert list. The nested DateTypeAdapter is
 * a Gson serializer and deserializer that turns a Date into a UTC timestamp string and back, using
 * one shared formatter.
 */
package jlr.sharedlib.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/*
 * Equality and hash code handle null sub-objects.
 */
public class CurrentVehicle {

    private final VehicleModelInfo vehicle;
    private final VehicleState vehicleState;
    private final VehicleSecurityState securityStatus;
    private final VehicleOpenState openState;
    private final VehicleRemoteClimateControlState climateControlState;
    /**
     * The caller's list reference is stored as given, so later changes to that list show through
     * getVehicleAlertState, equals, hashCode and isLowFuelAlertActive.
     */
    private final List<VehicleAlertState> vehicleAlertState;
    private final VehicleCapabilities vehicleCapabilities;
    /**
     * Only isBEV() reads this flag; toString, equals and hashCode leave it out.
     */
    private final boolean isBEV;

    public CurrentVehicle(@NonNull VehicleModelInfo vehicle,
                          @NonNull VehicleState vehicleState,
                          @NonNull VehicleSecurityState securityStatus,
                          @NonNull VehicleOpenState openState,
                          @NonNull VehicleRemoteClimateControlState climateControlState,
                          @NonNull List<VehicleAlertState> vehicleAlertState,
                          @NonNull VehicleCapabilities vehicleCapabilities,
                          boolean isBEV) {
        this.vehicleState = vehicleState;
        this.securityStatus = securityStatus;
        this.openState = openState;
        this.vehicle = vehicle;
        this.climateControlState = climateControlState;
        this.vehicleAlertState = vehicleAlertState;
        this.vehicleCapabilities = vehicleCapabilities;
        this.isBEV = isBEV;
    }

    @NonNull
    public VehicleSecurityState getSecurityStatus() {
        return securityStatus;
    }

    @NonNull
    public VehicleOpenState getOpenState() {
        return openState;
    }

    @NonNull
    public VehicleModelInfo getVehicle() {
        return vehicle;
    }

    public VehicleRemoteClimateControlState getClimateControlState() {
        return climateControlState;
    }

    public List<VehicleAlertState> getVehicleAlertState() {
        return vehicleAlertState;
    }

    public VehicleState getVehicleState() {
        return vehicleState;
    }

    public VehicleCapabilities getVehicleCapabilities() {
        return vehicleCapabilities;
    }

    @Override
    public String toString() {
        // Prints the seven fields used by equals, not the isBEV flag.
        final StringBuilder sb = new StringBuilder("CurrentVehicle{");
        sb.append("vehicle=").append(vehicle);
        sb.append(", vehicleState=").append(vehicleState);
        sb.append(", securityStatus=").append(securityStatus);
        sb.append(", openState=").append(openState);
        sb.append(", climateControlState=").append(climateControlState);
        sb.append(", vehicleAlertState=").append(vehicleAlertState);
        sb.append(", vehicleCapabilities=").append(vehicleCapabilities);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CurrentVehicle that = (CurrentVehicle) o;

        // Check vehicle
        if (getVehicle() != null ? !getVehicle().equals(that.getVehicle()) : that.getVehicle() != null)
            return false;

        // Check vehicle state
        if (getVehicleState() != null ? !getVehicleState().equals(that.getVehicleState()) : that.getVehicleState() != null)
            return false;

        // Check security status
        if (getSecurityStatus() != that.getSecurityStatus()) return false;

        // Check open state
        if (getOpenState() != null ? !getOpenState().equals(that.getOpenState()) : that.getOpenState() != null)
            return false;

        // Check remote climate state
        if (getClimateControlState() != null ? !getClimateControlState().equals(that.getClimateControlState()) : that.getClimateControlState() != null)
            return false;

        // Check alerts
        if (getVehicleAlertState() != null ? !getVehicleAlertState().equals(that.getVehicleAlertState()) : that.getVehicleAlertState() != null)
            return false;

        //noinspection RedundantIfStatement
        if (getVehicleCapabilities() != null ? !getVehicleCapabilities().equals(that.getVehicleCapabilities()) : that.getVehicleCapabilities() != null)
            return false;

		// all checks passed
        return true;

    }

    @Override
    public int hashCode() {
        // Folds each field's hash into the total by multiplying by 31, and a null field adds 0.
        // For example, if only vehicle has a nonzero hash h, the result is h times 31 to the sixth
        // power, so the field order changes the value.
        int result = getVehicle() != null ? getVehicle().hashCode() : 0;
        result = 31 * result + (getVehicleState() != null ? getVehicleState().hashCode() : 0);
        result = 31 * result + (getSecurityStatus() != null ? getSecurityStatus().hashCode() : 0);
        result = 31 * result + (getOpenState() != null ? getOpenState().hashCode() : 0);
        result = 31 * result + (getClimateControlState() != null ? getClimateControlState().hashCode() : 0);
        result = 31 * result + (getVehicleAlertState() != null ? getVehicleAlertState().hashCode() : 0);
        result = 31 * result + (getVehicleCapabilities() != null ? getVehicleCapabilities().hashCode() : 0);
        return result;
    }

    /**
     * Stops at the first alert whose component is FUEL_ALERT, whatever its State. It returns false
     * for an empty list and throws NullPointerException if the list is null.
     */
    public boolean isLowFuelAlertActive() {
        for (VehicleAlertState vehicleAlertState : getVehicleAlertState()) {
            if (vehicleAlertState.getComponent().equals(VehicleAlertState.Component.FUEL_ALERT)) {
                return true;
            }
        }
        return false;
    }

    public boolean isBEV() {
        return isBEV;
    }

    /**
     * Gson adapter that writes a Date as a UTC string and reads it back with the same pattern.
     */
    public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private final DateFormat format;

        public DateTypeAdapter() {
            // 'Z' is a quoted literal, not a zone field, so the formatter is pinned to UTC to keep
            // that suffix true. For example, epoch 0 is written as "1970-01-01T00:00:00Z".
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized JsonElement serialize(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
            synchronized (format) {
                String dateFormatAsString = format.format(date);
                return new JsonPrimitive(dateFormatAsString);
            }
        }

        @Override
        public synchronized Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            try {
                synchronized (format) {
                    Date parsedDate = format.parse(jsonElement.getAsString());
                    return parsedDate;
                }
            } catch (ParseException e) {
                // A ParseException is rethrown as Gson's JsonSyntaxException, with the raw input
                // string as the message.
                throw new JsonSyntaxException(jsonElement.getAsString(), e);
            }
        }
    }
}
