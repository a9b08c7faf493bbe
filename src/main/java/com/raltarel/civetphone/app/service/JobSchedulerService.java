package com.raltarel.civetphone.app.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.NotifyService;

import app.model2.PreferenceConfig;
import app.util.SelranoUtil;

/**
 * Keeps the chat service alive: bound by AppContext at start, it schedules a periodic job that
 * starts NotifyService (and with it OpenService and the connection) again for a user who signs
 * in automatically.
 */
public class JobSchedulerService extends JobService {

    public static final int JOB_ID = 3;

    @Override
    public void onCreate() {
        super.onCreate();
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null && scheduler.getPendingJob(JOB_ID) == null) {
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
                    .setPeriodic(Math.max(AppContext.timerInterval, JobInfo.getMinPeriodMillis()))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            scheduler.schedule(job);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PreferenceConfig config = SelranoUtil.loadLoginConfig(this, true);
        if (config.isEnabled() && config.getDescription() != null && !config.getDescription().isEmpty()) {
            NotifyService.enqueue(this, new Intent(this, NotifyService.class));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
