/*
 * Calls the module's initialize with a lambda that records every code the host callback receives.
 * It then checks that the callback ran exactly once, with code 0, and that the entry now reports
 * itself initialized.
 */
package com.dalrivio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's entry: initialize starts the engine and tells the host's callback it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkEntryTest {

    @Test
    public void initializeStartsTheEngineAndTellsTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> codes = new ArrayList<>();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> codes.add(code));
        // A second call or no call at all fails here, before the code is read.
        assertEquals(1, codes.size());
        assertEquals(0, (int) codes.get(0));
        assertTrue(BaseSdkEntry.isInitialized());
    }
}
