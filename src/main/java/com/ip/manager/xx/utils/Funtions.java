/*
 * Static helpers for the app's screens and service: an alert with one button, one tracked progress
 * dialog, string storage in the app's private preferences, and a status-bar notification that
 * opens MainActivity. The stored strings are the state other code reads back; IpService compares
 * each reply with what setDataNote last stored.
 */
package com.ip.manager.xx.utils;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ip.manager.xx.MainActivity;
import com.ip.manager.xx.R;

public class Funtions {
    /**
     * Holds only the dialog from the latest loadDialog call, and stopDialog acts on that one.
     */
    static ProgressDialog progressDialog;

    /**
     * A notice with one button that closes it.
     */
    public static void showNotification(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    public static void loadDialog(Context context) {
        // The four-argument show makes an indeterminate spinner that the back key can't cancel, so
        // only stopDialog closes it.
        progressDialog = ProgressDialog.show(context, null, null, true);
    }

    public static void stopDialog() {
        // Null before the first loadDialog, and then nothing happens.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public static void setDataNote(Context context, String key, String value) {
        // The preferences file is named after the package. apply writes to disk in the background
        // but updates memory at once, so a getDataNote right after sees the new value.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getDataNote(Context context, String key) {
        // Null when the key was never set.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Shared by MainActivity and IpService: both post on the same channel with id 0.
     */
    public static void sendNotification(Context context, String messageBody) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK opens MainActivity on a cleared task. FLAG_ONE_SHOT lets the
        // pending intent fire only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setOngoing(true)
                        .setAutoCancel(false)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists keeps the existing channel, so calling
            // this on every notification adds no duplicates.
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each call replace the previous notification instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
