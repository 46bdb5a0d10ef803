package com.ironsource.adqualitysdk.sdk.internal;

import android.content.Context;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public abstract class ReflectiveInvoker {
    public static final int defaultStatus = 0;

    static {
        StringFog.decrypt("", "");
    }

    public static Object invokeWithContext(Context context) {
        try {
            String className = StringFog.decrypt("", "");
            Class cls = null;
            try {
                cls = Class.forName(className);
            } catch (Throwable ignored) {
            }
            return ReflectionUtils2.findMethod(cls, StringFog.decrypt("", ""), Arrays.asList(context)).invoke(null, context);
        } catch (IllegalAccessException | InvocationTargetException | NullPointerException unused) {
            return null;
        }
    }
}
