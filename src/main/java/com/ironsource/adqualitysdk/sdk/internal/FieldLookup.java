package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FieldLookup extends ListUtils {
    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    public static Field findField(ArrayList<Object> arrayList) {
        Class cls = (Class) ListUtils.getChecked(arrayList, 0, Class.class);
        AdapterState adapterState = (AdapterState) ListUtils.getChecked(arrayList, 1, AdapterState.class);
        return ServiceLocator.getInstance().reflectionCache.getField(cls, adapterState);
    }

    public static BridgeDispatcher createCollector() {
        ReflectionCache reflectionCache = ServiceLocator.getInstance().reflectionCache;
        return new BridgeDispatcher();
    }

    public static List findFields(ArrayList<Object> arrayList) {
        boolean z = false;
        if (arrayList.get(0) instanceof Class) {
            if (arrayList.size() > 1) {
                Class cls = (Class) ListUtils.getChecked(arrayList, 0, Class.class);
                AdapterState adapterState = (AdapterState) ListUtils.getChecked(arrayList, 1, AdapterState.class);
                ReflectionCache reflectionCache = ServiceLocator.getInstance().reflectionCache;
                ArrayList arrayList2 = new ArrayList();
                reflectionCache.collect(cls, adapterState, arrayList2);
                return arrayList2;
            }
            return new ArrayList();
        }
        Object obj = ListUtils.getChecked(arrayList, 0, Object.class);
        if (arrayList.size() > 1) {
            z = ((Boolean) ListUtils.getChecked(arrayList, 1, Boolean.class)).booleanValue();
        }
        ReflectionCache reflectionCache2 = ServiceLocator.getInstance().reflectionCache;
        return Arrays.asList(ReflectionCache.lookup(obj.getClass(), z, -1, null));
    }

    public static Field findFieldByValue(ArrayList<Object> arrayList) {
        if (arrayList.get(0) instanceof Class) {
            Class cls = (Class) ListUtils.getChecked(arrayList, 0, Class.class);
            if (arrayList.get(1) instanceof Class) {
                Class cls2 = (Class) ListUtils.getChecked(arrayList, 1, Class.class);
                return ServiceLocator.getInstance().reflectionCache.getFieldOfType(cls, cls2);
            }
            AdapterState adapterState = (AdapterState) ListUtils.getChecked(arrayList, 1, AdapterState.class);
            return ServiceLocator.getInstance().reflectionCache.getField(cls, adapterState);
        }
        Object obj = ListUtils.getChecked(arrayList, 0, Object.class);
        Class cls3 = (Class) ListUtils.getChecked(arrayList, 1, Class.class);
        return ServiceLocator.getInstance().reflectionCache.getFieldOfType(obj.getClass(), cls3);
    }

    public static Field findFieldByTypeName(ArrayList<Object> arrayList) {
        Class cls = (Class) ListUtils.getChecked(arrayList, 0, Class.class);
        String str = (String) ListUtils.getChecked(arrayList, 1, String.class);
        ReflectionCache reflectionCache = ServiceLocator.getInstance().reflectionCache;
        Field result;
        synchronized (ReflectionCache.class) {
            if (reflectionCache.fields == null) {
                reflectionCache.fields = new ArrayList();
            }
            reflectionCache.fields.clear();
            Field[] declaredFields;
            try {
                declaredFields = cls.getDeclaredFields();
            } catch (Error e) {
                // fall back to public fields when declared fields cannot be read
                declaredFields = cls.getFields();
            }
            for (Field field : declaredFields) {
                if (field.getType().getName().toLowerCase().startsWith(str.toLowerCase())) {
                    field.setAccessible(true);
                    reflectionCache.fields.add(field);
                }
            }
            result = !reflectionCache.fields.isEmpty() ? (Field) reflectionCache.fields.get(0) : null;
        }
        return result;
    }
}
