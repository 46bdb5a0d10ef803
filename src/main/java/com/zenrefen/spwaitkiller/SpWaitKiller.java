/*
 * Replaces QueuedWork's pending-work list through reflection once a HiddenApiExempter allows
 * hidden members. work() runs the exemption and then hook(), and any failure is only printed, so
 * the platform's own list stays in place. hook() reads the list field, its lock and the looper of
 * QueuedWork's handler, then installs a ProxySWork around the current list together with a
 * processor that reinstalls the proxy whenever the field no longer holds one.
 */
package com.zenrefen.spwaitkiller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Keeps SharedPreferences' apply() work from blocking the main thread: QueuedWork's pending-work
 * list is replaced by a ProxySWork, which hands the work to QueuedWork's own thread instead of
 * running it where waitToFinish() is called.
 */
public final class SpWaitKiller {
    private final Context context;
    private final HiddenApiExempter hiddenApiExempter;

    private SpWaitKiller(Builder builder) {
        this.context = builder.context;
        this.hiddenApiExempter = builder.hiddenApiExempter;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public void work() {
        try {
            // If the exemption is refused, QueuedWork is left untouched.
            if (!hiddenApiExempter.exempt(context)) {
                return;
            }
            hook();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void hook() throws Exception {
        Class<?> queuedWork = Class.forName("android.app.QueuedWork");
        final Field sWork = queuedWork.getDeclaredField("sWork");
        sWork.setAccessible(true);
        final Object lock;
        Field sLock = queuedWork.getDeclaredField("sLock");
        sLock.setAccessible(true);
        // The fields are static, so get(null) reads them. The swaps below hold this same lock
        // object.
        lock = sLock.get(null);
        Method getHandler = queuedWork.getDeclaredMethod("getHandler");
        getHandler.setAccessible(true);
        // The proxy gets the looper of the handler QueuedWork itself uses.
        final Looper looper = ((Handler) getHandler.invoke(null)).getLooper();
        // From Android 12 QueuedWork swaps in a fresh list after each run, so the proxy puts itself back.
        final ProxySWork.AboveAndroid12Processor[] reHook = new ProxySWork.AboveAndroid12Processor[1];
        // The one-element array lets the first install below and every reinstall pass the same
        // processor instance.
        reHook[0] = new ProxySWork.AboveAndroid12Processor() {
            @Override
            public void process() {
                try {
                    synchronized (lock) {
                        Object current = sWork.get(null);
                        // The check keeps a proxy from wrapping another proxy when the field
                        // already holds one.
                        if (!(current instanceof ProxySWork)) {
                            sWork.set(null, new ProxySWork((LinkedList) current, looper, reHook[0]));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        synchronized (lock) {
            sWork.set(null, new ProxySWork((LinkedList) sWork.get(null), looper, reHook[0]));
        }
    }

    public static final class Builder {
        private final Context context;
        /**
         * The exempter is always DefaultHiddenApiExempter, because the builder has no setter for
         * it.
         */
        private final HiddenApiExempter hiddenApiExempter = new DefaultHiddenApiExempter();

        Builder(Context context) {
            this.context = context;
        }

        public SpWaitKiller build() {
            return new SpWaitKiller(this);
        }
    }
}
