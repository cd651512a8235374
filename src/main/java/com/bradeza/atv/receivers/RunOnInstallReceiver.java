/*
 * Sets up background sync and the home-screen channel when its broadcast arrives. On API 26 and
 * later it schedules the periodic JobSchedulerService job and, if no channel id is stored, creates
 * the channel, saves its id and adds programs. Any exception is printed and dropped.
 */
package com.bradeza.atv.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.bradeza.atv.services.JobSchedulerService;
import com.bradeza.atv.utils.Utils;

public class RunOnInstallReceiver extends BroadcastReceiver {



    int JOB_ID=1;
    JobInfo jobInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("runOnInstall","run on install receiver");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Unlike the boot path, there is no isJobIdRunning check; scheduling with the same
                // JOB_ID replaces any pending job with id 1.
                jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobSchedulerService.class))
                        .setPeriodic(1000 * 60 * 15, 1000 * 60 * 5)
                        .build();
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(jobInfo);
                Log.e("runOnInstall", "scheduled 2");

                long channel_id = Utils.getLongFromPrefs(context, "channelsFile", "channel_id");
                if (channel_id == -1) {

                    long newChannelId = Utils.createChannel(context);
                    // The id is saved before addPrograms runs; a -1 from createChannel leaves the
                    // preferences untouched.
                    if (newChannelId != -1) {
                        Utils.saveLongToPrefs(context, "channelsFile", "channel_id", newChannelId);
                        Utils.addPrograms(context);
                        Log.e("runOnInstall", " channel id "+newChannelId+" program ");
                    }

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
