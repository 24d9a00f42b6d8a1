/*
 * Base for the app's queued jobs: each gets the shared database when it is built, and any thrown
 * failure cancels the job instead of retrying it.
 */
package com.bratedex.base.database.jobs;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.bratedex.base.database.db.TitanDatabase;
import com.bratedex.common.Utils;

public abstract class TitanJob extends Job {
    protected TitanDatabase mDb;
    protected String mTagJob;
    protected TitanJob(Params params, Context context) {
        super(params);
        mDb = TitanDatabase.getInstance(context);
    }

    /**
     * The key is the md5 of mTagJob, so jobs with the same tag share a key.
     */
    protected String getJobKey(){
        return Utils.md5(mTagJob);
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        Log.e(getClass().getName(), "shouldReRunOnThrowable" + mTagJob + throwable.getMessage());
        // CANCEL means a thrown error is logged once and the job is never re-run, whatever
        // runCount and maxRunCount would allow.
        return RetryConstraint.CANCEL;
    }
}
