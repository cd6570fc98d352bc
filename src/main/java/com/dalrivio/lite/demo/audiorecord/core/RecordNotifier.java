/*
 * Builds and posts the recording notification: a custom layout with a stop button and a duration
 * row that shows only while RecordCore reports recording. show, showForeground and cancel on the
 * single instance all use one id. So they replace, promote or remove the same notification, and
 * each show call rebuilds it with the duration passed in.
 */
package com.dalrivio.lite.demo.audiorecord.core;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.dalrivio.lite.R;

/**
 * <p>录制的时候显示notification</p>
 */
class RecordNotifier {
    private static RecordNotifier instance;
    /**
     * notify, startForeground and cancel all share this id, so each call acts on the same
     * notification instead of adding another.
     */
    private static int notificationId = 1;

    public static RecordNotifier getInstance() {
        if (instance == null) {
            instance = new RecordNotifier();
        }
        return instance;
    }

    @SuppressLint("WrongConstant")
    private Notification buildNotification(Context context, int recordDuration) {
        // This string is only used as the title. The channel id set below is the literal "1", not
        // this value.
        String CHANNEL_ID = context.getString(R.string.velite_audio_notification_info);
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
        builder.setContentTitle(CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon);
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.velite_audio_layout_nitification);
        // 点击的事件处理
        PendingIntent buttonPendingIntent =
                NoticationReceiver.createStopPendingIntent(context);
        remoteViews.setOnClickPendingIntent(R.id.notification_stop,
                buttonPendingIntent);
        // setCustomContentView exists only from API 24 (N). Older releases fall back to
        // setContent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setCustomContentView(remoteViews);
        } else {
            builder.setContent(remoteViews);
        }

        // Visibility is decided on each build, so the duration row appears or hides only when show
        // or showForeground runs again.
        if (RecordCore.isRecording()) {
            remoteViews.setViewVisibility(R.id.recordLayout, View.VISIBLE);
            remoteViews.setTextViewText(R.id.notification_duration, TimeFormat.formatDuration(recordDuration, false, true));
        } else {
            remoteViews.setViewVisibility(R.id.recordLayout, View.GONE);
        }
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setVibrate(new long[]{-1});
        //android 8.0 消息通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importanceLevel = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel notificationChannel = new NotificationChannel(
                    "1", "AudioRecord", importanceLevel);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("1");
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        return notification;
    }

    /**
     * 普通通知栏显示
     *
     * @param context
     */
    public void show(Context context, int recordDuration) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, buildNotification(context, recordDuration));
    }


    /**
     * 前台服务显示
     *
     * @param context
     */
    public void showForeground(Service context, int recordDuration) {
        // Uses the same id as show, so a later show call updates this foreground notification in
        // place.
        Notification notification = buildNotification(context, recordDuration);
        context.startForeground(
                notificationId,
                notification);
    }

    /**
     * 取消通知栏通知
     *
     * @param context
     */
    public void cancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }
}
