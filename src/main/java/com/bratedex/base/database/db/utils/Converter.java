/*
 * Maps notification data both ways: loose values become a new Notification entity for saving, and
 * a stored Notification becomes a network Entity whose JSON carries every column under the same
 * names.
 */
package com.bratedex.base.database.db.utils;

import android.util.Log;

import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.network.Entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Converter {

    /**
     * Copies each argument into a new entity; id stays 0, so Room auto-generates it when this
     * object is inserted.
     */
    public Notification toNotificationDB(String image, String title, String body, boolean isRead, long time, String redirect_type, String pro_cat_id){
        Notification notification = new Notification();
        notification.image = image;
        notification.title = title;
        notification.body = body;
        notification.isRead = isRead;
        notification.time = time;
        notification.redirect_type = redirect_type;
        notification.pro_cat_id = pro_cat_id;
        return notification;
    }

    public Entity notificationToEntity(Notification item){
        // Null input gives null back, not an empty entity.
        if(item == null) return null;
        Entity entity = new Entity();
        JSONObject data = new JSONObject();
        try {
            data.put("id",item.id);
            data.put("image",item.image);
            data.put("title",item.title);
            data.put("body",item.body);
            data.put("isRead",item.isRead);
            data.put("time",item.time);
            data.put("redirect_type",item.redirect_type);
            data.put("pro_cat_id",item.pro_cat_id);

        } catch (JSONException e) {
            Log.e("Robin", "convert exception " + e.getMessage());
        }
        Log.e("Robin", " convert " + data.toString());
        entity.setJSON(data);
        return entity;
    }
}
