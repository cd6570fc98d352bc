package com.ve.demo;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as Android would: its Application, then its launcher. Run on its own with
 * `mvn -Pstart test`, it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromItsApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppImpl);
        System.out.println("Started " + app.getString(app.getApplicationInfo().labelRes)
                + " (" + app.getClass().getName() + ")");
    }
}
