/*
 * Keeps one pending runnable per work id and hands it to the RunnableScheduler with the delay left
 * until the work's next run time. When the runnable fires, it logs and passes the work on to the
 * WorkHandler.
 */
package app.scheduling;

import java.util.HashMap;
import java.util.Map;

import app.model.TimeSink;
import app.work.RunnableScheduler;
import app.work.WorkLogger;

/**
 * Holds back work until its next run time by posting it with a delay; scheduling the same work again replaces the pending run.
 */
public class DelayedWorkTracker {

    static final String TAG = WorkLogger.createTag("DelayedWorkTracker");

    final WorkHandler callback;
    private final Map<String, Runnable> pending;
    private final RunnableScheduler alarm;

    public DelayedWorkTracker(
            WorkHandler callback,
            RunnableScheduler alarm) {

        this.callback = callback;
        this.alarm = alarm;
        this.pending = new HashMap<>();
    }

    public void schedule(final TimeSink work) {
        // Cancels the earlier runnable for the same id first, so at most one run per id is
        // pending.
        Runnable previous = pending.remove(work.id);
        if (previous != null) {
            this.alarm.cancel(previous);
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                WorkLogger.get().log(TAG, String.format("Scheduling work %s", work.id));
                callback.schedule(work);
            }
        };
        pending.put(work.id, r);
        long now = System.currentTimeMillis();
        // The delay is in milliseconds; a next run time five seconds ahead gives a delay of 5000.
        long delay = work.nextRunTime() - now;
        alarm.scheduleWithDelay(delay, r);
    }

    public void cancel(String id) {
        // An unknown id does nothing.
        Runnable remove = pending.remove(id);
        if (remove != null) {
            alarm.cancel(remove);
        }
    }
}
