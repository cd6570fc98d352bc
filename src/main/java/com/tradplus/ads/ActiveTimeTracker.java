/*
 * Keeps one shared record of when the app last became active and passes that time to every open
 * measurement session. init runs once: it registers this tracker as its manager's state listener,
 * starts the manager and reads its current state. After that, each inactive-to-active change
 * reported to onStateChanged calls refreshActiveDate. That call moves the stored date forward and
 * notifies the sessions.
 */
package com.tradplus.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Date;

public class ActiveTimeTracker implements OmidManager.StateListener {

    private static ActiveTimeTracker INSTANCE = new ActiveTimeTracker(new OmidManager());
    private OmidManager sessionManager;
    protected Clock clock = new Clock();
    private boolean appActive;
    private boolean active;
    private Date lastActiveDate;

    private ActiveTimeTracker(OmidManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public static ActiveTimeTracker getInstance() {
        return INSTANCE;
    }

    private void notifySessions() {
        // Sessions are told only after init has run and a date has been recorded.
        if (active && lastActiveDate != null) {
            for (com.iab.omid.library.vungle.adsession.h session : OmidSessions.getInstance().getSessions()) {
                session.p().i(getLastActiveDate());
            }
        }
    }

    // Implement StateListener interface
    @Override
    public void onStateChanged(boolean active) {
        // Only a change from inactive to active refreshes the date, so repeated true reports do
        // nothing.
        if (!appActive && active) {
            refreshActiveDate();
        }
        this.appActive = active;
    }

    public void init(@NonNull Context context) {
        // The active flag makes later init calls no-ops.
        if (!active) {
            sessionManager.init(context);
            sessionManager.setStateListener(this);
            sessionManager.start();
            appActive = sessionManager.isActive();
            active = true;
        }
    }

    public Date getLastActiveDate() {
        // Callers get a clone, so they cannot change the stored date.
        return lastActiveDate != null ? (Date) lastActiveDate.clone() : null;
    }

    public void refreshActiveDate() {
        Date currentDate = clock.now();
        // The date never moves backwards, and an equal time skips the notification.
        if (lastActiveDate == null || currentDate.after(lastActiveDate)) {
            lastActiveDate = currentDate;
            notifySessions();
        }
    }


}
