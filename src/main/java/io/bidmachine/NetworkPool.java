/*
 * Holds the App Set ID for the SDK. init starts a background task, at most once per instance, that
 * asks Google Play services for the ID; AppSetIdListener writes the result back through
 * setAppSetId into a volatile field. getAppSetId returns null until that asynchronous lookup
 * succeeds with a developer-scoped ID.
 */
package io.bidmachine;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

import io.bidmachine.internal.TaskRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

class NetworkPool {

    public final AtomicBoolean started = new AtomicBoolean(false);
    public volatile String appSetId;

    public NetworkPool() {
    }

    public static String setAppSetId(NetworkPool networkPool, String appSetId) {
        networkPool.appSetId = appSetId;
        return appSetId;
    }

    public void init(Context context) {
        // Later calls return without a new lookup, even if the first one failed.
        if (!started.compareAndSet(false, true)) {
            return;
        }

        TaskExecutor.getExecutor().execute((TaskRunnable) () -> fetchAppSetId(context));
    }

    @Nullable
    public String getAppSetId() {
        return appSetId;
    }

    public final void fetchAppSetId(Context context) {
        AppSetIdClient client = AppSet.getClient(context);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        task.addOnSuccessListener(new AppSetIdListener(this));
    }
}
