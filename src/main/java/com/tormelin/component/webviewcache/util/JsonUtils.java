/*
 * Both methods return null for a null or JSON-null input, and also when an exception is thrown at
 * their own level. toMap and toList call each other for nested values, so the recursion goes as
 * deep as the JSON is nested.
 */
package com.tormelin.component.webviewcache.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts org.json trees into plain LinkedHashMap and ArrayList trees, recursing into nested
 * objects and arrays.
 */
public abstract class JsonUtils {
    /**
     * Example: {"a":[1,{"b":null}]} becomes a map whose "a" is a list holding 1 and a map with "b"
     * set to JSONObject.NULL. Only arrays and objects are converted; values such as JSON null are
     * kept as they are.
     */
    public static LinkedHashMap<String, Object> toMap(JSONObject jsonobj) {
        // JSONObject.NULL.equals is true for a Java null as well as the NULL sentinel, so both
        // return null here.
        if (JSONObject.NULL.equals(jsonobj))
            return null;
        try {
            LinkedHashMap map = new LinkedHashMap();
            // LinkedHashMap keeps keys in the order the JSONObject iterator yields them.
            Iterator keys = jsonobj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = jsonobj.get(key);
                if (value instanceof JSONArray)
                    value = toList((JSONArray) value);
                else
                    if (value instanceof JSONObject)
                        value = toMap((JSONObject) value);
                map.put(key, value);
            }
            return map;
        } catch (Exception ex) {
            // A failure inside a nested object or array is caught by that nested call, which
            // yields null in its place. Only a failure at this level discards the whole map.
            return null;
        }
    }

    /**
     * Nested arrays become ArrayLists and nested objects become LinkedHashMaps; other values are
     * added unchanged.
     */
    public static ArrayList toList(JSONArray array) {
        if (JSONObject.NULL.equals(array))
            return null;
        try {
            ArrayList list = new ArrayList();
            for (int i = 0, j = array.length(); i < j; i++) {
                Object value = array.get(i);
                if (value instanceof JSONArray)
                    value = toList((JSONArray) value);
                else
                    if (value instanceof JSONObject)
                        value = toMap((JSONObject) value);
                list.add(value);
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }

}
