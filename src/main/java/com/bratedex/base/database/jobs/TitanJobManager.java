/*
 * Holds one lazily created JobManager for the whole app. initJobManager must run with a context
 * before getJobManager, or TitanJobService through it, can return a non-null manager; later calls
 * keep the first manager. The configuration sends library logs to the JOBS tag and lets the
 * framework job scheduler start TitanJobService to run queued work.
 */
package com.bratedex.base.database.jobs;

import android.content.Context;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.bratedex.base.database.service.TitanJobService;

public class TitanJobManager {
    private static TitanJobManager instance;
    private JobManager mJobManager;
    public static TitanJobManager getInstance() {
        if (TitanJobManager.instance == null) {
            TitanJobManager.instance = new TitanJobManager();
        }
        return TitanJobManager.instance;
    }

    private TitanJobManager() {

    }

    public void initJobManager(Context context){
        if (mJobManager != null) {
            return;
        }
        // Debug output is always on, verbose lines are dropped, and messages are built with
        // String.format from the library's template and arguments; loadFactor 3 adds a consumer
        // for every three waiting jobs up to the max of 3, and extra idle consumers stop after 120
        // seconds.
        Configuration.Builder builder = new Configuration.Builder(context)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    @Override
                    public void v(String text, Object... args) {

                    }

                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3) //up to 3 consumers at a time
                .loadFactor(3)
                .consumerKeepAlive(120)
                .scheduler(FrameworkJobSchedulerService.createSchedulerFor(context, TitanJobService.class));
        mJobManager = new JobManager(builder.build());
    }

    public JobManager getJobManager(){
        return mJobManager;
    }
}
