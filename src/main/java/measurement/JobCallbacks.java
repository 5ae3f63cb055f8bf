/*
 * Callbacks for finishing jobs, checking stop state and handling intents.
 */
package measurement;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallbacks {
  public void finishJob(JobParameters jobParameters, boolean reschedule);

  public boolean isStopping(int startId);

  public void handleIntent(Intent intent);
}
