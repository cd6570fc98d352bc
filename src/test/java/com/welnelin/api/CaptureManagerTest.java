/*
 * Initialises CaptureManager with literal key arguments, checks that checkAppKey then reports
 * false, and starts a capture with a listener that records every callback as a string. After the
 * main looper is idled, exactly one callback has arrived: a failure whose text starts with the
 * -200 code.
 */
package com.welnelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen capture is licensed through AlvaZaAuth, whose stand-in refuses: the capture is not
 * started and the listener hears the "not available" code.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureManagerTest {

    @Test
    public void refusedLicenceFailsTheCaptureWithoutStartingIt() {
        Context context = RuntimeEnvironment.getApplication();
        CaptureManager.initilize(context, "key", "720p", "secret", false);
        assertFalse(CaptureManager.checkAppKey(context));

        // Every callback that reports, including success, begin and push failed, appends to this
        // one list, so a size of one proves the failure was the only callback.
        final List<String> failures = new ArrayList<>();
        CaptureManager manager = new CaptureManager(context);
        manager.start(new CaptureInfo(), new StateListener() {
            @Override
            public void onGetRecordStatus(int status) {
                failures.add("status " + status);
            }

            @Override
            public void onSuccess(List<String> recordFiles) {
                failures.add("success " + recordFiles);
            }

            @Override
            public void onFailed(int err, String info) {
                failures.add(err + " " + info);
            }

            @Override
            public String getClipPath() {
                // Returns null and appends nothing, so the capture can ask for it without changing
                // the count.
                return null;
            }

            @Override
            public void onPushFailed() {
                failures.add("push failed");
            }

            @Override
            public void onRecordBegin() {
                failures.add("begin");
            }
        }, null);
        // Idling lets a callback posted to the main looper arrive before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        // The callback text is passed as the message, so a failure shows what actually arrived.
        assertTrue(failures.get(0), failures.get(0).startsWith("-200 "));
        // Nothing runs behind the refusal.
        assertFalse(manager.pause());
        assertFalse(manager.continueCapture());
    }
}
