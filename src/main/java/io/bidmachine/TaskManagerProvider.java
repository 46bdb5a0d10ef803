/*
 * Lazily creates one shared BackgroundTaskManager using double-checked locking.
 */
package io.bidmachine;

import io.bidmachine.utils.task.BackgroundTaskManager;
import io.bidmachine.utils.task.TaskManager;

abstract class TaskManagerProvider {

    public static volatile TaskManager backgroundTaskManager;

    public static TaskManager getTaskManager() {
        // Copying the volatile field to a local avoids a second volatile read on the fast path,
        // and the recheck inside the lock stops two threads from each creating an instance.
        TaskManager localInstance = backgroundTaskManager;
        if (localInstance == null) {
            synchronized (TaskManagerProvider.class) {
                localInstance = backgroundTaskManager;
                if (localInstance == null) {
                    backgroundTaskManager = localInstance = new BackgroundTaskManager();
                }
            }
        }
        return localInstance;
    }

}
