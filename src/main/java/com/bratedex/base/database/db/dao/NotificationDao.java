/*
 * Room builds the SQL behind these methods for the notification table, which
 * TitanDatabase.notificationDao hands out.
 */
package com.bratedex.base.database.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.bratedex.base.database.db.entity.Notification;

import java.util.List;

/**
 * The stored push notifications. Lookups that find no row return null.
 */
@Dao
public interface NotificationDao {

    /**
     * Room's default conflict rule aborts, so inserting a row whose primary key already exists
     * throws.
     */
    @Insert
    void add(Notification notification);

    /**
     * Update and delete find the row by primary key; a key with no row changes nothing.
     */
    @Update
    void update(Notification notification);

    @Delete
    void delete(Notification notification);

    @Query("SELECT * FROM notification WHERE id = :id")
    Notification getNotificationById(int id);

    /**
     * The time a notification arrived tells it apart; with several rows at that time the first
     * is returned.
     */
    @Query("SELECT * FROM notification WHERE time = :time LIMIT 1")
    Notification getNotificationByTime(long time);

    /**
     * Newest first.
     */
    @Query("SELECT * FROM notification ORDER BY time DESC")
    List<Notification> getAllNotification();

    /**
     * Only unread or only read rows, newest first as in getAllNotification.
     */
    @Query("SELECT * FROM notification WHERE isRead = :isRead ORDER BY time DESC")
    List<Notification> getAllNotificationByRead(boolean isRead);
}
