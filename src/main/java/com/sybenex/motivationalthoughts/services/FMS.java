/*
 * Receives Firebase Cloud Messaging pushes, turns them into system notifications, and keeps the
 * current FCM registration token in shared preferences. onMessageReceived routes each message. A
 * message with no data payload uses its notification section's title and body. A data message
 * whose topic equals the new-post topic gets an alert that opens PostDetailsActivity with the post
 * id. Any other data message gets an alert that opens NotificationActivity. onNewToken writes the
 * token, and getFCMToken reads it back from the same preference file and key, so those strings
 * must stay in step.
 */
package com.sybenex.motivationalthoughts.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.sybenex.motivationalthoughts.R;
import com.sybenex.motivationalthoughts.activities.NotificationActivity;
import com.sybenex.motivationalthoughts.activities.PostDetailsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class FMS extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Firebase calls this for data messages in any app state, but a message with only a
        // notification section reaches it only while the app is in the foreground; otherwise the
        // system tray shows it directly.
        super.onMessageReceived(remoteMessage);
        // Messages without data are shown from their notification section
        if(remoteMessage.getData().isEmpty()){
            // A message with neither data nor a notification section is dropped without any
            // notification.
            if (remoteMessage.getNotification() != null){
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            }
        }
        else {
            // If topic is new_post_alert_motivationalthoughts then show new post alert
            if("new_post_alert_motivationalthoughts".equals(remoteMessage.getData().get("topic"))){
                // Calling equals on the literal means a data message without a "topic" key falls
                // through to the generic alert instead of throwing.
                showNewPostAlert(remoteMessage.getData());
            }
            else {
                showNotification(remoteMessage.getData());
            }
        }
    }

    /*
     * Stores the FCM token whenever a new one is issued.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        // Firebase calls this whenever a token is issued or rotated, so the newest value
        // overwrites the previous one.
        super.onNewToken(s);
        SharedPreferences sp = getSharedPreferences("pref_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("fcm_token", s);
        // apply writes to disk in the background, but getFCMToken in the same process sees the new
        // value at once.
        editor.apply();
    }

    /*
     * Shows a new post alert that opens the post details when tapped.
     */
    private void showNewPostAlert(Map<String, String> data) {
        // Missing keys give null; a null title or body simply leaves that part of the notification
        // empty.
        String title = data.get("title");
        String body = data.get("body");
        String postId = data.get("post_id");
        String postType = data.get("post_type");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Define and create notification channel...
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel id must match the one given to NotificationCompat.Builder below, since
            // on Android 8 and later a notification posted to a channel that doesn't exist is not
            // shown.
            NotificationChannel notificationChannel = new NotificationChannel("General Notification", "Motivational Thoughts",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("This is the primary notification channel for Motivational Thoughts.");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // The pattern alternates off and on times in milliseconds: start at once, vibrate 1 s,
            // pause 0.5 s, vibrate 1 s. Re-creating an existing channel updates at most its name
            // and description, so changes to lights, vibration or importance reach only devices
            // where the channel is new.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            // Create the notification channel...
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Define notification and notification builder...
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "General Notification");
        // setAutoCancel removes the notification when tapped; DEFAULT_ALL sound, vibration and
        // lights apply only before Android 8, where channels take over.
        notification.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo("This is the primary notification channel for Motivational Thoughts.");
        // Both branches set the same icon; only the accent color, which setColor supports from
        // Lollipop, depends on the version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setColor(getResources().getColor(R.color.colorPrimary));
        }
        else{
            notification.setSmallIcon(R.drawable.notification_icon);
        }
        // Set the intent that will fire when the user taps the notification...
        Intent not_intent = new Intent(this, PostDetailsActivity.class);
        not_intent.putExtra("post_id", postId);
        not_intent.putExtra("is_from_notification", true);
        // Each alert has its own request code, so a later alert does not replace this one's post_id.
        int notificationId = new Random().nextInt();
        // The same random value is also the notification id passed to notify, so each new post
        // alert appears beside earlier ones instead of replacing them.
        notification.setContentIntent(PendingIntent.getActivity(this, notificationId, not_intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Issue the notification...
        notificationManager.notify(notificationId, notification.build());
    }

    /*
     * Shows a notification built from the message data.
     */
    private void showNotification(Map<String, String> notification_data) {
        // Reads the same title and body keys as the post alert; there is no post id here, so the
        // tap target carries no extras.
        String title = notification_data.get("title");
        String body = notification_data.get("body");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Define and create notification channel...
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("General Notification", "Motivational Thoughts",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("This is the primary notification channel for Motivational Thoughts.");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            // Create the notification channel...
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Define notification and notification builder...
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "General Notification");
        notification.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo("This is the primary notification channel for Motivational Thoughts.");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setColor(getResources().getColor(R.color.colorPrimary));
        }
        else{
            notification.setSmallIcon(R.drawable.notification_icon);
        }
        // Set the intent that will fire when the user taps the notification...
        Intent not_intent = new Intent(this, NotificationActivity.class);
        // A fixed request code of 0 is enough because the intent has no extras; every generic
        // alert shares one PendingIntent, and FLAG_UPDATE_CURRENT only refreshes it.
        notification.setContentIntent(PendingIntent.getActivity(this, 0, not_intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Issue the notification...
        notificationManager.notify(new Random().nextInt(), notification.build());
    }

    /*
     * Shows a notification built from the message's notification section.
     */
    private void showNotification(String title, String body){
        // Builds the same notification as the data-based overload, taking title and body from the
        // message's notification section instead of a map.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Define and create notification channel...
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel("General Notification", "Motivational Thoughts",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("This is the primary notification channel for Motivational Thoughts.");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});

            // Create the notification channel...
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Define notification and notification builder...
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "General Notification");
        notification.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(body)
                .setContentInfo("This is the primary notification channel for Motivational Thoughts.");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notification.setSmallIcon(R.drawable.notification_icon);
            notification.setColor(getResources().getColor(R.color.colorPrimary));
        }
        else{
            notification.setSmallIcon(R.drawable.notification_icon);
        }
        // Set the intent that will fire when the user taps the notification...
        Intent not_intent = new Intent(this, NotificationActivity.class);
        // Shares request code 0 and the same intent with the data-based overload, so both resolve
        // to the same PendingIntent.
        notification.setContentIntent(PendingIntent.getActivity(this, 0, not_intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Issue the notification...
        notificationManager.notify(new Random().nextInt(), notification.build());
    }

    /**
     * Returns the token last saved by onNewToken, or an empty string when none has been saved yet,
     * for example before Firebase has issued one.
     */
    public static String getFCMToken(Context context){
        SharedPreferences sp = context.getSharedPreferences("pref_firebase", MODE_PRIVATE);
        return sp.getString("fcm_token", "");
    }
}
