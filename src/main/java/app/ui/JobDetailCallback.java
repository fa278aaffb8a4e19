/*
 * Applies a job-detail reply only if it still matches the activity's current detail request and
 * job, caching the parsed job in jobCache and in preferences under job_cache_<id>. The caller
 * passes the cached job and its JSON string, so the screen is redrawn only when fresh data differs
 * and errors appear only when no cached copy exists.
 */
package app.ui;

import ir.qazvinjobs.mobile.MainActivity;

import org.json.JSONObject;

public final class JobDetailCallback implements ResponseCallback {
    public final int jobId;
    public final MainActivity activity;
    public final int requestId;
    public final JSONObject cachedJob;
    public final String cachedJson;

    public JobDetailCallback(MainActivity mainActivity, int requestId, int jobId, String cachedJson, JSONObject cachedJob) {
        this.activity = mainActivity;
        this.requestId = requestId;
        this.jobId = jobId;
        this.cachedJson = cachedJson;
        this.cachedJob = cachedJob;
    }

    @Override
    public final void onResponse(int status, String body, String error) {
        MainActivity mainActivity = this.activity;
        // Ignore responses that belong to an older request or another job.
        if (this.requestId == mainActivity.detailRequestId && mainActivity.currentJobId == this.jobId) {
            if (status >= 200 && status < 300) {
                try {
                    // The job comes from the "job" key; a body without it falls to the
                    // missing-details branch.
                    JSONObject job = new JSONObject(body).optJSONObject("job");
                    if (job != null) {
                        mainActivity.jobCache.put(this.jobId, job);
                        mainActivity.prefs.edit().putString("job_cache_" + this.jobId, job.toString()).apply();
                        // Redraws only while currentScreen is 1, and skips it when the fresh text
                        // equals cachedJson, e.g. same keys in the same order with the same
                        // values.
                        if (mainActivity.currentScreen == 1 && !job.toString().equals(this.cachedJson)) {
                            mainActivity.showJobDetail(job);
                        }
                    } else if (cachedJob == null && mainActivity.currentScreen == 1) {
                        mainActivity.showJobDetailError("جزئیات آگهی موجود نیست.");
                    }
                } catch (Exception e) {
                    if (cachedJob == null && mainActivity.currentScreen == 1) {
                        mainActivity.showJobDetailError("جزئیات آگهی قابل خواندن نیست.");
                    }
                }
            } else if (cachedJob == null && mainActivity.currentScreen == 1) {
                // firstNonEmpty shows the server error text, or the fixed message when that text
                // is empty.
                mainActivity.showJobDetailError(MainActivity.firstNonEmpty(error, "دریافت جزئیات آگهی انجام نشد."));
            }
        }
    }
}
