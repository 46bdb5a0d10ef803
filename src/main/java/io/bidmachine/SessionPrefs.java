/*
 * Persists the SDK's per-device state in one private SharedPreferences file, "BidMachinePref",
 * through static getters and setters. Every method goes through getPreferences, which caches the
 * instance in a static field, so the Context argument matters only on the first call. Values
 * include timing data, a cached user agent with its OS and expiry, the install-referrer data, a
 * generated identifier with a session-based time to live, and init data stored as Base64 protobuf.
 * Absent values fall back to defaults: -1 for optional longs, empty strings and lists, or null.
 * Protobuf values that cannot be decoded are deleted when read.
 */
package io.bidmachine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.core.UtilsKt;
import io.bidmachine.internal.InstallInfo;
import io.bidmachine.internal.RestrictionMode;
import io.bidmachine.internal.VersionMilestone;
import io.bidmachine.internal.VersionMilestoneMapper;
import io.bidmachine.protobuf.Extras;
import io.bidmachine.protobuf.InitResponse;
import io.bidmachine.util.MathUtils;
import io.bidmachine.util.SharedPreferenceUtilsKt;
import io.bidmachine.utils.DeviceUtils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A holder for static methods only; it is never instantiated, and all state lives in the
 * preferences file and the two static fields.
 */
abstract class SessionPrefs {

    /**
     * Shared by the milestone methods at the end to convert VersionMilestone objects to and from
     * JSON.
     */
    public static final VersionMilestoneMapper helper = new VersionMilestoneMapper();
    /**
     * Cached on first use by getPreferences; later calls reuse it whatever Context they pass.
     */
    public static SharedPreferences preferences;

