package vng.com.gtsdk.core.notification.push;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The job scheduler's part for JobIntentService work: Robolectric's JobScheduler keeps an enqueued
 * job but drops its work, so this shadow also keeps each work intent for the test to hand on.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * The list is static, so it is shared by every instance and every test; each setUp must clear
     * it.
     */
    static final List<Intent> enqueued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // The intent is recorded before super.enqueue, which keeps only the job.
        enqueued.add(work.getIntent());
        return super.enqueue(job, work);
    }
}
