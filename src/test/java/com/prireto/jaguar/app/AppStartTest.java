/*
 * Starts the application under Robolectric and checks that it is the program's application, that
 * the vehicle service and three injected services exist, and that the login screen opens. After
 * each test, closeScreens ends open screens and clears the shared event bus, permission helper and
 * stored PIN, so the next test starts fresh.
 */
package com.prireto.jaguar.app;

import com.cyvovel.service.ServicePoller;
import com.google.inject.Injector;
import com.prireto.jaguar.app.services.ApiService;
import com.prireto.jaguar.app.services.Refresher;
import com.prireto.jaguar.app.views.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import roboguice.RoboGuice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void closeScreens() {
        ProgramHost.closeScreens();
    }

    @Test
    public void programStartsAndOpensTheLoginScreen() {
        // Without bindServices a bound connection gets no binder, and the vehicle service checked
        // below could be missing.
        ProgramHost.bindServices();
        assertTrue(RuntimeEnvironment.getApplication() instanceof JLRApplication);
        assertSame(RuntimeEnvironment.getApplication(), JLRApplication.getInstance());
        assertNotNull(JLRApplication.getInstance().getVehicleService());

        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        assertNotNull(injector.getInstance(ApiService.class));
        assertNotNull(injector.getInstance(Refresher.class));
        assertNotNull(injector.getInstance(ServicePoller.class));

        // launch runs create, start and resume and then idles, so the window is on screen.
        ActivityController<LoginActivity> login = ProgramHost.launch(LoginActivity.class, null);
        assertTrue(login.get().getWindow().getDecorView().isShown());
    }
}