    @NonNull
    public static SharedPreferences getPreferences(@NonNull Context context) {
        // Lazy creation: the first caller's context opens the file in MODE_PRIVATE, and every
        // later call returns the same object.
        if (preferences == null) {
            preferences = context.getSharedPreferences("BidMachinePref", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setSdkInstallTime(@NonNull Context context, long value) {
        SharedPreferenceUtilsKt.saveLong(getPreferences(context), "sdk_install_time", value);
    }

    public static long getSdkInstallTime(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getLongOrDefault(getPreferences(context), "sdk_install_time", 0);
    }

    /**
     * Derives the boot moment and keeps the stored value stable across calls. For example, a wall
     * clock of 1,000,000 ms and elapsed realtime of 400,000 ms give a bootTime of 600,000. A
     * stored value of 598,500 differs by 1,500, so the method returns 598,500 unchanged. A stored
     * default of 0 differs by far more than 3000, so the first call saves and returns the new
     * value.
     */
    public static long getLastBootupTime(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        long time = SharedPreferenceUtilsKt.getLongOrDefault(preferences, "last_bootup_time", 0);
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // The computed boot time drifts slightly; only a larger change counts as a new boot
        if (Math.abs(time - bootTime) > 3000L) {
            SharedPreferenceUtilsKt.saveLong(preferences, "last_bootup_time", bootTime);
            return bootTime;
        } else {
            return time;
        }
    }

    /**
     * Zero marks "not recorded yet", so the first call stores the current wall-clock time and
     * every later call returns that same value.
     */
    public static long getFirstAppLaunchMs(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        long time = SharedPreferenceUtilsKt.getLongOrDefault(preferences, "first_app_launch_ms", 0);
        if (time == 0) {
            time = System.currentTimeMillis();
            SharedPreferenceUtilsKt.saveLong(preferences, "first_app_launch_ms", time);
        }
        return time;
    }

    @Nullable
    public static String getUserAgent(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getStringOrDefault(getPreferences(context), "ua", null);
    }

    /**
     * Returns the cached agent only if three checks pass: it is non-empty, it was saved under the
     * current device OS string, and its expiry is still in the future. Any failure returns null,
     * so callers must fetch a fresh agent then.
     */
    @Nullable
    public static String getValidUserAgent(@NonNull Context context) {
        String ua = getUserAgent(context);
        if (TextUtils.isEmpty(ua)) {
            return null;
        }
        String sdkOs = DeviceUtils.getDeviceOs();
        // An OS change since saveUserAgent ran, such as after a system update, invalidates the
        // cached agent even when it has not expired.
        if (!sdkOs.equals(getUserAgentDeviceOs(context))) {
            return null;
        }
        // With no expiry stored, the default is -1, which is never in the future, so an agent
        // saved without an expiry is always treated as stale.
        long exp = getUserAgentExpiry(context);
        if (exp > System.currentTimeMillis()) {
            return ua;
        }
        return null;
    }

    public static long getUserAgentExpiry(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getLongOrDefault(getPreferences(context), "ua_exp", -1L);
    }

    @Nullable
    public static String getUserAgentDeviceOs(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getStringOrDefault(getPreferences(context), "ua_device_os", null);
    }

    public static void setUserAgent(@NonNull Context context, String value) {
        SharedPreferenceUtilsKt.saveString(getPreferences(context), "ua", value);
    }

    public static void setUserAgentExpiry(@NonNull Context context, long value) {
        SharedPreferenceUtilsKt.saveLong(getPreferences(context), "ua_exp", value);
    }

    public static void setUserAgentDeviceOs(@NonNull Context context, String value) {
        SharedPreferenceUtilsKt.saveString(getPreferences(context), "ua_device_os", value);
    }

    /**
     * Removes every key, including the identifier, the install data and the cached init data. The
     * cached SharedPreferences object itself is kept.
     */
    public static void clearPreferences(@NonNull Context context) {
        SharedPreferenceUtilsKt.clearAll(getPreferences(context));
    }

    /**
     * -1 is the default when the key is missing; putInstallFields writes this key through
     * UtilsKt.toIntValue, and UtilsKt.toBooleanOrNull converts it back.
     */
    public static Boolean isGooglePlayInstant(@NonNull Context context) {
        return UtilsKt.toBooleanOrNull(
                SharedPreferenceUtilsKt.getIntOrDefault(
                        getPreferences(context),
                        "is_google_play_instant",
                        -1
                )
        );
    }

    public static int getSessionCount(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getIntOrDefault(getPreferences(context), "session_count", 0);
    }

    public static void setSessionCount(@NonNull Context context, int value) {
        SharedPreferenceUtilsKt.saveInt(getPreferences(context), "session_count", value);
    }

    /**
     * A read followed by a separate write. Starting from the default 0, the first call stores 1.
     */
    public static void incrementSessionCount(@NonNull Context context) {
        int value = getSessionCount(context);
        value++;
        setSessionCount(context, value);
    }

    public static RestrictionMode getRestrictionMode(@NonNull Context context) {
        return RestrictionMode.fromValue(
                SharedPreferenceUtilsKt.getIntOrDefault(
                        getPreferences(context),
                        "restriction_mode",
                        -1
                )
        );
    }

    /**
     * A null mode removes the key, so getRestrictionMode then passes the -1 default to
     * RestrictionMode.fromValue.
     */
    public static void setRestrictionMode(@NonNull Context context, RestrictionMode value) {
        if (value == null) {
            SharedPreferenceUtilsKt.removeKey(getPreferences(context), "restriction_mode");
        } else {
            SharedPreferenceUtilsKt.saveInt(
                    getPreferences(context),
                    "restriction_mode",
                    value.getValue()
            );
        }
    }

    /**
     * A missing or empty stored identifier triggers createIfv. That writes a new value and resets
     * the remaining session count to ttlSessionCount. An existing identifier is returned unchanged
     * and its count is left alone.
     */
    @Nullable
    public static String getOrCreateIfv(@NonNull Context context, int ttlSessionCount) {
        String ifv = SharedPreferenceUtilsKt.getStringOrDefault(
                getPreferences(context),
                "bid_machine_ifv",
                null
        );
        return !TextUtils.isEmpty(ifv) ? ifv : createIfv(context, ttlSessionCount);
    }

    /**
     * Checks only that the key exists, so it returns true even for a stored empty string, which
     * getOrCreateIfv would still replace.
     */
    public static boolean hasIfv(@NonNull Context context) {
        return getPreferences(context).contains("bid_machine_ifv");
    }

    @NonNull
    public static String createIfv(@NonNull Context context, int ttlSessionCount) {
        // A random UUID string. It is written together with its session budget in one editor pass,
        // so the identifier and its count are stored as a pair.
        String ifv = UUID.randomUUID().toString();
        SharedPreferenceUtilsKt.applyEdit(
                getPreferences(context),
                editor -> putIfvFields(ifv, ttlSessionCount, editor)
        );
        return ifv;
    }

    /**
     * Returns Unit so it can serve as the Kotlin editor lambda that applyEdit expects. createIfv
     * calls it inside that edit.
     */
    public static Unit putIfvFields(
            String ifv, int ttlSessionCount, android.content.SharedPreferences.Editor editor
    ) {
        SharedPreferenceUtilsKt.putNullableString(editor, "bid_machine_ifv", ifv);
        SharedPreferenceUtilsKt.putIntValue(
                editor,
                "bid_machine_ifv_ttl_session_count_remaining",
                ttlSessionCount
        );
        return Unit.INSTANCE;
    }

    public static int getTtlSessionCountRemaining(@NonNull Context context) {
        // Reads SharedPreferences directly with a default of 0, so no identifier budget means zero
        // remaining sessions.
        return getPreferences(context).getInt("bid_machine_ifv_ttl_session_count_remaining", 0);
    }

    public static int getLastTtlSessionCount(@NonNull Context context) {
        return getPreferences(context).getInt("bid_machine_ifv_last_ttl_session_count", 0);
    }

    public static void setLastTtlSessionCount(@NonNull Context context, int value) {
        // The value goes through MathUtils.nonNegative before it is stored.
        SharedPreferenceUtilsKt.saveInt(
                getPreferences(context),
                "bid_machine_ifv_last_ttl_session_count",
                MathUtils.nonNegative(value)
        );
    }

    public static void setTtlSessionCountRemaining(@NonNull Context context, int value) {
        SharedPreferenceUtilsKt.saveInt(
                getPreferences(context),
                "bid_machine_ifv_ttl_session_count_remaining",
                MathUtils.nonNegative(value)
        );
    }

    /**
     * Copies the current session's duration into the last-session slot. Call it before the current
     * duration is reset, or the previous value is lost.
     */
    public static void updateLastSessionDuration(@NonNull Context context) {
        setLastSessionDuration(context, getCurrentSessionDuration(context));
    }

    /**
     * Adds ttl to the remaining budget: 3 remaining plus a ttl of 10 stores 13. A ttl of 0 returns
     * without writing.
     */
    public static void addSessionCount(@NonNull Context context, int ttl) {
        if (ttl == 0) {
            return;
        }
        setTtlSessionCountRemaining(context, getTtlSessionCountRemaining(context) + ttl);
    }

    /**
     * Skips the write when value is 0 or the budget is already at or below zero. Otherwise, 5
     * remaining with a value of 2 stores 3.
     */
    public static void decrementTtlSessionCount(@NonNull Context context, int value) {
        if (value == 0) {
            return;
        }
        int ttlSessionCount = getTtlSessionCountRemaining(context);
        if (ttlSessionCount <= 0) {
            return;
        }
        // The difference goes through MathUtils.nonNegative before setTtlSessionCountRemaining
        // applies the same call again.
        setTtlSessionCountRemaining(context, MathUtils.nonNegative(ttlSessionCount - value));
    }

    public static long getCurrentSessionDuration(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getLongOrDefault(
                getPreferences(context),
                "current_session_duration",
                0
        );
    }

    public static void setCurrentSessionDuration(@NonNull Context context, long value) {
        SharedPreferenceUtilsKt.saveLong(getPreferences(context), "current_session_duration", value);
    }

    public static long getLastSessionDuration(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getLongOrDefault(
                getPreferences(context),
                "last_session_duration",
                0
        );
    }

    public static void setLastSessionDuration(@NonNull Context context, long value) {
        SharedPreferenceUtilsKt.saveLong(getPreferences(context), "last_session_duration", value);
    }

    @Nullable
    public static String getInstallReferrerUrl(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getStringOrDefault(
                getPreferences(context),
                "install_referrer_url",
                null
        );
    }

    @Nullable
    public static String getInstallVersion(@NonNull Context context) {
        return SharedPreferenceUtilsKt.getStringOrDefault(
                getPreferences(context),
                "install_version",
                null
        );
    }

    /**
     * The four install timestamps go through getOptionalLong, so a key that was never written
     * reads as null rather than -1.
     */
    @Nullable
    public static Long getInstallReferrerClickSec(@NonNull Context context) {
        return getOptionalLong(getPreferences(context), "install_referrer_click_sec");
    }

    @Nullable
    public static Long getInstallBeginSec(@NonNull Context context) {
        return getOptionalLong(getPreferences(context), "install_begin_sec");
    }

    @Nullable
    public static Long getInstallReferrerClickServerSec(@NonNull Context context) {
        return getOptionalLong(getPreferences(context), "install_referrer_click_server_sec");
    }

    @Nullable
    public static Long getInstallBeginServerSec(@NonNull Context context) {
        return getOptionalLong(getPreferences(context), "install_begin_server_sec");
    }

    /**
     * Writes all install fields in a single applyEdit call, with the changes made by
     * putInstallFields on one editor.
     */
    public static void saveInstallInfo(@NonNull Context context, @NonNull InstallInfo info) {
        SharedPreferenceUtilsKt.applyEdit(
                getPreferences(context),
                editor -> putInstallFields(info, editor)
        );
    }

    /**
     * Returns Unit for use as the applyEdit lambda. Nullable values go through putNullableString
     * or putNullableLong, and the instant flag is stored as an int for isGooglePlayInstant to read
     * back.
     */
    public static Unit putInstallFields(InstallInfo info, android.content.SharedPreferences.Editor editor) {
        SharedPreferenceUtilsKt.putNullableString(editor, "install_referrer_url", info.getInstallReferrerUrl());
        SharedPreferenceUtilsKt.putNullableString(editor, "install_version", info.getInstallVersion());
        SharedPreferenceUtilsKt.putNullableLong(editor, "install_referrer_click_sec", info.getInstallReferrerClickSec());
        SharedPreferenceUtilsKt.putNullableLong(editor, "install_begin_sec", info.getInstallBeginSec());
        SharedPreferenceUtilsKt.putNullableLong(editor, "install_referrer_click_server_sec", info.getInstallReferrerClickServerSec());
        SharedPreferenceUtilsKt.putNullableLong(editor, "install_begin_server_sec", info.getInstallBeginServerSec());
        SharedPreferenceUtilsKt.putIntValue(editor, "is_google_play_instant", UtilsKt.toIntValue(info.isGooglePlayInstant()));
        return Unit.INSTANCE;
    }

    /**
     * Stores the agent, the current device OS and the expiry together. getValidUserAgent needs all
     * three to accept the cached agent.
     */
    public static void saveUserAgent(@NonNull Context context, String userAgent, long expiryTime) {
        setUserAgent(context, userAgent);
        setUserAgentDeviceOs(context, DeviceUtils.getDeviceOs());
        setUserAgentExpiry(context, expiryTime);
    }

    @Nullable
    public static String getHwInfo(@NonNull Context context, @NonNull String key) {
        // The "hw_info_" prefix keeps hardware keys apart from the other preference keys. For
        // example, key "model" is stored as "hw_info_model".
        String realKey = "hw_info_" + key;
        return SharedPreferenceUtilsKt.getStringOrDefault(getPreferences(context), realKey, null);
    }

    public static void setHardwareInfo(@NonNull Context context, @NonNull String key, String value) {
        String realKey = "hw_info_" + key;
        SharedPreferenceUtilsKt.saveString(getPreferences(context), realKey, value);
    }

    /**
     * Never returns null: a missing session id comes back as an empty string.
     */
    @NonNull
    public static String getInitDataSessionId(@NonNull Context context) {
        String sessionId = SharedPreferenceUtilsKt.getStringOrDefault(
                getPreferences(context),
                "init_data_session_id",
                null
        );
        if (sessionId != null) {
            return sessionId;
        }
        return "";
    }

    /**
     * Decodes the Base64 string saved by saveInitData and parses it as an InitResponse protobuf.
     */
    @Nullable
    public static InitResponse getInitResponse(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        String initResponseString = preferences.getString("initData", null);
        try {
            // When the key is missing, initResponseString is null and Base64.decode throws, so the
            // catch below also handles the "nothing saved" case.
            byte[] array = Base64.decode(initResponseString, Base64.DEFAULT);
            return InitResponse.parseFrom(array);
        } catch (Exception ignored) {
            // Remove preference
            SharedPreferenceUtilsKt.removeKey(preferences, "initData");
            return null;
        }
    }

    /**
     * Serializes the response to Base64 and stores it along with the session id that
     * getInitDataSessionId returns. If encoding throws, the exception is swallowed and neither key
     * is written.
     */
    public static void saveInitData(@NonNull Context context, @NonNull InitResponse initData, String sessionId) {
        try {
            byte[] array = initData.toByteArray();
            String initResponseString = Base64.encodeToString(array, Base64.DEFAULT);
            SharedPreferenceUtilsKt.saveString(getPreferences(context), "initData", initResponseString);
            SharedPreferenceUtilsKt.saveString(getPreferences(context), "init_data_session_id", sessionId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Works like getInitResponse, but for Extras under "init_extras": a missing or unparseable
     * value is removed and null is returned.
     */
    @Nullable
    public static Extras getInitExtras(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        String extrasString = SharedPreferenceUtilsKt.getStringOrDefault(preferences, "init_extras", null);
        try {
            byte[] array = Base64.decode(extrasString, Base64.DEFAULT);
            return Extras.parseFrom(array);
        } catch (Exception ignored) {
            SharedPreferenceUtilsKt.removeKey(preferences, "init_extras");
            return null;
        }
    }

    /**
     * Base64-encodes the protobuf bytes so they fit in a string preference. Failures are ignored
     * and leave any previous value in place.
     */
    public static void saveInitExtras(
            @NonNull Context context,
            @NonNull Extras extras
    ) {
        try {
            byte[] array = extras.toByteArray();
            String extrasString = Base64.encodeToString(array, Base64.DEFAULT);
            SharedPreferenceUtilsKt.saveString(getPreferences(context), "init_extras", extrasString);
        } catch (Exception ignored) {
        }
    }

    public static void clearInitExtras(@NonNull Context context) {
        SharedPreferenceUtilsKt.removeKey(getPreferences(context), "init_extras");
    }

    /**
     * Returns an empty list when nothing is stored or the JSON cannot be parsed. Unlike the
     * protobuf readers, it leaves the bad value stored.
     */
    @NonNull
    public static List getVersionMilestoneHistory(@NonNull Context context) {
        String jsonString = SharedPreferenceUtilsKt.getStringOrDefault(
                getPreferences(context),
                "history_version_milestone_list",
                null
        );
        if (TextUtils.isEmpty(jsonString)) {
            return Collections.emptyList();
        } else {
            try {
                JSONArray jsonMilestones = new JSONArray(jsonString);
                return helper.parseMilestones(jsonMilestones);
            } catch (Throwable ignore) {
                return Collections.emptyList();
            }
        }
    }

    /**
     * An empty list removes the key instead of saving "[]". Reads return an empty list in either
     * case.
     */
    public static void setVersionMilestoneHistory(@NonNull Context context, @NonNull List milestones) {
        if (milestones.isEmpty()) {
            SharedPreferenceUtilsKt.removeKey(
                    getPreferences(context),
                    "history_version_milestone_list"
            );
        } else {
            JSONArray jsonMilestones = helper.milestonesToJson(milestones);
            SharedPreferenceUtilsKt.saveString(
                    getPreferences(context),
                    "history_version_milestone_list",
                    jsonMilestones.toString()
            );
        }
    }

    /**
     * A missing, empty or unparseable value yields null. Any Throwable from parsing is caught
     * here.
     */
    @Nullable
    public static VersionMilestone getCurrentVersionMilestone(@NonNull Context context) {
        String jsonString = SharedPreferenceUtilsKt.getStringOrDefault(
                getPreferences(context),
                "current_version_milestone",
                null
        );
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        } else {
            try {
                JSONObject milestoneObject = new JSONObject(jsonString);
                return helper.parseMilestone(milestoneObject);
            } catch (Throwable ignore) {
                return null;
            }
        }
    }

    /**
     * A null milestone passes a null string to saveString. A later read treats a missing or empty
     * value as no current milestone.
     */
    public static void setCurrentVersionMilestone(@NonNull Context context, VersionMilestone milestone) {
        String milestoneJsonStr = null;
        if (milestone != null) {
            JSONObject jsonObject = helper.milestoneToJson(milestone);
            milestoneJsonStr = jsonObject.toString();
        }
        SharedPreferenceUtilsKt.saveString(
                getPreferences(context),
                "current_version_milestone",
                milestoneJsonStr
        );
    }

    /**
     * Returns the stored long, or null when the key holds the -1 "absent" marker.
     */
    @Nullable
    public static Long getOptionalLong(@NonNull SharedPreferences preferences, @NonNull String key) {
        // -1 doubles as the "absent" marker, so a genuinely stored -1 also reads back as null.
        long value = SharedPreferenceUtilsKt.getLongOrDefault(preferences, key, -1L);
        return value != -1L ? value : null;
    }
}
