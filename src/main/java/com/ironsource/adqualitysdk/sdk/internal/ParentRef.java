package com.ironsource.adqualitysdk.sdk.internal;

public final class ParentRef {
    public final AdManifestParser owner;

    public ParentRef(AdManifestParser adManifestParser) {
        this.owner = adManifestParser;
    }
}
