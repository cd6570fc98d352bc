package com.ve.proxy;

import android.app.Activity;
import android.content.BroadcastReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Each test starts with no activity's receiver on the local broadcast manager. Its one instance is
 * static and kept the receivers of the screens earlier tests left open (the launcher's add_draft,
 * whose refresh read the draft store those tests' Applications had closed); the receivers the
 * program registers once for its lifetime stay.
 */
public class BroadcastsReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            LocalBroadcastManager broadcasts = (LocalBroadcastManager) instance.get(null);
            if (broadcasts == null) {
                return;
            }
            Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
            receivers.setAccessible(true);
            for (Object receiver : new ArrayList<>(((Map<?, ?>) receivers.get(broadcasts)).keySet())) {
                Class<?> owner = receiver.getClass().getEnclosingClass();
                if (owner != null && Activity.class.isAssignableFrom(owner)) {
                    broadcasts.unregisterReceiver((BroadcastReceiver) receiver);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
