package com.applovin.impl;

import android.text.TextUtils;

import com.applovin.impl.sdk.utils.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Built from one JSON entry; all fields are final, so an instance never changes after
 * construction.
 */
public class l1 {
    // whether the existence class(es) were found
    private final boolean c;
    // name
    private final String a;
    // description
    private final String b;

    public l1(JSONObject jsonObject, com.applovin.impl.sdk.l sdk) {
        a = JsonUtils.getString(jsonObject, "name", "");
        b = JsonUtils.getString(jsonObject, "description", "");

        // The list form wins: the single "existence_class" string is read only when
        // "existence_classes" is absent.
        List existenceClasses = JsonUtils.getList(jsonObject, "existence_classes", null);
        if (existenceClasses != null) {
            c = t7.a(existenceClasses);
        } else {
            String existenceClass = JsonUtils.getString(jsonObject, "existence_class", "");
            c = t7.a(existenceClass);
        }
    }

    /** Returns the name. */
    public String b() {
        return a;
    }

    /** Returns the description. */
    public String a() {
        return b;
    }

    /** Returns whether the existence class(es) were found. */
    public boolean c() {
        return c;
    }

    /**
     * Returns true unless the version falls outside the bounds given by fromSdk and toSdk.
     * An empty version always passes.
     */
    public static boolean a(String sdkVersion, String fromSdk, String toSdk) {
        if (TextUtils.isEmpty(sdkVersion)) return true;
        // A fromSdk that compares greater than the version (result 1) puts the version below the
        // lower bound; a null bound is skipped.
        if (fromSdk != null && t7.a(fromSdk, sdkVersion) == 1) return false;
        // A toSdk that compares less than the version (result -1) puts the version above the upper
        // bound; equal versions pass both checks.
        if (toSdk != null && t7.a(toSdk, sdkVersion) == -1) return false;
        return true;
    }
}
