package com.ve.proxy;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Each test starts with a new local broadcast manager. Its one instance is static and holds the
 * receivers of the launchers earlier tests left open (AbsMainActivity's add_draft), whose refresh
 * would read a draft store those tests' Applications have closed.
 */
public class BroadcastsReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
