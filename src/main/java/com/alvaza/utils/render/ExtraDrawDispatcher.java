package com.alvaza.utils.render;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands engine intents (extra-draw frames, newly registered custom filters) to the receivers
 * registered for their action, at once and on the calling thread, so a receiver's answer is in the
 * intent when dispatch returns.
 */
public class ExtraDrawDispatcher {
    private static final ExtraDrawDispatcher INSTANCE = new ExtraDrawDispatcher();

    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    public static ExtraDrawDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = receivers.size() - 1; i >= 0; i--) {
            if (receivers.get(i) == receiver) {
                receivers.remove(i);
                filters.remove(i);
            }
        }
    }

    /**
     * @return whether any receiver took the intent
     */
    public boolean dispatch(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < receivers.size(); i++) {
                if (intent.getAction() != null && filters.get(i).hasAction(intent.getAction())) {
                    targets.add(receivers.get(i));
                }
            }
        }
        Context context = EnhanceVideoEditor.getContext();
        for (BroadcastReceiver receiver : targets) {
            receiver.onReceive(context, intent);
        }
        return !targets.isEmpty();
    }
}
