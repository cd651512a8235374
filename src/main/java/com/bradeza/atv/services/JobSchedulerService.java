/*
 * Fetches a list of videos through RetroClient as a scheduled background job and passes the
 * response body to Utils.addPrograms. onStartJob returns true once the request is queued, which
 * keeps the job open until either callback calls jobFinished. If queuing throws, it returns false
 * and the job ends at once.
 */
package com.bradeza.atv.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.bradeza.atv.connect.RetroClient;
import com.bradeza.atv.dto.Videos;
import com.bradeza.atv.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JobSchedulerService extends JobService {


    @Override
    public boolean onStartJob(final JobParameters params) {
        try {
            Log.e("jobScheduler", "onStartJob");
            RetroClient.getVideosList(5, new Callback<Videos>() {
                @Override
                public void onResponse(Call<Videos> call, Response<Videos> response) {
                    Utils.addPrograms(getApplicationContext(), response.body());
                    // Passing false asks the scheduler not to run this job again, and the failure
                    // callback does the same.
                    jobFinished(params, false);
                }

                @Override
                public void onFailure(Call<Videos> call, Throwable t) {
                    jobFinished(params, false);
                    Log.e("jobScheduler", "failure: " + t.getLocalizedMessage());
                }
            });
            return true; // the fetch is still running; its callback calls jobFinished

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e("jobScheduler", "onStopJob");

        // False means a job the system stops early is not rescheduled.
        return false;
    }
}
