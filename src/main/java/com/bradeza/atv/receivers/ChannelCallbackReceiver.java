/*
 * Handles Android TV home-screen broadcasts and boot completion. Removals of preview or watch-next
 * programs are recorded as boolean flags in shared preferences keyed by the program id, an
 * add-to-watch-next event is only logged, and boot completion schedules the periodic
 * JobSchedulerService job and creates the app channel with its programs if no channel id is
 * stored. All work sits in one try block, so any exception is printed and the broadcast ends
 * quietly.
 */
package com.bradeza.atv.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bradeza.atv.services.JobSchedulerService;
import com.bradeza.atv.utils.Utils;

public class ChannelCallbackReceiver extends BroadcastReceiver {

    String TAG = "ChannelCallbackReceiver";
    /**
     * RunOnInstallReceiver uses the same id, so both receivers refer to one scheduled job.
     */
    private int JOB_ID = 1;
    JobInfo jobInfo;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            // Switching on a String calls hashCode, so a null action throws a NullPointerException
            // that the outer catch swallows; unknown actions match no case and do nothing.
            switch (intent.getAction()) {
                case TvContract.ACTION_PREVIEW_PROGRAM_BROWSABLE_DISABLED:

                    // This intent is called when user removes a program from home screen

                    if (extras.get(TvContract.EXTRA_PREVIEW_PROGRAM_ID) != null) {
                        Log.d(TAG, "not null " + extras.get(TvContract.EXTRA_PREVIEW_PROGRAM_ID).getClass().toString());
                    }

                    // Bundle.getLong returns 0 for a missing id, which would be stored under the
                    // key "0"; the id is turned into a string because preference keys are strings.
                    Utils.saveBooleanToPrefs(context,"removedByUserPrograms",
                            String.valueOf(extras.getLong(TvContract.EXTRA_PREVIEW_PROGRAM_ID)),
                            true );

                    Log.d(TAG, "preview program browsable disabled ");

                    break;
                case TvContract.ACTION_WATCH_NEXT_PROGRAM_BROWSABLE_DISABLED:

                    // This intent is called when program is been removed from watch next row
                    try {
                        // A failure in either statement is caught locally, so the debug log after
                        // this block still runs.
                        Log.e("watchNext","program disabled " + extras.getLong(TvContract.EXTRA_WATCH_NEXT_PROGRAM_ID));
                        Utils.saveBooleanToPrefs(context, "removedFromWatchNext", String.valueOf(extras.getLong(TvContract.EXTRA_WATCH_NEXT_PROGRAM_ID)),true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "watch next program browsable disabled");
                    break;

                case TvContract.ACTION_PREVIEW_PROGRAM_ADDED_TO_WATCH_NEXT:
                    Log.e("channelCallback", "program added to watch next");
                    Log.d(TAG, "preview program added to watch next " +
                            "  preview " + extras.getLong(TvContract.EXTRA_PREVIEW_PROGRAM_ID) +
                            "  watch-next " + extras.getLong(TvContract.EXTRA_WATCH_NEXT_PROGRAM_ID));
                    break;

                case Intent.ACTION_BOOT_COMPLETED:
                    Log.e("runOnInstall","Action boot completed");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Scheduling is skipped when isJobIdRunning reports job 1, leaving an
                        // existing schedule untouched across reboots.
                        if (!Utils.isJobIdRunning(context, JOB_ID)) {
                            jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobSchedulerService.class))
                                    .setPeriodic(1000 * 60 * 15, 1000 * 60 * 5)

                                    .build();
                            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                            scheduler.schedule(jobInfo);
                            Log.e("runOnInstall", "scheduled 1");
                        }

                        long channel_id = Utils.getLongFromPrefs(context,"channelsFile","channel_id");
                        // Channel creation happens only when the stored id reads -1; if
                        // createChannel returns -1, nothing is saved, so the check passes again on
                        // the next boot.
                        if (channel_id == -1) {
                            long newChannelId = Utils.createChannel(context);
                            if (newChannelId != -1) {
                                Utils.saveLongToPrefs(context, "channelsFile", "channel_id", newChannelId);
                                Utils.addPrograms(context);
                                Log.e("runOnInstall", " channel id "+newChannelId+" program ");
                            }
                        }
                    }
                    Log.d(TAG, "ACTION_BOOT_COMPLETED received");
                    break;
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
