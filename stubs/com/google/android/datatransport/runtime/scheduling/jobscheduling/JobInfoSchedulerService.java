// Stand-in for the event-transport library's upload job service; the library can't be had here.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    public static int a_2;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Uploads nothing, unlike the real service, which returns true.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
