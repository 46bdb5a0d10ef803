package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public final class ProxyInvocationHandler implements InvocationHandler {

    public final Object target;
    public final Interceptor2 interceptor;
    public static final String methodName = StringFog.decrypt("", "");

    public ProxyInvocationHandler(Object obj, Interceptor2 interceptor) {
        this.target = obj;
        this.interceptor = interceptor;
    }

    @Override
    public final Object invoke(Object obj, Method method, Object[] objArr) throws IllegalAccessException, InvocationTargetException {
        String name = method.getName();
        switch (name.hashCode()) {
            case 1622498214:
                if (name.equals(methodName)) {
                    try {
                        String name2 = method.getName();
                        if (name2.hashCode() != 1622498214 || !name2.equals(methodName)) {
                            return null;
                        }
                        return target;
                    } catch (Throwable th) {
                        ErrorReporter2.report(StringFog.decrypt("", ""), StringFog.decrypt("", "") + method.getName(), th, true);
                        break;
                    }
                }
            default:
                try {
                    interceptor.intercept(obj, method, objArr);
                } catch (Throwable th2) {
                    ErrorReporter2.report(StringFog.decrypt("", ""), new StringBuilder().append(StringFog.decrypt("", "")).append(target != null ? target.toString() : StringFog.decrypt("", "")).append(StringFog.decrypt("", "")).append(method.getName()).toString(), th2, true);
                }
                if (target != null) {
                    return method.invoke(target, objArr);
                }
                if (Object.class.equals(method.getDeclaringClass())) {
                    if (objArr != null) {
                        try {
                            ArrayList arrayList = new ArrayList();
                            for (Object obj2 : objArr) {
                                if (obj2 != null && Proxy.isProxyClass(obj2.getClass())) {
                                    arrayList.add(Proxy.getInvocationHandler(obj2));
                                } else {
                                    arrayList.add(obj2);
                                }
                            }
                            objArr = arrayList.toArray();
                        } catch (Throwable th3) {
                            ErrorReporter2.report(StringFog.decrypt("", ""), StringFog.decrypt("", ""), th3, true);
                        }
                    }
                    return method.invoke(this, objArr);
                }
                break;
        }
        return null;
    }
}
