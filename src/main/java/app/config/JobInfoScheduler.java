/*
 * One class with two behaviours picked by kind. get returns the initialised transport runtime for
 * kind 7 and the object itself otherwise. schedule, used for kind 10, turns a destination into a
 * JobScheduler job. a, b and c mean different things per kind: kind 7 reads b as a ProviderBundle,
 * while kind 10 reads a as the context holder and c as the settings. A wrong kind throws
 * ClassCastException at the first cast.
 */
package app.config;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Base64;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import app.assembly.ProviderBundle;
import app.event.LogEvent;
import app.holder.ValueHolder;
import app.priority.PriorityMapper;
import app.provider.ValueProvider;
import app.settings.DefaultSettings;

/**
 * A provider of one part of the event transport, chosen by kind: 10 the work scheduler (uploads
 * run as jobs of the transport's job service), 7 the transport runtime itself.
 */
public final class JobInfoScheduler implements ValueProvider, value.WorkScheduler {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public JobInfoScheduler(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public Object get() {
        if (kind == 7) {
            Context context = (Context) ((ProviderBundle) b).contextFactory.get();
            // initialize runs first, so that getInstance has a runtime to return.
            TransportRuntime.initialize(context);
            return TransportRuntime.getInstance();
        }
        return this;
    }

    /** Kind 10: schedules the upload of the destination's events as a job. */
    @Override
    public void schedule(LogEvent context, int attempt, boolean force) {
        Context appContext = (Context) ((ValueHolder) a).get();
        JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // One id per destination: the backend name joined with the priority number, then hashed.
        // Backend "b" with priority 2 gives the hash of "b2".
        int jobId = (context.backendName + PriorityMapper.toValue(context.priority)).hashCode();
        // Without force, a job already pending for this destination is kept and nothing new is
        // queued. With force, scheduling the same id replaces the pending job.
        if (!force) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == jobId) {
                    return;
                }
            }
        }
        PersistableBundle extras = new PersistableBundle();
        // The extras carry the attempt number and the destination, so the job can tell what to
        // upload.
        extras.putInt("attemptNumber", attempt);
        extras.putString("backendName", context.backendName);
        extras.putInt("priority", PriorityMapper.toValue(context.priority));
        if (context.extras != null) {
            // The bytes go as NO_WRAP Base64, because a PersistableBundle holds strings but not
            // byte arrays; with no extras, the key is absent.
            extras.putString("extras", Base64.encodeToString(context.extras, Base64.NO_WRAP));
        }
        // The delay comes from the settings for this attempt and sets the earliest start, not an
        // exact time.
        long delay = ((DefaultSettings) c).delayFor(attempt);
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(appContext, JobInfoSchedulerService.class))
                .setMinimumLatency(delay).setExtras(extras).build());
    }
}
