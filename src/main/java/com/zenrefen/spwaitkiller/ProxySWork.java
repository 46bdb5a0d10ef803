package com.zenrefen.spwaitkiller;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedList;

class ProxySWork<T> extends LinkedList<T> {

    private final LinkedList<T> proxy;
    private final Handler sHandler;
    private final AboveAndroid12Processor aboveAndroid12Processor;

    public ProxySWork(LinkedList<T> proxy, Looper looper, AboveAndroid12Processor aboveAndroid12Processor) {
        this.proxy = proxy;
        this.sHandler = new Handler(looper);
        this.aboveAndroid12Processor = aboveAndroid12Processor;
    }

    // Moves the queued runnables off the proxy list and runs them on the handler's looper.
    public final void flushPending() {
        if (proxy.size() == 0) {
            return;
        }
        final LinkedList<T> pending = (LinkedList<T>) proxy.clone();
        proxy.clear();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                final LinkedList<T> pending1 = pending;
                final Iterator iterator = pending1.iterator();
                while (iterator.hasNext()) {
                    final Runnable runnable = (Runnable) iterator.next();
                    runnable.run();
                }
            }
        });
    }

    @Override
    public boolean add(T obj) {
        return proxy.add(obj);
    }

    @Override
    public void clear() {
        proxy.clear();
    }

    @NonNull
    @Override
    public Object clone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return proxy.clone();
        } else {
            flushPending();
            return new LinkedList<>();
        }
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int size() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flushPending();
            aboveAndroid12Processor.process();
            return 0;
        } else {
            return proxy.size();
        }
    }

    public interface AboveAndroid12Processor {
        public void process();
    }

}
