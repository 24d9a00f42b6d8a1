/*
 * Delivers Firebase Cloud Messaging events in tests by looking up the app's messaging service
 * through AppRun and calling its callbacks inside AppRun.inBackground. It also reads back what the
 * app stored in its notification table. send and newToken both look the service up again on each
 * call, so neither depends on an earlier one.
 */
package com.bratedex;

import android.os.Bundle;

import com.bratedex.base.database.db.TitanDatabase;
import com.bratedex.base.database.db.entity.Notification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Firebase Cloud Messaging as the host: finds the service the manifest registers for messaging
 * events and hands it a data message or a new token on a worker thread, as FCM does.
 */
final class Push {
    private Push() {
    }

    /** A data message of these key/value pairs; returns once the clock has moved on, so each message has its own time. */
    static void send(String... keyValues) throws Exception {
        Bundle data = new Bundle();
        // Arguments alternate key and value. With an odd count, the last key indexes past the end
        // and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            data.putString(keyValues[i], keyValues[i + 1]);
        }
        FirebaseMessagingService service = messaging();
        AppRun.inBackground(() -> service.onMessageReceived(new RemoteMessage(data)));
        // The loop spins until the millisecond clock moves past the moment handling finished, so
        // two sends in a row never share a timestamp.
        long handled = System.currentTimeMillis();
        while (System.currentTimeMillis() <= handled) {
            Thread.onSpinWait();
        }
    }

    static void newToken(String token) throws Exception {
        FirebaseMessagingService service = messaging();
        AppRun.inBackground(() -> service.onNewToken(token));
    }

    /** The notifications the app stored, newest first. */
    static List<Notification> stored() {
        // Reads straight from the app's database instead of through any screen, so tests can wait
        // on storage separately from what is shown.
        return TitanDatabase.getInstance(RuntimeEnvironment.getApplication()).notificationDao().getAllNotification();
    }

    private static FirebaseMessagingService messaging() throws Exception {
        return (FirebaseMessagingService) AppRun.service("com.google.firebase.MESSAGING_EVENT");
    }
}
