/*
 * Keeps one shared fixed-size thread pool, created lazily at twice the processor count, and lets
 * it be closed through try-with-resources or a direct close call, which hands the pool to a
 * helper.
 */
package io.bidmachine;

import androidx.activity.ExecutorHelper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class CpuThreadPoolExecutor extends ThreadPoolExecutor implements AutoCloseable {

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked first check also sees a
     * fully built pool.
     */
    public static volatile CpuThreadPoolExecutor sInstance;

    public CpuThreadPoolExecutor(int poolSize) {
        super(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }

    public static CpuThreadPoolExecutor getInstance() {
        if (sInstance == null) {
            synchronized (CpuThreadPoolExecutor.class) {
                if (sInstance == null) {
                    // Double-checked locking makes only the first caller build the pool; for
                    // example, 4 processors give 8 core and 8 maximum threads with an unbounded
                    // queue.
                    int poolSize = Runtime.getRuntime().availableProcessors() * 2;
                    sInstance = new CpuThreadPoolExecutor(poolSize);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void close() {
        ExecutorHelper.shutdownExecutor(this);
    }
}
