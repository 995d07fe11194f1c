/*
 * Links a vehicle, identified by its VIN, to a user and that user's role on it, with Key holding
 * state-name constants. Equality and hashing use the vin alone, so records with the same VIN but a
 * different userId or role are equal and collapse into one entry in a hash set or map.
 */
package com.prireto.jaguar.app.models;

import com.storage.db.EntityList;
import com.storage.db.Model;

import java.util.Collection;

public class Vehicle extends Model
{
	public interface Key {
		public final static String VEHICLE_STATE_TYPE = "VEHICLE_STATE_TYPE";
		public final static String KEY_REMOVED = "KEY_REMOVED";
		public final static String ENGINE_ON_REMOTE_START = "ENGINE_ON_REMOTE_START";
	}

	public String userId;

	public String vin;

	public String role;

	public Vehicle()
	{
		super();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((vin == null) ? 0 : vin.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Vehicle other = (Vehicle) obj;
		// Two vehicles with null VINs count as equal, which matches hashCode giving both the value
		// 31.
		if (vin == null)
		{
			if (other.vin != null)
				return false;
		}
		else if (!vin.equals(other.vin))
			return false;
		return true;
	}

	public static class List extends EntityList<Vehicle>
	{
		public Collection<Vehicle> vehicles;
	}
}
