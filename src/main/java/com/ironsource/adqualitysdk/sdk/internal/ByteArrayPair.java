package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Arrays;

public final class ByteArrayPair {
    public final byte[] first;
    public final byte[] second;

    public ByteArrayPair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ByteArrayPair)) return false;

        ByteArrayPair other = (ByteArrayPair) o;

        return Arrays.equals(first, other.first)
                && Arrays.equals(second, other.second);
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(first);
        result = 31 * result + Arrays.hashCode(second);
        return result;
    }

    @Override
    public final String toString() {
        return StringFog.decrypt("",
                "")
                + Arrays.toString(first) + StringFog.decrypt("",
                "")
                + Arrays.toString(second) + '}';
    }
}
