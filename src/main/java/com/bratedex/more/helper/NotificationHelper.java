/*
 * Registers this device's Firebase messaging token with the backend and counts unread stored
 * notifications for the bottom menu badge. register asks Firebase for the instance ID
 * asynchronously and passes the token to registerDevice, which can also be called directly with a
 * token. registerDevice caches the token, sends a PUT with the Android ID and token, adds the
 * customer ID when logged in, and records an outcome code in DataLocal. countNotificationUnRead
 * queries the local database on a worker thread and hands the count to MenuBottom on the main
 * thread.
 */
package com.bratedex.more.helper;

import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.bratedex.base.database.db.TitanDatabase;
import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.DataLocal;
import com.bratedex.customer.entity.Customer;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.more.model.NotificationModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    public void register() {
        // The listener is scoped to the current activity, so Play services drops it if that
        // activity stops before the result arrives.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(Manager.getInstance().getCurrentActivity(), new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        try {
                            // getResult throws when the task failed, and the catch below then ends
                            // the call without registering.
                            String token = task.getResult().getToken();
                            registerDevice(token);
                        } catch (Exception ex) {

                        }
                    }
                });
    }

    public void registerDevice(String token) {
        // The token is cached before the request, so it is kept even if registration fails.
        DataLocal.saveFirebaseToken(token);
        // Needs a current activity to reach a content resolver.
        String deviceId = Settings.Secure.getString(Manager.getInstance().getCurrentActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceId);
            body.put("firebaseToken", token);
            body.put("deviceType", 1);
            if (DataLocal.IS_LOGGED_IN) {
                body.put("userId", Customer.getInstance().getID());
            }

            NotificationModel model = new NotificationModel();
            model.addDataExtendUrl("register");
            model.setDataBody(body);
            model.setMethod(Model.Method.PUT);
            model.setSuccessCallBack(new ModelSuccessCallBack() {
                @Override
                public void onSuccess() {
                    // Outcome codes on success: 2 when logged in, 1 when anonymous.
                    if (DataLocal.IS_LOGGED_IN) {
                        DataLocal.saveTypeRegisterNotification(2);
                    } else {
                        DataLocal.saveTypeRegisterNotification(1);
                    }
                }
            });
            model.setFailCallBack(new ModelFailCallBack() {
                @Override
                public void onFail(com.bratedex.base.network.Error error) {
                    // On failure a logged-in user falls back to 1, an anonymous user drops from 1
                    // to 0, and any other stored code is left unchanged.
                    if (DataLocal.IS_LOGGED_IN) {
                        DataLocal.saveTypeRegisterNotification(1);
                    } else if (DataLocal.getTypeRegisterNotification() == 1) {
                        DataLocal.saveTypeRegisterNotification(0);
                    }
                }
            });
            model.request();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void countNotificationUnRead() {
        new AccessDB().execute();
    }

    /**
     * doInBackground runs the query off the main thread, and onPostExecute delivers the count on
     * the main thread where the menu view can be touched.
     */
    class AccessDB extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPostExecute(Integer result) {
            MenuBottom.getInstance().showQtyNotificationUnRead(result);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            TitanDatabase mDb = TitanDatabase.getInstance(Manager.getInstance().getCurrentActivity().getApplicationContext());
            List<Notification> notifications = mDb.notificationDao().getAllNotificationByRead(false);
            // A null list is reported as zero unread.
            return notifications != null ? notifications.size() : 0;
        }
    }
}
