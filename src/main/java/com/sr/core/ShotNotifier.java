/*
 * Posts a short status notification whose only text is a title taken from a string resource; the
 * screenshot task uses it for success or failure. It follows RecordNotifier's structure but uses
 * id 2 and channel "13", is cancelled on tap, and has no content intent or custom layout, so it
 * can sit beside the recording notification.
 */
package com.sr.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

class ShotNotifier {
    private static ShotNotifier instance;

    /**
     * Separate from the recording notification's id 1, so each show here replaces only the
     * previous screenshot message.
     */
    private static int notificationId = 2;

    public static ShotNotifier getInstance() {
        if (instance == null) {
            instance = new ShotNotifier();
        }
        return instance;
    }


    /**
     * strId must be a string resource id; that string becomes the whole title.
     */
    public Notification buildNotification(Context ctx, int strId) {
        String title = ctx.getString(strId);

        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setContentTitle(title).setSmallIcon(ctx.getApplicationInfo().icon);

        // Unlike the recording notification, this one is dismissed when tapped.
        builder.setAutoCancel(true);
        builder.setDefaults(
                Notification.DEFAULT_LIGHTS
        );
        builder.setVibrate(new long[]{-1});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "13";
            String channelName = "ScreenRecordShot";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        Notification notification = builder.build();
        // Set after build, this replaces the builder's defaults, so the lights default set above
        // gives way to sound only.
        notification.defaults = Notification.DEFAULT_SOUND;

        return notification;
    }


    public void show(Context ctx, int strId) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, buildNotification(ctx, strId));
    }

    public void showForeground(Service service, int strId) {
        service.startForeground(notificationId, buildNotification(service, strId));
    }

    public void cancel(Context ctx) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

}
