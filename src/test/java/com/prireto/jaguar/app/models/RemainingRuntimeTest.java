/*
 * Checks the stored climate runtime: before anything is stored the getter returns 1800, and after
 * storing 600 it returns 600.
 */
package com.prireto.jaguar.app.models;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemainingRuntimeTest {

    @Test
    public void climateRuntimeDefaultsToThirtyMinutesUntilOneIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1800, RemainingRuntime.getRemainingRuntime(context));

        // Storing and reading go through the same context, so the read sees the new value.
        RemainingRuntime.setRemainingRuntime(600, context);
        assertEquals(600, RemainingRuntime.getRemainingRuntime(context));
    }
}
