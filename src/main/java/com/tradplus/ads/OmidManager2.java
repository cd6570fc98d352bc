/*
 * Lazily created singleton that relays player volume and app activity to the sessions and
 * observers it manages. start must run before resume and stop, because it creates the observer
 * that both of them drive. resume also registers this object as the lifecycle notifier's listener.
 * setVolume stores the value and pushes it to each session the session manager holds at that
 * moment.
 */
package com.tradplus.ads;

import android.content.Context;
import android.os.Handler;

public class OmidManager2 implements VolumeListenerHolder.VolumeAndStateListener, SessionListener {
    private final OmidSessionFactory2 sessionFactory;

    private final ObjectFactory contextFactory;

    private VolumeObserver2 appStateMonitor;

    private float volume = 0;
    private static OmidManager2 instance;
    private com.tradplus.ads.OmidSessionManager sessionManager;
    public OmidManager2(OmidSessionFactory2 sessionFactory, ObjectFactory contextFactory) {
        this.sessionFactory = sessionFactory;
        this.contextFactory = contextFactory;
    }

    /**
     * Fetched from its own singleton on first use, then reused.
     */
    private com.tradplus.ads.OmidSessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = com.tradplus.ads.OmidSessionManager.getInstance();
        }
        return sessionManager;
    }

    /**
     * Built on the first call with default factories; later calls return the same object.
     */
    public static OmidManager2 getInstance() {
        if (instance == null) {
            ObjectFactory mFactor = new ObjectFactory();
            OmidSessionFactory2 factory = new OmidSessionFactory2();
            instance = new OmidManager2(factory, mFactor);
        }
        return instance;
    }

    @Override
    public void setVolume(float playerVolume) {
        this.volume = playerVolume;

        // Only sessions held at call time get the new volume; getVolume returns the last value set
        // here.
        for (com.iab.omid.library.tradplus.adsession.h session : getSessionManager().getAdSessions()) {
            session.v().b(playerVolume);
        }
    }

    @Override
    public void setAppActive(boolean isAppActive) {
        if (isAppActive) {
            com.iab.omid.library.tradplus.walking.a.p().q();
        } else {
            com.iab.omid.library.tradplus.walking.a.p().o();
        }
    }

    public void start(Context context) {
        // The size calculator and a Handler on the calling thread's looper go to the observer,
        // with this object as its listener.
        SizeRatioCalculator sizeRatio = contextFactory.create();
        appStateMonitor = sessionFactory.createObserver(new Handler(), context, sizeRatio, this);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * appStateMonitor stays null until start runs, so resume depends on start having been called.
     */
    public void resume() {
        LifecycleStateNotifier.getInstance().setListener(this);
        LifecycleStateNotifier.getInstance().start();
        com.iab.omid.library.tradplus.walking.a.p().q();
        appStateMonitor.startObserving();
    }

    public void stop() {
        com.iab.omid.library.tradplus.walking.a.p().s();
        LifecycleStateNotifier.getInstance().stop();
        appStateMonitor.stopObserving();
    }
}
