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
        ServiceStatus.createFromServices(context, "{\"services\":[\"/vehicles/VIN1/services/S42\"]}");

        DatabaseHelper<ServiceStatus> statuses = DatabaseHelper.create(context, ServiceStatus.class);
        ServiceStatus found = DataCache.findFirst(statuses, "vehicleId = ? AND customerServiceId = ?", "VIN1", "S42");
        assertEquals("VIN1", found.vehicleId);
        assertEquals("S42", found.customerServiceId);
        assertNull(DataCache.findFirst(statuses, "vehicleId = ?", "VIN2"));
    }
}
