package io.bidmachine;

import android.content.Context;

import androidx.annotation.NonNull;

interface DataStore {

    /**
     * Keys read once at load time. Each needs a matching case in
     * DataStoreImpl.onPreferenceKeyChanged, or its value is ignored.
     */
    String[] consentKeys = {
            "IABConsent_SubjectToGDPR", // v1 GDPR Applies
            "IABTCF_gdprApplies", // v2 GDPR Applies
            "IABConsent_ConsentString", // v1 Consent String
            "IABTCF_TCString", // v2 Consent String
            "IABUSPrivacy_String", // US Privacy String
            "IABGPP_HDR_GppString", // GPP
            "IABGPP_GppSID", // GPP Section Ids
    };

    void loadConsent(@NonNull Context context);

}
