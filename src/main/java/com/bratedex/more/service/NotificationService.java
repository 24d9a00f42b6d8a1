/*
 * Handles Firebase Cloud Messaging events: a new token is registered with the backend through
 * NotificationHelper, and each data message is saved to the local database by a background job and
 * then shown. When an activity is current, the message goes to the app as a main_show_notification
 * event and is logged to analytics. Otherwise a system notification is posted whose tap opens
 * SplashActivity with the message fields as extras. The notification channel is created before
 * each message so posting works on Android 8 and later.
 */
package com.bratedex.more.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bratedex.R;
import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.database.db.utils.Converter;
import com.bratedex.base.database.jobs.SaveNotificationJob;
import com.bratedex.base.database.jobs.TitanJobManager;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.more.helper.NotificationHelper;
import com.bratedex.splash.SplashActivity;

import java.util.HashMap;

public class NotificationService extends FirebaseMessagingService {

    /**
     * The same ID is used to create the channel and to build each notification, so both must stay
     * equal.
     */
    private String CHANNEL_ID = "titan_channel_notification_id";

    @Override
    public void onNewToken(String s) {
        NotificationHelper helper = new NotificationHelper();
        helper.registerDevice(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        createNotificationChannel();
        // Messages without a data payload are not saved or shown here.
        if (remoteMessage.getData().size() > 0) {
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            String image = remoteMessage.getData().get("image");
            String newsId = remoteMessage.getData().get("pro_cat_id");
            String type = remoteMessage.getData().get("redirect_type");
            // This timestamp becomes the stored notification's time, which
            // NotificationOfflineModel uses to find the row later, and also the PendingIntent
            // request code.
            long currentTime = System.currentTimeMillis();

            Converter converter = new Converter();
            Notification notification = converter.toNotificationDB(image, title, body, false, currentTime, type, newsId);
            SaveNotificationJob job = new SaveNotificationJob(notification, this);
            // The job manager is initialised with this service before each use, since the service
            // may run without any activity having set it up.
            TitanJobManager.getInstance().initJobManager(this);
            TitanJobManager.getInstance().getJobManager().addJob(job);
            // A current activity means the app's UI is up, so the app shows the message itself
            // instead of the system tray.
            if (Manager.getInstance().getCurrentActivity() != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("title", title);
                map.put("body", body);
                map.put("image", image);
                map.put("currentTime", currentTime);
                map.put("pro_cat_id", newsId);
                map.put("redirect_type", type);

                EventManager.getInstance().dispatchEvent("main_show_notification", map);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("body", body);
                bundle.putString("image", image);
                bundle.putString("pro_cat_id", newsId);
                bundle.putString("redirect_type", type);

                TrackingAnalytics.getInstance().logEvent("notification_foreground", bundle);
            } else {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("title", title);
                intent.putExtra("body", body);
                intent.putExtra("image", image);
                intent.putExtra("currentTime", currentTime);
                intent.putExtra("redirect_type", type);
                intent.putExtra("pro_cat_id", newsId);
                //create pendingIntent
                int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
                // FLAG_IMMUTABLE only exists from API 23, and Android 12 requires apps targeting
                // it to declare mutability.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= PendingIntent.FLAG_IMMUTABLE;
                }
                // Each message gets its own request code from the time cast to int, so
                // FLAG_UPDATE_CURRENT does not overwrite the extras of another pending
                // notification.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) currentTime, intent, flags);

                //create Notification builder
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_navigation_home_normal)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setColor(Color.parseColor("#FFFFFF"))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);


                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // A time-based ID posts each message as a separate notification instead of
                // replacing the previous one.
                notificationManager.notify((int) System.currentTimeMillis(), builder.build());
            }

        }

    }

    private void createNotificationChannel() {
        // Channels exist only from API 26; creating a channel whose ID already exists does not add
        // a second one, so calling this for every message is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Add the channel

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDeletedMessages() {
        // Only delegates to the superclass; dropped messages get no extra handling.
        super.onDeletedMessages();
    }
}
