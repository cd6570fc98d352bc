/*
 * Builds the recording notification from the ScreenRecorder recording and pause state, then posts
 * it, promotes a service to the foreground with it, or removes it. buildNotification does all of
 * the building: it wires the start, stop and pause buttons of a custom layout to
 * NoticationReceiver pending intents, picks which controls are visible, and on Android O and later
 * registers a minimal-importance channel before building. Each show call rebuilds the whole
 * notification, so the state and duration on screen are only as current as the last call.
 */
package com.sr.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvovik.utils.TimeFormatter;
import com.sr.uisdk.ScreenRecordActivity;
import com.sr.uisdk.UiResourceIds;

/**
 * Builds and posts the ongoing recording notification, with start, stop and pause controls. show,
 * showForeground and cancel all use the same id, so each call replaces or removes the same
 * notification.
 */
class RecordNotifier {

    /**
     * Shared instance, created on the first getInstance call; the class keeps no other
     * per-instance state.
     */
    private static RecordNotifier instance;

    /**
     * Id 1 keeps this notification apart from ShotNotifier's id 2, so a screenshot message does
     * not replace the recording controls.
     */
    private static int notificationId = 1;

    public static RecordNotifier getInstance() {
        if (instance == null) {
            instance = new RecordNotifier();
        }
        return instance;
    }


    /**
     * duration is shown only while ScreenRecorder reports a recording; otherwise it is ignored.
     */
    private Notification buildNotification(Context ctx, int duration) {
        String title = ctx.getString(UiResourceIds.StringRes.sr_notification_info);

        Notification.Builder builder = new Notification.Builder(ctx.getApplicationContext());
        builder.setContentTitle(title).setSmallIcon(ctx.getApplicationInfo().icon);

        RemoteViews remoteViews = new RemoteViews(
                ctx.getPackageName(), UiResourceIds.LayoutIds.layout_nitification
        );

        // The three buttons are bound before the recording state is checked, so each stays wired
        // even while it is hidden.
        remoteViews.setOnClickPendingIntent(UiResourceIds.IdRes.notification_start, NoticationReceiver.getStartPendingIntent(ctx));
        remoteViews.setOnClickPendingIntent(UiResourceIds.IdRes.notification_stop, NoticationReceiver.getStopPendingIntent(ctx));
        remoteViews.setOnClickPendingIntent(UiResourceIds.IdRes.notification_pause, NoticationReceiver.getPausePendingIntent(ctx));
        // setCustomContentView exists from Android N; older releases take the same RemoteViews
        // through setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(remoteViews);
        } else {
            builder.setContent(remoteViews);
        }

        // While recording, the start button is hidden and the record group shown, and the pause
        // button's icon becomes the resume icon when paused, so one button serves both actions;
        // when not recording only start is visible.
        if (ScreenRecorder.isRecording()) {
            remoteViews.setViewVisibility(UiResourceIds.IdRes.notification_start, View.GONE);
            remoteViews.setViewVisibility(UiResourceIds.IdRes.recordLayout, View.VISIBLE);
            if (ScreenRecorder.isPaused()) {
                remoteViews.setImageViewResource(UiResourceIds.IdRes.notification_pause, UiResourceIds.DrawableRes.icon_notification_record_resume);
            } else {
                remoteViews.setImageViewResource(UiResourceIds.IdRes.notification_pause, UiResourceIds.DrawableRes.icon_notification_record_pause);
            }
            remoteViews.setTextViewText(UiResourceIds.IdRes.notification_duration, TimeFormatter.format(duration, false, true));
        } else {
            remoteViews.setViewVisibility(UiResourceIds.IdRes.notification_start, View.VISIBLE);
            remoteViews.setViewVisibility(UiResourceIds.IdRes.recordLayout, View.GONE);
        }

        // Tapping the body opens ScreenRecordActivity; request code 0 with FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent across rebuilds.
        Intent contentIntent = new Intent(ctx, ScreenRecordActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(ctx, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setAutoCancel(false);

        builder.setDefaults(
                Notification.DEFAULT_LIGHTS
        );
        builder.setVibrate(new long[]{-1});

        // Channels are required from Android O and channel "12" is registered on every build.
        // Registering an existing id again does not change its importance, so edits to these
        // settings will not reach devices that already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "12";
            String channelName = "ScreenRecordVideo";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        Notification notification = builder.build();
        // Assigning defaults after build replaces whatever defaults the builder set, leaving only
        // the lights default.
        notification.defaults = Notification.DEFAULT_LIGHTS;

        return notification;
    }


    /**
     * Posting under the fixed id replaces the earlier notification in place, which is how the
     * duration text is refreshed.
     */
    public void show(Context ctx, int duration) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationId, buildNotification(ctx, duration));
    }

    public void showForeground(Service service, int duration) {
        // Ties the notification to the service's foreground state; because the id is the same, a
        // later show call updates this foreground notification.
        service.startForeground(notificationId, buildNotification(service, duration));
    }

    public void cancel(Context ctx) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

}
