/*
 * Gives the app one Room database holding Notification rows, reached through getInstance and its
 * NotificationDao.
 */
package com.bratedex.base.database.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bratedex.base.database.db.dao.NotificationDao;
import com.bratedex.base.database.db.entity.Notification;

/**
 * The app's local database: the push notifications the user received. One instance serves the
 * whole app. Queries may run on the main thread, since the offline models call them there.
 */
@Database(entities = {Notification.class}, version = 1, exportSchema = false)
public abstract class TitanDatabase extends RoomDatabase {
    // File name on the device; every call opens this same file, so a new name would start from an
    // empty database.
    protected static final String DATABASE_NAME = "titan_database";

    private static TitanDatabase sInstance;

    public abstract NotificationDao notificationDao();

    /**
     * Opens the database on first use with the application context of the given one.
     */
    public static synchronized TitanDatabase getInstance(Context context) {
        if (sInstance == null) {
            // The application context outlives any screen, so the single instance holds no
            // activity; synchronized stops two first callers from building two instances.
            sInstance = Room.databaseBuilder(context.getApplicationContext(), TitanDatabase.class, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return sInstance;
    }
}
