/*
 * Decides when an ad unit's ad is reloaded and leaves the actual load to a subclass's a(int). a()
 * fetches the unit's config and, if auto-load is on, reloads through the time-guarded b(int).
 * c(int) checks the cached reload config, the last-reload interval and the switch for the reload
 * type, reports the result as a reload event, and then reloads. b() posts a runnable that calls
 * c(8) after each auto-check interval and then reposts itself, which forms a repeating loop.
 * Fields e and d hold millisecond timestamps that are compared against the current time.
 */
package com.tradplus.ads.mgr.a;

import com.tradplus.ads.base.common.TPTaskManager;
import com.tradplus.ads.base.config.ConfigLoadManager;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.core.track.LoadLifecycleCallback;
import com.tradplus.ads.mobileads.TradPlus;
import com.tradplus.ads.network.response.ConfigResponse;
import com.tradplus.ads.volley.VolleyError;

public abstract class h {


    /**
     * Compared with now - d in b(int), so a call within 5 seconds of d is dropped.
     */
    private final long a = 5000;  // must not reload in this window
    /**
     * Fallback auto-check delay of 300,000 ms, used by b() when the configured interval is zero or
     * negative.
     */
    private final long i =  5 * 60 * 1000;

    /**
     * Auto-load switch; a() returns at once when it is false.
     */
    public boolean g = true;
    /**
     * Auto-reload runnable, created lazily in b() and reused so that removeCallbacks can cancel
     * the copy posted earlier.
     */
    private Runnable j;
    String c;
    /**
     * Timestamp in ms that c(int) compares against the config's last reload interval.
     */
    long e;
    /**
     * Timestamp in ms that b(int) compares against the 5-second window.
     */
    long d;
    int f;
    static final int b[] = {15,30,60,90,120,120};

    public h(String adUnitId, boolean autoLoad) {
        this.c = adUnitId;
        this.g = autoLoad;
    }

    /**
     * Performs the real load for the given reload type; each subclass forwards it to its ad
     * manager.
     */
    public abstract void a(int activateType);

    /**
     * Reports a decision for types 9, 8 and 7 with the leading digits 10, 20 and 30, ending in 1
     * on success and 0 otherwise (type 8 success gives "201"); other types report nothing.
     */
    private void a(boolean success, int activateType) {
        LoadLifecycleCallback callback = new LoadLifecycleCallback(c, null);
        switch (activateType) {
            case 8:
                callback.reloadEvent(success ? "201" : "200");
                break;
            case 7:
                callback.reloadEvent(success ? "301" : "300");
                break;
            case 9:
                callback.reloadEvent(success ? "101" : "100");
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when a reload was started; every refusal is reported as a failed event
     * first.
     */
    public final boolean c(int activateType) {
        ConfigResponse configResponse = ConfigLoadManager.getInstance().getLocalConfigResponse(c);
        if (configResponse == null) {
            a(false, activateType);
            return false;
        }

        ConfigResponse.ReloadBean reloadBean = configResponse.getReload_config();
        if (reloadBean == null) {
            a(false, activateType);
            return false;
        }
        long now = System.currentTimeMillis();
        // The interval is in seconds: with last_reload_interval 30, a call 12,000 ms after e is
        // refused because 12,000 < 30,000; because of Math.abs, an e in the future within the
        // interval also refuses.
        if (Math.abs(now - e) < (reloadBean.getLast_reload_interval() * 1000)) {
            a(false, activateType);
            return false;
        }

        // Each type reads its own config switch (8 auto, 7 manual, 9 scene); any other type stays
        // false.
        boolean doReload = false;
        switch (activateType) {
            case 8:
                doReload = reloadBean.getAuto_reload() == 1;
                break;
            case 7:
                doReload = reloadBean.getManual_reload() == 1;
                break;
            case 9:
                doReload = reloadBean.getAdscene_reload() == 1;
                if (doReload) {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.RELOAD_INTO_SCENE);
                }
                break;
            default:
                break;
        }

        // The event is reported before the subclass load runs, so an exception from that load
        // still leaves the event recorded.
        a(doReload, activateType);
        if (doReload) {
            a(activateType);
        }
        return doReload;
    }



    /**
     * Reloads without the config checks of c(int), guarded only by the 5-second window around d;
     * exceptions from the load are swallowed and printed only in local debug mode.
     */
    public final void b(int activateType) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - d) < a) {
            return;
        }
        try {
            a(activateType);
        } catch (Exception e) {
            if (TradPlus.getLocalDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads with type 5 through the time-guarded b(int).
     */
    Runnable h = new Runnable() {
        @Override
        public final void run() {
            b(5);
        }
    };

    /**
     * Once a non-null config arrives, reloads with type 1; a failed config load does nothing.
     */
    public final void a() {

        if (!g) return;

        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.OPEN_AUTOLOAD, c);

        ConfigLoadManager.getInstance().loadConfig(c, new ConfigLoadManager.ConfigLoadListener() {
            @Override
            public void onSuccess(ConfigResponse configResponse) {
                if(configResponse == null) {
                    return;
                }
                h.this.b(1);
            }

            @Override
            public void onFailed(VolleyError error) {

            }
        });
    }

    /**
     * Cancels any pending auto-reload and reposts it only if the cached config enables
     * auto_reload, so a repeated call restarts the timer instead of stacking runnables.
     */
    public final void b() {
        if (null == j) {
            j = c();
        }
        LogUtil.ownShow("startAutoReloadRunnable reload = ");
        TPTaskManager.getInstance().getThreadHandler().removeCallbacks(j);
        ConfigResponse configResponse = ConfigLoadManager.getInstance().getLocalConfigResponse(c);
        if (configResponse == null) return;
        ConfigResponse.ReloadBean reloadBean = configResponse.getReload_config();
        if (reloadBean == null || reloadBean.getAuto_reload() != 1) return;
        // The interval is in seconds: a value of 20 gives a 20,000 ms delay.
        long tick = reloadBean.getAuto_check_interval() * 1000;
        if (tick <= 0) {
            tick = i;
        }

        TPTaskManager.getInstance().runOnThreadDelayed(j, tick);
    }

    /**
     * Each run attempts c(8) and then calls b() to schedule the next run, so the loop survives a
     * throwing check and ends once the config is missing or auto reload is off.
     */
    private Runnable c() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.AUTORELOAD_BEGIN);
                    h.this.c(8);
                } catch (Exception e) {
                    if (TradPlus.getLocalDebugMode()) {
                        e.printStackTrace();
                    }
                }
                h.this.b();
            }
        };
    }
}
