// Stand-in for Google Mobile Ads (play-services-ads): no ad network is reached; calls complete on the main thread as the SDK reports them.
package com.google.android.gms.ads;

/** Describes where a loaded ad came from: here always the stand-in itself, with no mediation adapter. */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "";
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return null;
    }
}
