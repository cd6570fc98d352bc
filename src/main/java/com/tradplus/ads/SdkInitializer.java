/*
 * Runs one-time setup of the context holder, lifecycle monitor, device, display, dimension,
 * network and active-time helpers. The flag is set before the helpers run, so later calls skip
 * them even if an earlier attempt threw partway.
 */
package com.tradplus.ads;

import android.content.Context;

public class SdkInitializer {

    private boolean initialized;

    private void requireContext(Context context) {
        ArgumentChecks.requireNonNull(context, "Application Context cannot be null");
    }

    void initSdks(Context context) {
        // A null context fails here before the flag is touched.
        requireContext(context);

        if (!isInitialized()) {
            setInitialized(true);
            ContextHolder.getInstance().init(context);
            AppLifecycleMonitor.getInstance().init(context);
            DeviceInfo.init(context);
            DisplayInfo.init(context);
            DimensionUtils.init(context);
            NetworkMonitor.getInstance().init(context);
            ActiveTimeTracker.getInstance().init(context);
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return initialized;
    }
}
