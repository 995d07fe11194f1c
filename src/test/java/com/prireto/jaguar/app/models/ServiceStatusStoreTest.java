/*
 * One test parses a services response and looks the stored service up again by vehicle and service
 * id. The other feeds vehicle statuses to CoreVehicleStatus and checks that it drops an older
 * status of the same vehicle but takes another vehicle's status.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;

import com.prireto.jaguar.util.DataCache;
import com.storage.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ServiceStatusStoreTest {

    @Test
    public void serviceStartedByTheServerIsStoredAndFoundAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // The path "/vehicles/VIN1/services/S42" yields vehicleId VIN1 and customerServiceId S42,
        // as the assertions below expect.
        ServiceStatus.createFromServices(context, "{\"services\":[\"/vehicles/VIN1/services/S42\"]}");

        DatabaseHelper<ServiceStatus> statuses = DatabaseHelper.create(context, ServiceStatus.class);
        ServiceStatus found = DataCache.findFirst(statuses, "vehicleId = ? AND customerServiceId = ?", "VIN1", "S42");
        assertEquals("VIN1", found.vehicleId);
        assertEquals("S42", found.customerServiceId);
        // Only VIN1 was stored, so a query for VIN2 finds nothing.
        assertNull(DataCache.findFirst(statuses, "vehicleId = ?", "VIN2"));
    }

    /**
     * Only vin and lastUpdatedTime are set, the two fields the test below relies on.
     */
    private static VehicleStatus status(String vin, String lastUpdated) {
        VehicleStatus status = new VehicleStatus();
        status.vin = vin;
        status.lastUpdatedTime = lastUpdated;
        return status;
    }

    @Test
    public void anOlderStatusOfTheSameVehicleIsDroppedAndAnotherVehiclesIsTaken() {
        CoreVehicleStatus current = new CoreVehicleStatus();
        current.onEvent(status("VIN1", "2026-12-01T10:00:00+0000"));
        // This status is an hour older than the one before for the same VIN, so the newer one must
        // stay.
        current.onEvent(status("VIN1", "2026-12-01T09:00:00+0000"));
        assertEquals("2026-12-01T10:00:00+0000", current.getVehicleStatus().lastUpdatedTime);
        // This VIN2 status is older than both VIN1 ones, yet it is taken, so age is not held
        // against another vehicle's status.
        current.onEvent(status("VIN2", "2026-11-30T09:00:00+0000"));
        assertEquals("VIN2", current.getVin());
    }
}
