/*
 * Shared group id and priority levels for jobs; higher numbers run first.
 */
package com.bratedex.base.database.jobs;

public class JobConstant {
    public static final String NOTIFICATION_JOB_GROUP = "job_notification";
    public static final int PRIORITY_LOW = 0;
    public static final int PRIORITY_MEDIUM = 50;
    public static final int PRIORITY_HIGH = 100;

}
