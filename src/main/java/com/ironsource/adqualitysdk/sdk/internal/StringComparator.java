package com.ironsource.adqualitysdk.sdk.internal;

import java.util.Comparator;

public final class StringComparator implements Comparator<String> {
    public StringComparator() {
    }

    @Override
    public final int compare(String str, String str2) {
        return Strings2.compare(str, str2);
    }
}
