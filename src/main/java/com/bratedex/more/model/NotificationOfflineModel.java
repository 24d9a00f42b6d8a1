/*
 * Marks a stored notification as read or deletes it, finding the row by its time field rather than
 * by identity and reporting success through the inherited callback.
 */
package com.bratedex.more.model;

import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.database.model.OfflineModel;

public class NotificationOfflineModel extends OfflineModel {

    public void setReadNotification(com.bratedex.base.database.db.entity.Notification notification) {
        Notification entity = mDb.notificationDao().getNotificationByTime(notification.time);
        // When no row has that time, nothing changes and the success callback is not called.
        if (entity != null) {
            entity.isRead = true;
            mDb.notificationDao().update(entity);
            if (mSuccessCallBack != null) {
                mSuccessCallBack.onSuccess();
            }
        }
    }

    public void delete(Notification item) {
        Notification entity = mDb.notificationDao().getNotificationByTime(item.time);
        if (entity != null) {
            mDb.notificationDao().delete(entity);
            if (mSuccessCallBack != null) {
                mSuccessCallBack.onSuccess();
            }
        }
    }
}
