/*
 * Builds a new JobInfo.TriggerContentUri from a Uri and flag bits on each call.
 */
package androidx.work.impl.background.systemjob;

import android.app.job.JobInfo;
import android.net.Uri;

public final class Wwwwwwwwwwwwwwwwwwwwwww {
    public static JobInfo.TriggerContentUri Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }
}
