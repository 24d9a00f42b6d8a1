/*
 * Framework scheduler service that the job queue starts; it returns the shared JobManager, which
 * is null until initJobManager has run.
 */
package com.bratedex.base.database.service;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.bratedex.base.database.jobs.TitanJobManager;

public class TitanJobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return TitanJobManager.getInstance().getJobManager();
    }
}
