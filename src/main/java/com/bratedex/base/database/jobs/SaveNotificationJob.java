/*
 * Background job that upserts one Notification: it runs at medium priority in the notification
 * group, looks for a row with the same id, then inserts or updates it.
 */
package com.bratedex.base.database.jobs;

import android.content.Context;
import android.util.Log;

import com.birbit.android.jobqueue.Params;
import com.bratedex.base.database.db.entity.Notification;

public class SaveNotificationJob extends TitanJob {
    protected Notification mNotification;
    public SaveNotificationJob(Notification notification, Context context){
        super(new Params(JobConstant.PRIORITY_MEDIUM).setGroupId(JobConstant.NOTIFICATION_JOB_GROUP), context);
        mNotification = notification;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Log.e("SaveNotificationJob", "onRun");
        // A null notification makes the job finish without touching the database.
        if (mNotification != null){
            if (mDb.notificationDao().getNotificationById(mNotification.id) == null){
                mDb.notificationDao().add(mNotification);
            }else {
                mDb.notificationDao().update(mNotification);
            }
        }
    }
}
