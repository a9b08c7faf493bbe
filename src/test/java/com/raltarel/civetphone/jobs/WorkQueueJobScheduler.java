package com.raltarel.civetphone.jobs;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's job scheduler keeps the job but drops the work a JobIntentService enqueues with
 * it; the system hands that work to the service. This one keeps it for AppHarness to hand on.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkQueueJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private final Map<Integer, List<Intent>> work = new HashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.computeIfAbsent(job.getId(), id -> new ArrayList<>()).add(item.getIntent());
        return super.enqueue(job, item);
    }

    /** The work enqueued with the job since it was last taken. */
    List<Intent> take(int jobId) {
        List<Intent> taken = work.remove(jobId);
        return taken != null ? taken : new ArrayList<>();
    }
}
