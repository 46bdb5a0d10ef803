package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ReflectionUtils2 {
    public static final String LOG_TAG = StringFog.decrypt("",
            "");

    public static final ConcurrentHashMap<MethodCacheKey, Method> METHOD_CACHE = new ConcurrentHashMap<>();

    public static boolean isFromExcludedPackage(Class<?> resolvedClass, List<String> nonCachedExcludedPackageNames) {
        if (nonCachedExcludedPackageNames != null && !nonCachedExcludedPackageNames.isEmpty()) {
            for (String excludedPackageName : nonCachedExcludedPackageNames) {
                if ((excludedPackageName.equals("")
                        && (resolvedClass.getPackage() == null || "".equals(resolvedClass.getPackage().getName())))
                        || (!excludedPackageName.equals("") && resolvedClass.getName().startsWith(excludedPackageName))) {
                    return true;
                }
            }

            return !ReflectionUtils2.class.getName().startsWith(
                    StringFog.decrypt("", "")) &&
                    ((ReflectionUtils2.class.getPackage() == null && resolvedClass.getPackage() == null)
                    || (ReflectionUtils2.class.getPackage() != null &&
                    ReflectionUtils2.class.getPackage().equals(resolvedClass.getPackage())));
        }

        return true;
    }

    public static Method findMethod(Object objectOrClass, String methodName, List<Object> params) {
        ArrayList<Class<?>> parameterTypAsList = new ArrayList<>();
        for (Object param : params) {
            if (param != null) {
                parameterTypAsList.add(param.getClass());
            } else {
                parameterTypAsList.add(Object.class);
            }
        }

        final MethodCacheKey cacheKey = new MethodCacheKey(objectOrClass, methodName, parameterTypAsList);

        Method cachedMethodResult = METHOD_CACHE.get(cacheKey);
        if (cachedMethodResult != null) {
            if (!parametersMatch(cachedMethodResult.getParameterTypes(), params)) {
                // The cached method no longer fits the arguments; look it up again.
                ErrorReporter.report(LOG_TAG, StringFog.decrypt("",
                        "")
                        + cacheKey, null, null);
            } else {
                return cachedMethodResult;
            }
        }

        // Nothing in the cache, try and find a compatible method.
        Method method;
        if (objectOrClass instanceof Class<?>) {
            method = findMatchingMethod((Class<?>) objectOrClass, methodName, params, true);
            if (method == null) {
                method = findMatchingMethod(Class.class.getClass(), methodName, params, false);
            }
        } else {
            method = findMatchingMethod(objectOrClass.getClass(), methodName, params, false);
        }

        if (method != null) {
            METHOD_CACHE.put(cacheKey, method);
        }

        return method;
    }

    public static boolean parametersMatch(Class<?>[] parameterTypes, List<Object> params) {
        for (int i = 0; i < parameterTypes.length; ++i) {
            Class<?> clazz = parameterTypes[i];

            // Object can take anything, including null.
            if (params.get(i) == null && !Object.class.isAssignableFrom(clazz)) {
                return false;
            }

            if (params.get(i) != null) {
                if (!(clazz.isAssignableFrom(byte.class) && params.get(i).getClass().isAssignableFrom(Byte.class))
                        && !(clazz.isAssignableFrom(short.class) && params.get(i).getClass().isAssignableFrom(Short.class))
                        && !(clazz.isAssignableFrom(short.class) && params.get(i).getClass().isAssignableFrom(Byte.class))
                        && !(clazz.isAssignableFrom(int.class) && params.get(i).getClass().isAssignableFrom(Integer.class))
                        && !(clazz.isAssignableFrom(int.class) && params.get(i).getClass().isAssignableFrom(Short.class))
                        && !(clazz.isAssignableFrom(int.class) && params.get(i).getClass().isAssignableFrom(Byte.class))
                        && !(clazz.isAssignableFrom(long.class) && params.get(i).getClass().isAssignableFrom(Long.class))
                        && !(clazz.isAssignableFrom(long.class) && params.get(i).getClass().isAssignableFrom(Integer.class))
                        && !(clazz.isAssignableFrom(long.class) && params.get(i).getClass().isAssignableFrom(Short.class))
                        && !(clazz.isAssignableFrom(long.class) && params.get(i).getClass().isAssignableFrom(Byte.class))
                        && !(clazz.isAssignableFrom(float.class) && params.get(i).getClass().isAssignableFrom(Float.class))
                        && !(clazz.isAssignableFrom(float.class) && params.get(i).getClass().isAssignableFrom(Long.class))
                        && !(clazz.isAssignableFrom(float.class) && params.get(i).getClass().isAssignableFrom(Integer.class))
                        && !(clazz.isAssignableFrom(float.class) && params.get(i).getClass().isAssignableFrom(Short.class))
                        && !(clazz.isAssignableFrom(float.class) && params.get(i).getClass().isAssignableFrom(Byte.class))
                        && !(clazz.isAssignableFrom(double.class) && params.get(i).getClass().isAssignableFrom(Double.class))
                        && !(clazz.isAssignableFrom(double.class) && params.get(i).getClass().isAssignableFrom(Float.class))
                        && !(clazz.isAssignableFrom(double.class) && params.get(i).getClass().isAssignableFrom(Long.class))
                        && !(clazz.isAssignableFrom(double.class) && params.get(i).getClass().isAssignableFrom(Integer.class))
                        && !(clazz.isAssignableFrom(double.class) && params.get(i).getClass().isAssignableFrom(Short.class))
                        && !(clazz.isAssignableFrom(double.class) && params.get(i).getClass().isAssignableFrom(Byte.class))
                        && !(clazz.isAssignableFrom(boolean.class) && params.get(i).getClass().isAssignableFrom(Boolean.class))
                        && !clazz.isAssignableFrom(params.get(i).getClass())) {
                    return false;
                }
            }
        }

        return true;
    }

    public static Method findMatchingMethod(Class<?> clazz, String methodName, List<Object> finalArgs, boolean isStaticTarget) {
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (
                    method.getName().equals(methodName)
                            && (method.getParameterTypes().length == finalArgs.size())
                            && (Modifier.isStatic(method.getModifiers()) == isStaticTarget)
                            && parametersMatch(method.getParameterTypes(), finalArgs)
            ) {
                return method;
            }
        }

        return null;
    }

    public static Method resolveMethod(Object objectOrClass, String methodName, ArrayList<Class<?>> paramTypes) {
        try {
            Class<?>[] paramTypesAsArray = new Class<?>[paramTypes.size()];
            for (int i = 0; i < paramTypes.size(); ++i) {
                paramTypesAsArray[i] = paramTypes.get(i);
            }

            // Look up the method with the exact parameter types.
            if (objectOrClass instanceof Class<?>) {
                try {
                    return ((Class<?>) objectOrClass).getMethod(methodName, paramTypesAsArray);
                } catch (NoSuchMethodException ignored) {
                    return Class.class.getMethod(methodName, paramTypesAsArray);
                }
            } else {
                return objectOrClass.getClass().getMethod(methodName, paramTypesAsArray);
            }
        } catch (NoSuchMethodException e) {
            ErrorReporter.report(LOG_TAG, StringBuilderUtils.appendDecrypted("",
                            "", new StringBuilder(), methodName)
                            .append(StringFog.decrypt("",
                            ""))
                            .append(objectOrClass).toString(), e, null
            );
            return null;
        }
    }
}
