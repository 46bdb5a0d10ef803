/*
 * Holds two LiveData streams for the service screen: a list of stored messages and an Integer
 * session value. Each is built by a Kotlin lazy delegate on the first call to its getter. Later
 * calls return that same instance.
 */
package com.tormelin.component.customservice.view;

import androidx.lifecycle.MutableLiveData;

import com.tormelin.ereader.core.base.BaseViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class CustomServiceViewModel extends BaseViewModel {
    public final Lazy msgLiveData$delegate = LazyKt.lazy(new Function0<MutableLiveData>() {
        @Override
        public MutableLiveData invoke() {
            return createMsgLiveData();
        }
    });

    public static final MutableLiveData createMsgLiveData() {
        return new MutableLiveData<>();
    }

    public final Lazy sessionLiveData$delegate = LazyKt.lazy(new Function0<MutableLiveData>() {
        @Override
        public MutableLiveData invoke() {
            return createSessionLiveData();
        }
    });

    public static final MutableLiveData createSessionLiveData() {
        return new MutableLiveData<>();
    }

    /**
     * Unchecked cast of the lazily created instance; its value stays null until something sets a
     * list.
     */
    public final MutableLiveData<java.util.ArrayList<com.tormelin.component.customservice.db.CustomServiceDbMsg>> getMsgLiveData() {
        return (MutableLiveData) msgLiveData$delegate.getValue();
    }

    /**
     * Same lazy pattern as the message stream; the Integer value is null until first set.
     */
    public final MutableLiveData<Integer> getSessionLiveData() {
        return (MutableLiveData) sessionLiveData$delegate.getValue();
    }

}
