/*
 * Each setValue raises a version counter. Every observer is wrapped in one that remembers the
 * version at subscription time and passes a value on only once the counter has moved past it. The
 * wrappers map links each caller's observer to its wrapper, so removeObserver can detach the
 * wrapper that LiveData actually holds.
 */
package com.tormelin.ereader.core.architecture;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;

/**
 * A LiveData for one-off events: an observer gets only the values set after it subscribed, never
 * the value that was there before (no replay on a new observer or after a configuration change).
 */
public class MutableUnPeekLiveData<T> extends MutableLiveData<T> {
    private int version = 0;
    private final HashMap<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

    @Override
    public void setValue(T value) {
        version++;
        super.setValue(value);
    }

    private Observer<T> wrap(Observer<? super T> observer) {
        final int startVersion = version;
        Observer<T> wrapper = value -> {
            // Example: an observer subscribing at version 3 drops the replay of the current value.
            // The next setValue makes the version 4, and that value is delivered. postValue ends
            // in setValue on the main thread, so it counts too.
            if (version > startVersion) observer.onChanged(value);
        };
        wrappers.put(observer, wrapper);
        return wrapper;
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = wrappers.remove(observer);
        if (wrapper == null) wrappers.values().remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
    }
}
