/*
 * Loads every stored notification from the local database, converts each to a network-style entity
 * through Converter, and exposes them under the collection key notifications so callers can read
 * them like a network model's result.
 */
package com.bratedex.more.model;

import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.database.db.utils.Converter;
import com.bratedex.base.database.model.OfflineModel;
import com.bratedex.base.network.Collection;

import java.util.List;

public class NotificationsModel extends OfflineModel {

    @Override
    public void request() {
        List<Notification> notifications = mDb.notificationDao().getAllNotification();
        if (notifications != null) {
            Collection collection = new Collection();
            Converter converter = new Converter();
            for (int i = 0; i < notifications.size(); i++) {
                collection.addEntity(converter.notificationToEntity(notifications.get(i)));
            }
            addCollection("notifications", collection);
        }
        // The callback fires even when the DAO returns null, in which case no notifications
        // collection is added.
        if (mSuccessCallBack != null) {
            mSuccessCallBack.onSuccess();
        }
    }
}
