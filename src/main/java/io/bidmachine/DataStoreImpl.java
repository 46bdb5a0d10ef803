/*
 * Keeps an in-memory copy of the IAB consent and privacy values held in the app's default
 * SharedPreferences. loadConsent registers a change listener and then reads every key in
 * consentKeys once. After that, each change to one of those keys re-reads only that value through
 * onPreferenceKeyChanged, which dispatches by key to a reader. Missing values become null.
 */
package io.bidmachine;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.core.Logger;
import io.bidmachine.core.Utils;
import io.bidmachine.util.SharedPreferenceUtilsKt;

import java.util.ArrayList;
import java.util.List;

class DataStoreImpl implements DataStore {

    /**
     * Held in a field because SharedPreferences keeps only weak references to registered
     * listeners; a listener with no other reference could be garbage-collected and stop receiving
     * changes.
     */
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            dispatchPreferenceChanged(DataStoreImpl.this, sharedPreferences, key);
        }
    };

    public static void dispatchPreferenceChanged(DataStoreImpl dataStore, SharedPreferences sharedPreferences, String key) {
        dataStore.onPreferenceKeyChanged(sharedPreferences, key);
    }

    // Consent String
    public String consentString;
    public String tcString;
    public Boolean gdprApplies;
    public String usPrivacyString;
    // GPP
    public String gppString;
    public List<Integer> gppSectionIds;
    public Boolean subjectToGdpr;

    @Override
    public void loadConsent(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Registering before the first reads means that a change made while they run still
        // triggers a re-read.
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        for (String key : consentKeys) {
            onPreferenceKeyChanged(sharedPreferences, key);
        }
    }

    public final void onPreferenceKeyChanged(@NonNull SharedPreferences sharedPreferences, @Nullable String key) {
        // A null key, which Android may deliver when preferences are cleared, is ignored, and so
        // is any key not matched below.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        switch (key) {
            case "IABConsent_ConsentString":
                readConsentString(sharedPreferences);
                break;
            case "IABTCF_TCString":
                readTcString(sharedPreferences);
                break;
            case "IABTCF_gdprApplies":
                readGdprApplies(sharedPreferences);
                break;
            case "IABUSPrivacy_String":
                readUsPrivacyString(sharedPreferences);
                break;
            case "IABGPP_HDR_GppString":
                readGppString(sharedPreferences);
                break;
            case "IABGPP_GppSID":
                readGppSectionIds(sharedPreferences);
                break;
            case "IABConsent_SubjectToGDPR":
                readSubjectToGdpr(sharedPreferences);
                break;
        }
    }

    public final void readConsentString(@NonNull SharedPreferences sharedPreferences) {
        consentString = SharedPreferenceUtilsKt.readStringValue(sharedPreferences, "IABConsent_ConsentString", null);
    }

    public final void readTcString(@NonNull SharedPreferences sharedPreferences) {
        tcString = SharedPreferenceUtilsKt.readStringValue(sharedPreferences, "IABTCF_TCString", null);
    }

    public final void readGdprApplies(@NonNull SharedPreferences sharedPreferences) {
        // A missing value reads as -1. Only 1 and 0 map to true and false, so a stored 2, for
        // example, leaves gdprApplies null.
        int gdprApplies = SharedPreferenceUtilsKt.readIntValue(sharedPreferences, "IABTCF_gdprApplies", -1);
        if (gdprApplies == 1) {
            this.gdprApplies = Boolean.TRUE;
        } else if (gdprApplies == 0) {
            this.gdprApplies = Boolean.FALSE;
        } else {
            this.gdprApplies = null;
        }
    }

    public final void readUsPrivacyString(@NonNull SharedPreferences sharedPreferences) {
        usPrivacyString = SharedPreferenceUtilsKt.readStringValue(sharedPreferences, "IABUSPrivacy_String", null);
    }

    public final void readGppString(@NonNull SharedPreferences sharedPreferences) {
        gppString = SharedPreferenceUtilsKt.readStringValue(sharedPreferences, "IABGPP_HDR_GppString", null);
    }

    public final void readGppSectionIds(@NonNull SharedPreferences sharedPreferences) {
        // Parses an underscore-separated id list: "2_6" gives [2, 6], and "2_x_7" gives [2, 7]
        // because parts that fail to parse are dropped.
        String gppSidValue = SharedPreferenceUtilsKt.readStringValue(sharedPreferences, "IABGPP_GppSID", null);
        if (TextUtils.isEmpty(gppSidValue)) {
            gppSectionIds = null;
            return;
        }
        try {
            String[] array = gppSidValue.split("_");
            // split drops trailing empty strings, so a value made only of underscores, such as
            // "__", yields an empty array and clears the list.
            if (array.length != 0) {
                // A value with no parseable parts, such as "x", leaves an empty list rather than
                // null.
                gppSectionIds = new ArrayList<>();
                for (String value : array) {
                    Integer parsed = Utils.parseIntOrNull(value, null);
                    if (parsed != null) {
                        gppSectionIds.add(parsed);
                    }
                }
            } else {
                gppSectionIds = null;
            }
        } catch (Throwable t) {
            Logger.logError(t);
            gppSectionIds = null;
        }
    }

    public final void readSubjectToGdpr(@NonNull SharedPreferences sharedPreferences) {
        String gdprString = SharedPreferenceUtilsKt.readStringValue(sharedPreferences, "IABConsent_SubjectToGDPR", null);
        // Unlike IABTCF_gdprApplies, this value is read as a string: "1" gives true, any other
        // stored string gives false, and a missing key gives null.
        subjectToGdpr = gdprString != null ? gdprString.equals("1") : null;
    }

}
