/*
 * Runs TvUtil.syncChannels for the scheduled job on an AsyncTask background thread, then reports
 * the job done from the main thread. The task holds the service only through a weak reference, so
 * once the service is gone both the sync and the jobFinished call are skipped.
 */
package com.selrevik.aipont.channel;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.selrevik.aipont.channel.util.TvUtil;

import java.lang.ref.WeakReference;

/**
 * The job that TvUtil.scheduleSyncingChannel schedules: publishes the channels off the main thread.
 */
public class SyncChannelJobService extends JobService {
    private SyncChannelTask mSyncChannelTask;

    @Override
    public boolean onStartJob(JobParameters params) {
        mSyncChannelTask = new SyncChannelTask(this, params);
        mSyncChannelTask.execute();
        // True keeps the job open after this returns; onPostExecute closes it with jobFinished and
        // asks for no reschedule.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mSyncChannelTask != null) {
            // Interrupts the background thread; a cancelled task never reaches onPostExecute, so
            // jobFinished is not called from there.
            mSyncChannelTask.cancel(true);
        }
        return true;
    }

    private static class SyncChannelTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<SyncChannelJobService> weakService;
        private final JobParameters params;

        SyncChannelTask(SyncChannelJobService service, JobParameters params) {
            weakService = new WeakReference<>(service);
            this.params = params;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SyncChannelJobService service = weakService.get();
            if (service != null) {
                TvUtil.syncChannels(service);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            SyncChannelJobService service = weakService.get();
            if (service != null) {
                service.jobFinished(params, false);
            }
        }
    }
}
