package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal helpers for reading typed values from {@code List<Object>} with safety checks.
 * <p>
 * These methods avoid blind casts and provide a tiny convenience API
 * for retrieving list items as strongly typed values.
 */
public abstract class ListUtils {
    /**
     * Safely fetches a {@code List} at the given index.
     *
     * @param list  source list
     * @param index index to retrieve
     * @return the item if it is a {@code List} (or {@code null}) and the index exists, otherwise an empty list
     */
    public static List getList(final List list, final int index) {
        final List resultList = new ArrayList();
        if (list.size() > index && isValidAt(list, index, List.class)) {
            return (List) getChecked(list, index, List.class);
        }
        return resultList;
    }

    /**
     * Returns the item at {@code index} cast to {@code valueType}, or {@code null} if the item is {@code null}.
     * <p>
     * Throws {@link ClassCastException} if the item is non-null and not assignable to {@code valueType}.
     *
     * @param list      source list (must be non-null and size > index)
     * @param index     index to retrieve
     * @param valueType target type
     * @return the item cast to {@code valueType}, or {@code null}
     * @throws ClassCastException if the value is non-null and not assignable to {@code valueType}
     */
    public static Object getChecked(List list, final int index, final Class valueType) {
        final Object value = list.get(index);
        if (value != null && !valueType.isAssignableFrom(value.getClass())) {
            throw new ClassCastException(
                    StringFog.decrypt(
                            "",
                            "")
                            + value.getClass().getName()
                            + StringFog.decrypt(
                            "",
                            "")
                            + valueType.getName()
            );
        }
        return value;
    }

    /**
     * Checks whether the item at {@code index} is null or assignable to {@code valueType}.
     *
     * @param list      the source list
     * @param index     index to check
     * @param valueType desired target type
     * @return {@code true} if the item is {@code null} or assignable to {@code valueType}; {@code false} otherwise
     */
    public static boolean isValidAt(List list, final int index, final Class valueType) {
        final Object value = list.get(index);
        return value == null || valueType.isAssignableFrom(value.getClass());
    }

}
