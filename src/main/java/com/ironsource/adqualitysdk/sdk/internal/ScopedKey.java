package com.ironsource.adqualitysdk.sdk.internal;

public final class ScopedKey extends BaseKey {
    public final String suffix;

    public ScopedKey(String namespace, String resolver, String suffix) {
        super(namespace, resolver);
        this.suffix = suffix;
    }

    @Override
    public final BaseKey withSuffix(String suffix) {
        ScopedKey key = new ScopedKey(namespace, suffix, this.suffix);
        key.parentKey = parentKey;
        return key;
    }

    @Override
    public final String resolve() {
        return compose(suffix);
    }
}
