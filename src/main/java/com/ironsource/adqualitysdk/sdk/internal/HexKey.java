package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Arrays;

public final class HexKey {
    public final byte[] keyBytes;

    // Expects 65 bytes whose first byte is 0x04
    public HexKey(byte[] bArr) {
        if (bArr.length != 65) {
            throw new IllegalArgumentException(StringFog.decrypt("", "") + bArr.length);
        }
        if (bArr[0] != 4) {
            throw new IllegalArgumentException(StringFog.decrypt("", ""));
        }
        keyBytes = Arrays.copyOf(bArr, bArr.length);
    }

    public static HexKey fromHex(String str) {
        if (str.startsWith(StringFog.decrypt("", ""))) {
            str = str.substring(2);
        } else if (str.startsWith(StringFog.decrypt("", ""))) {
            str = str.substring(2);
        }
        if (str.length() % 2 != 0) {
            throw new IllegalArgumentException(StringFog.decrypt("", ""));
        }
        int length = str.length() / 2;
        byte[] bArr = new byte[length];
        for (int i = 0; i < length; i++) {
            int i2 = i * 2;
            int i3 = i2 + 2;
            bArr[i] = (byte) Integer.parseInt(str.substring(i2, i3), 16);
        }
        return new HexKey(bArr);
    }

    public final byte[] getKeyBytes() {
        return Arrays.copyOf(keyBytes, keyBytes.length);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HexKey)) {
            return false;
        }
        return Arrays.equals(keyBytes, ((HexKey) obj).keyBytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(keyBytes) + 31;
    }

    @Override
    public final String toString() {
        return StringFog.decrypt("", "") + "1" + StringFog.decrypt("", "") + Arrays.toString(keyBytes) + "}";
    }
}
