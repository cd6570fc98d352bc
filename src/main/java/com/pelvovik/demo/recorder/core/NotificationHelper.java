/*
 * Builds and posts the recording service's notification under the fixed notificationId.
 * startForegroundNotification promotes the service with it, updateNotification reposts it with the
 * latest duration, and cancelNotification removes it. All three use buildNotification, which reads
 * RecSdkManager.isRecording to decide whether the duration row is shown.
 */
package com.pelvovik.demo.recorder.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvovik.R;
import com.pelvovik.utils.TimeFormatter;

class NotificationHelper {
    /**
     * Created on the first getInstance call and then kept for the process. It holds no state of
     * its own beyond the static id.
     */
    private static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void cancelNotification(Context context) {
        NotificationManager notificaionManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id as startForeground, so this removes the notification the service
        // posted.
        notificaionManager.cancel(notificationId);
    }

    public void startForegroundNotification(Service service, int durationMs) {
        Notification notification = buildNotification(service, durationMs);
        service.startForeground(notificationId, notification);
    }

    public void updateNotification(Context context, int durationMs) {
        NotificationManager notificaionManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificaionManager.notify(notificationId, buildNotification(context, durationMs));
    }

    /**
     * Rebuilds the whole notification, views and channel included, on each call, so an update
     * never depends on an earlier Notification object.
     */
    private Notification buildNotification(Context context, int durationMs) {
        String notifInfo = context.getString(R.string.vemultitrack_recorder_notification_info);
        Notification notif;
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
        builder.setContentTitle(notifInfo)
                .setSmallIcon(context.getApplicationInfo().icon);
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.vemultitrack_recorder_layout_nitification);
        // The stop button fires the broadcast that NoticationReceiver turns into a stop call.
        contentViews.setOnClickPendingIntent(R.id.notification_stop, NoticationReceiver.createStopIntent(context));
        // setCustomContentView is used from API 24; older versions take the same RemoteViews
        // through setContent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            builder.setCustomContentView(contentViews);
        } else {
            builder.setContent(contentViews);
        }
        // Only the recording flag is checked, so a paused recording still shows its duration row.
        // Example: durationMs 65000 is passed to TimeFormatter.format as is.
        if (RecSdkManager.isRecording()) {
            contentViews.setViewVisibility(R.id.recordLayout, View.VISIBLE);
            contentViews.setTextViewText(R.id.notification_duration, TimeFormatter.format(durationMs, false, true));
        } else {
            contentViews.setViewVisibility(R.id.recordLayout, View.GONE);
        }
        builder.setAutoCancel(false);
        // Duration updates are reposted often (throttled to 600 ms by the service), and this keeps
        // each repost from alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{-1});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above the channel is created on each build. The platform treats
            // re-creating an existing channel id as an update rather than a duplicate, and minimum
            // importance with secret lockscreen visibility keeps the notification quiet.
            NotificationChannel channel = new NotificationChannel(String.valueOf(notificationId), "AudioRecord", NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(String.valueOf(notificationId));
        }
        notif = builder.build();
        // This assignment replaces, after build, the DEFAULT_LIGHTS value set on the builder.
        notif.defaults = Notification.DEFAULT_SOUND;
        return notif;
    }

    /**
     * Also used, as the string "2", as the channel id, so the channel and notification stay
     * paired.
     */
    private static int notificationId = 2;
}
