/*
 * Checks that the base of the app's screens reports all permissions granted only when the shadow
 * application holds each permission in the screen's own list. Every one is denied, then every one
 * is granted, and the answer is read after each step.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelvovik.model.PermissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** What the base of the app's screens answers about the permissions they need. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * A bare subclass that adds nothing, so Robolectric has a concrete screen to build.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void allPermissionsGrantedOnlyOnceEveryRequiredPermissionIsHeld() {
        BaseActivity screen = Robolectric.buildActivity(Screen.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (PermissionInfo info : screen.getPermissionList()) {
            // Each listed permission is denied, so a single held permission cannot make the first
            // check pass.
            app.denyPermissions(info.getPermission());
        }
        assertFalse(screen.allPermissionsGranted());
        for (PermissionInfo info : screen.getPermissionList()) {
            app.grantPermissions(info.getPermission());
        }
        assertTrue(screen.allPermissionsGranted());
    }
}
